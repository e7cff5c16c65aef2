/*
 * Adds a navigation drawer to a host AppCompatActivity: a list of tab names, a footer with
 * dashboard buttons, an optional search field and an ActionBarDrawerToggle. initTabs must run
 * before initActionBar, because initActionBar builds the adapter from the filtered menu list and
 * picks the title from the full tab array. The host forwards onPostCreate, onConfigurationChanged,
 * onOptionsItemSelected and the save and restore calls here. Click handlers cast the host to the
 * two nested listener interfaces. While the drawer is open the bar title is swapped for the menu
 * string, and it is put back on close.
 */
package app.norvator.tv.online.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.tablet.SearchActivity;
import app.norvator.tv.online.adapters.DrawerAdapter;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.misc.TabsMenu;

import java.util.ArrayList;
import java.util.List;

public class ActivityDrawer {

    private DrawerLayout mDrawerLayout;

    /**
     * Tab names shown in the drawer list: the full array minus the recordings and remote entries,
     * in their original order.
     */
    private List<String> mTabsNamesMenu;

    private ActionBar mActionBar;
    private AppCompatActivity mCtx;
    /**
     * Bar title captured when the drawer opens and restored when it closes; it is also kept in the
     * instance state so a recreated activity can restore it.
     */
    private String mOlsBarTitle;

    protected static String TAG_OLD_BAR_TITLE = "TAG_OLD_BAR_TITLE";

    private TabsMenu mTabMenu;

    private TextView mRemoteButton, mDashboardButton;
    private ImageView mDashboardIcon;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerListMenu;
    private DrawerAdapter mDrawerAdapter;
    /**
     * Unfiltered tab names from the menu resource; indexed by the current tab to set the activity
     * title.
     */
    private String[] mAllTabNames;
    /**
     * Settings tab names, handed unchanged to the host's selectSettingsItem.
     */
    private String[] mTabsNamesSet;

    private EditText mSearchText;
    private ImageView mSearchButton;

    public ActivityDrawer(AppCompatActivity context, TabsMenu tab) {
        mCtx = context;
        mTabMenu = tab;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the toggle consumed the home/drawer icon tap; only valid after
        // initActionBar has created the toggle.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(TAG_OLD_BAR_TITLE, mOlsBarTitle);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mOlsBarTitle = savedInstanceState.getString(TAG_OLD_BAR_TITLE);
    }

    public void initActionBar(boolean showIcon) {
        mActionBar = mCtx.getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // The home icon is hidden by default and shown only when showIcon asks for the launcher
        // icon.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setElevation(0);

        if (showIcon) {
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setIcon(R.drawable.ic_launcher);
        }

        mDrawerLayout = (DrawerLayout) mCtx.findViewById(R.id.drawer_layout);
        // A transparent scrim keeps the content behind an open drawer from being dimmed.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerListMenu = (ListView) mCtx.findViewById(R.id.menu_lv);
        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.drawer_footer_layout, null, false);
        // The footer sits at position mTabsNamesMenu.size() in the list, which the item click
        // listener ignores so footer taps reach only its own buttons.
        mDrawerListMenu.addFooterView(view, null, true);
        mDrawerAdapter = new DrawerAdapter(mCtx, mTabsNamesMenu);
        mDrawerListMenu.setAdapter(mDrawerAdapter);
        mDrawerListMenu.setOnItemClickListener(new DrawerItemMenuClickListener());

        mDashboardButton = (TextView) view.findViewById(R.id.dashboard_button);
        mDashboardIcon = (ImageView) view.findViewById(R.id.dashboard_icon);
        mDashboardIcon.setOnClickListener(settingsListener);
        mDashboardButton.setOnClickListener(settingsListener);

        mSearchText = (EditText) mCtx.findViewById(R.id.drawer_search_text);
        // The search field is optional in the layout; the search button is looked up only when the
        // field exists, so a layout with the field must also have the button.
        if (mSearchText != null) {
            mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action starts a search; returning false for other
                    // actions leaves them to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        startSearchOf(mSearchText.getText().toString());
                        return true;
                    }
                    return false;
                }
            });

            mSearchButton = (ImageView) mCtx.findViewById(R.id.drawer_search_button);
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearchOf(mSearchText.getText().toString());
                }
            });
        }

        // The title index starts from the current tab's enum position; on phones whose filtered
        // menu has fewer than 9 entries it shifts down by one, e.g. ordinal 3 with 7 entries gives
        // mAllTabNames[2].
        int currentItem = mTabMenu.ordinal();

        if ((!UIHelper.isTablet(mCtx)) && (mTabsNamesMenu.size() < 9)) {
            currentItem--;
        }

        mCtx.setTitle(mAllTabNames[currentItem]);
        mDrawerToggle = new ActionBarDrawerToggle(mCtx, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        // Drawer events go through DrawerListener, which forwards them to the toggle and swaps the
        // bar title.
        mDrawerLayout.setDrawerListener(new DrawerListener());
    }

    protected View.OnClickListener settingsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dashboard button or icon selects sub-tab 0; a view with any other id selects
            // sub-tab 1.
            int requiredsubTab = v.getId() == R.id.dashboard_button || v.getId() == R.id.dashboard_icon ? 0 : 1;

            ((DrawerOnChooseTabSettingsListner) mCtx).selectSettingsItem(requiredsubTab, mTabsNamesSet);

            mDrawerLayout.closeDrawers();

        }

    };

    private void startSearchOf(String sentence) {
        Intent i = null;

        // Tablets and phones have separate search screens; the query travels in the "sentence"
        // extra.
        if (UIHelper.isTablet(mCtx)) {
            i = new Intent(mCtx, SearchActivity.class);
        } else {
            i = new Intent(mCtx, app.norvator.tv.online.activities.smartphone.SearchActivity.class);
        }
        i.putExtra("sentence", sentence);
        mCtx.startActivity(i);
    }

    public void initTabs(int tabsMenu, int tabsSet) {
        mAllTabNames = mCtx.getResources().getStringArray(tabsMenu);

        // Strings are compared against localized resources, so a tab is dropped only when it
        // equals the recordings or remote string exactly.
        mTabsNamesMenu = new ArrayList();
        for (String tab : mAllTabNames) {
            if (tab.equals(mCtx.getString(R.string.recordings))) {
                continue;
            }

            if (tab.equals(mCtx.getString(R.string.catchup_tv))) {
            }

            if (tab.equals(mCtx.getString(R.string.vod))) {
            }

            if (tab.equals(mCtx.getString(R.string.settings_my_account))) {
            }

            if (tab.equals(mCtx.getString(R.string.remote))) {
                continue;
            }

            mTabsNamesMenu.add(tab);
        }

        mTabsNamesSet = mCtx.getResources().getStringArray(tabsSet);
    }

    public void onPostCreate() {
        // Syncing after the activity's own state restore makes the toggle icon match whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    protected class DrawerItemMenuClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions at or past the menu size are the footer; such taps leave the drawer open
            // and do nothing.
            if (mTabsNamesMenu.size() > position) {

                ((DrawerOnChooseTabMenuListner) mCtx).selectMenuItem(position, mDrawerAdapter, mTabMenu);

                mDrawerLayout.closeDrawers();
            }

        }

    }

    private class DrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
            // Concatenating with "" turns the CharSequence title into a String; a null title would
            // be stored as "null".
            mOlsBarTitle = mCtx.getSupportActionBar().getTitle() + "";
            mCtx.getSupportActionBar().setTitle(mCtx.getString(R.string.menu));
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mDrawerToggle.onDrawerClosed(drawerView);
            mCtx.getSupportActionBar().setTitle(mOlsBarTitle);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);

        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mDrawerToggle.onDrawerStateChanged(newState);
        }

    }

    /**
     * Implemented by the host activity to react to a drawer menu tab choice.
     */
    public interface DrawerOnChooseTabMenuListner {

        public void selectMenuItem(int position, ListAdapter adapter, TabsMenu tabMenu);
    }

    /**
     * Implemented by the host activity to open a settings sub-tab from the drawer footer.
     */
    public interface DrawerOnChooseTabSettingsListner {

        public void selectSettingsItem(int position, String[] availiableSet);
    }
}
