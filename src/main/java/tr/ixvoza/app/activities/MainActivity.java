/*
 * Hosts the app's navigation. onCreate binds the views, builds the left menu and the toolbar,
 * starts the server requests whose answers fill the shared session or the badges, and on a fresh
 * start puts the landing page in the content frame. Menu rows, toolbar taps and search results all
 * lead to openFragmentWithArgs or to a separate activity. The back button first closes the drawer,
 * then pops one screen. The notification count lives in static fields, so the menu badge and the
 * toolbar badge show the same number, and setToolbarState reads that count when it decides on the
 * badge.
 */
package tr.ixvoza.app.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.LogoutHelper;
import tr.ixvoza.app.R;
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.adapters.LeftMenuAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.fragments.FAQFragment;
import tr.ixvoza.app.fragments.FavoriteVODFragment;
import tr.ixvoza.app.fragments.FavoritesFragment;
import tr.ixvoza.app.fragments.LandingPageFragment;
import tr.ixvoza.app.fragments.NotificationsFragment;
import tr.ixvoza.app.fragments.OptionsFragment;
import tr.ixvoza.app.fragments.ProfileSelectionFragment;
import tr.ixvoza.app.fragments.ProgramFlowFragment;
import tr.ixvoza.app.fragments.ProgramFragment;
import tr.ixvoza.app.fragments.RemindersFragment;
import tr.ixvoza.app.fragments.RentContentFragment;
import tr.ixvoza.app.fragments.SubscriptionPackagesFragment;
import tr.ixvoza.app.fragments.SuggestedProgramsFragment;
import tr.ixvoza.app.fragments.VodContentDetailFragment;
import tr.ixvoza.app.fragments.WatchTVFragment;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.casting.VodafonePlayerControlView;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.MenuInfo;
import tr.ixvoza.app.infos.SearchInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

/**
 * The main screen: a toolbar, the left menu in a drawer and one content frame. The landing page is
 * the root of the frame; every other screen is a fragment put on top of it with
 * openFragmentWithArgs, and clearFragmentStack returns to the landing page.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code that lets onActivityResult tell the search activity's answer apart from any
     * other result.
     */
    private static final int SEARCH_REQUEST = 1;

    /**
     * The badge views of the menu's notifications row, set by LeftMenuAdapter when it binds that
     * row, and the count they show.
     */
    public static VodafoneTVTextView notificationBadgeText;
    public static RelativeLayout notificationBadgeLayout;
    /**
     * Kept across activity instances, so setupToolbar can show the last known count before a new
     * request answers.
     */
    public static int currentNotificationCount;

    /**
     * Bound by ButterKnife.bind in onCreate. Every method below that touches these views needs
     * that call to have run first.
     */
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    RecyclerView recyclerViewLeftMenu;
    AppCompatImageView imageViewBackground;
    VodafoneTVTextView textViewToolbarTitle;
    VodafoneTVTextView textViewToolbarNotifications;
    RelativeLayout relativeLayoutToolbarNotifications;
    LinearLayout linearLayoutLogout;
    LinearLayout linearLayoutToolbarBack;
    RelativeLayout relativeLayoutBack;
    RelativeLayout relativeLayoutSubscriptionPackages;
    RelativeLayout relativeLayoutToolbarHolder;
    AppCompatImageView imageViewLogo;
    RelativeLayout relativeLayoutToolbarSearch;
    AppCompatImageView imageViewToolbarMenu;
    VodafoneTVTextView logoutTextView;
    VodafoneTVTextView versionTextView;
    VodafoneTVTextView backMenuText;
    MediaRouteButton mediaRouteButton;
    VodafonePlayerControlView castControlView;

    private LeftMenuAdapter leftMenuAdapter;
    /**
     * Built in setupLeftMenu. backTapped always returns to this list.
     */
    private List<MenuInfo> rootMenu;
    /**
     * The menu list on screen: the root menu, or the sub menu of the row last opened.
     */
    private List<MenuInfo> shownMenu;

    //----------------------------------------------------
    // ACTIVITY INITIALIZATION
    //----------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to come before setupLeftMenu and setupToolbar, because both use the bound
        // views at once.
        ButterKnife.bind(this);

        setupLeftMenu();
        setupToolbar();

        // Runs on every creation, rotation included. fetchChannels does nothing when the session
        // already holds channels.
        fetchAppParameters();
        fetchChannels();
        fetchNotificationCount();
        checkForUpdate();

        // After a recreation the fragment manager restores the screens itself, so adding the
        // landing page again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout_main_content, new LandingPageFragment())
                    .commit();
        }
        // The player sends the user here with SUBSCRIPTION when a channel is not in the package.
        if (getIntent().getBooleanExtra("SUBSCRIPTION", false)) {
            // Both transactions are queued in order, so the subscription screen lands above the
            // landing page and back returns to the landing page.
            openFragmentWithArgs(SubscriptionPackagesFragment.class, null);
        }
    }

    private void setupToolbar() {
        // Without cast support the route button is removed. Otherwise CastButtonFactory connects
        // it to the cast framework.
        if (((VodafoneTVApplication) getApplication()).isCastSupported()) {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
        } else {
            mediaRouteButton.setVisibility(View.GONE);
        }
        castControlView.setVisibility(View.GONE);
        // Starting state: the logo instead of a title, search shown, and the menu button instead
        // of back.
        setToolbarState("", false, false, false);
        // Applies again the count kept in the static field, so a recreated screen shows the badge
        // before a new count arrives.
        setNotificationCount(currentNotificationCount);
    }

    private void setupLeftMenu() {
        logoutTextView.setText(Translator.translate("Çıkış Yap"));
        try {
            // Reads versionName of the app's own package. If the lookup fails, the failure is
            // reported and the label keeps its layout text.
            versionTextView.setText(Translator.translate("Versiyon") + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            CrashHandler.reportException(e);
        }

        // menuItemSelected matches rows to screens only by menu type, so a new row needs a case
        // there too. The numbers 100 to 106 are the types of the sub menu rows.
        rootMenu = new ArrayList<>();
        rootMenu.add(menuItem("Ana Sayfa", MenuInfo.MENU_TYPE_HOME, null));
        rootMenu.add(menuItem("Bildirimlerim", MenuInfo.MENU_TYPE_NOTIFICATIONS, null));
        List<MenuInfo> myMenu = new ArrayList<>();
        myMenu.add(menuItem("TV İzle", 100, null));
        myMenu.add(menuItem("Program Akışı", 101, null));
        myMenu.add(menuItem("Önerilen Programlar", 102, null));
        myMenu.add(menuItem("Haftalık Öneriler", 106, null));
        myMenu.add(menuItem("Favorilerim", 103, null));
        myMenu.add(menuItem("Hatırlatıcılarım", 104, null));
        myMenu.add(menuItem("Kiralanmış İçerikler", 105, null));
        // an accordion row (type 2): its sub menu opens in place
        rootMenu.add(menuItem("Menüm", 2, myMenu));
        rootMenu.add(menuItem("Favori İçerikler", MenuInfo.MENU_TYPE_FAVORITE_VOD, null));
        rootMenu.add(menuItem("Profil Seç", MenuInfo.MENU_TYPE_PROFILE, null));
        rootMenu.add(menuItem("Seçenekler", MenuInfo.MENU_TYPE_SETTINGS, null));
        rootMenu.add(menuItem("Cihazlarım", MenuInfo.MENU_TYPE_MY_DEVICES, null));
        rootMenu.add(menuItem("Sözleşmeler", MenuInfo.MENU_TYPE_CONTRACTS, null));
        rootMenu.add(menuItem("Sıkça Sorulan Sorular", MenuInfo.MENU_TYPE_FAQ, null));

        // shownMenu must always be the list the adapter shows, because click positions are looked
        // up in it.
        shownMenu = rootMenu;
        leftMenuAdapter = new LeftMenuAdapter(rootMenu, false, false);
        leftMenuAdapter.setOnItemClickListener(new ItemSelectListener() {
            @Override
            public void onItemSelect(View view, int position, Object item) {
                // Positions outside shownMenu are ignored rather than throwing.
                if (position >= 0 && position < shownMenu.size()) {
                    menuItemSelected(shownMenu.get(position));
                }
            }
        });
        recyclerViewLeftMenu.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewLeftMenu.setAdapter(leftMenuAdapter);
        relativeLayoutBack.setVisibility(View.GONE);
    }

    private MenuInfo menuItem(String name, int menuType, List<MenuInfo> subMenu) {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.setName(name);
        menuInfo.setMenuType(menuType);
        // The sub menu flag follows the list: a null list gives false.
        menuInfo.setSubMenu(subMenu != null);
        menuInfo.setSubMenuArray(subMenu);
        return menuInfo;
    }

    /**
     * A row with a sub menu opens it in place, with the back row above it; any other row opens its
     * screen and closes the drawer.
     */
    private void menuItemSelected(MenuInfo menuInfo) {
        // The sub menu check comes before the switch, so the accordion row's type 2 never reaches
        // it and the drawer stays open.
        if (menuInfo.getSubMenuArray() != null) {
            shownMenu = menuInfo.getSubMenuArray();
            // The adapter and shownMenu get the same list, which keeps click positions in step.
            // The second argument is true here and false in backTapped.
            leftMenuAdapter.updateMenu(shownMenu, true, AppSession.getInstance().loggedIn, false);
            backMenuText.setText(Translator.translate(menuInfo.getName()));
            relativeLayoutBack.setVisibility(View.VISIBLE);
            return;
        }

        switch (menuInfo.getMenuType()) {
            case MenuInfo.MENU_TYPE_HOME:
                // Home pops every screen rather than pushing a new landing page.
                clearFragmentStack();
                break;
            case MenuInfo.MENU_TYPE_NOTIFICATIONS:
                openFragmentWithArgs(NotificationsFragment.class, null);
                break;
            case MenuInfo.MENU_TYPE_FAVORITE_VOD:
                openFragmentWithArgs(FavoriteVODFragment.class, null);
                break;
            case MenuInfo.MENU_TYPE_PROFILE:
                openFragmentWithArgs(ProfileSelectionFragment.class, null);
                break;
            case MenuInfo.MENU_TYPE_SETTINGS:
                openFragmentWithArgs(OptionsFragment.class, null);
                break;
            case MenuInfo.MENU_TYPE_MY_DEVICES:
                // Devices and contracts open as separate activities, so the fragment stack stays
                // as it is.
                startActivity(new Intent(this, DeviceManagementActivity.class).putExtra("inApp", true));
                break;
            case MenuInfo.MENU_TYPE_CONTRACTS:
                Intent intent = new Intent(this, ContractsActivity.class);
                intent.putExtra("tr.ixvoza.appTERMS_FROM_TYPE", ContractsActivity.SourceType.MENU.ordinal());
                startActivity(intent);
                break;
            case MenuInfo.MENU_TYPE_FAQ:
                openFragmentWithArgs(FAQFragment.class, null);
                break;
            case 100:
                openFragmentWithArgs(WatchTVFragment.class, null);
                break;
            case 101:
                // The programme guide needs a channel. With none in the session yet, the tap only
                // closes the drawer.
                if (AppSession.getInstance().getChannels().isEmpty()) {
                    break;
                }
                Bundle flow = new Bundle();
                // The guide opens on the first channel in the session list.
                flow.putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(AppSession.getInstance().getChannels().get(0)));
                openFragmentWithArgs(ProgramFlowFragment.class, flow);
                break;
            case 102:
                openFragmentWithArgs(SuggestedProgramsFragment.class, null);
                break;
            // Weekly suggestions reuse the suggested programmes screen, told apart by the isWeekly
            // argument.
            case 106:
                Bundle weekly = new Bundle();
                weekly.putBoolean("isWeekly", true);
                openFragmentWithArgs(SuggestedProgramsFragment.class, weekly);
                break;
            case 103:
                openFragmentWithArgs(FavoritesFragment.class, null);
                break;
            case 104:
                openFragmentWithArgs(RemindersFragment.class, null);
                break;
            case 105:
                openFragmentWithArgs(RentContentFragment.class, null);
                break;
            // Unknown types still close the drawer below.
            default:
                break;
        }
        // Needed here for the activity rows and the cases that open nothing, which do not pass
        // through openFragmentWithArgs.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    //----------------------------------------------------
    // SERVER DATA
    //----------------------------------------------------

    /**
     * The screens read the channel list from the session (programme guide, reminders, search
     * results); a start from a stored session has none until it is fetched here.
     */
    private void fetchChannels() {
        // Skips the request when channels are already held, so recreating the activity does not
        // fetch them again.
        if (!AppSession.getInstance().getChannels().isEmpty()) {
            return;
        }
        fetchUserInfo(new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // getString gives the field as JSON text (an array value comes back as its
                    // text), and Gson parses that into a List<ChannelInfo>. The TypeToken carries
                    // the element type, which List.class alone would lose.
                    List<ChannelInfo> channels = new Gson().fromJson(((JSONObject) response).getString("Channels"), new TypeToken<List<ChannelInfo>>() {
                    }.getType());
                    // Stored in the shared session, where the guide menu row and the search
                    // results read it.
                    AppSession.getInstance().setChannels(channels);
                } catch (JSONException e) {
                    // A missing Channels field ends here and leaves the session without channels,
                    // so the guide row does nothing until a later fetch succeeds.
                    CrashHandler.reportException(e);
                }
            }

            // A failed request leaves the channel list empty, and the guide row then only closes
            // the drawer.
            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * The badge counts the unread notifications of the list the server holds.
     */
    private void fetchNotificationCount() {
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.GET_NOTIFICATIONS, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("DeviceType", 1);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONArray notifications = ((JSONObject) response).optJSONArray("Notifications");
                int unread = 0;
                // A missing Notifications array counts as zero, which hides both badges.
                for (int i = 0; notifications != null && i < notifications.length(); i++) {
                    JSONObject notification = notifications.optJSONObject(i);
                    // A missing IsRead flag counts as unread, because optBoolean gives false. For
                    // example, three entries with IsRead true, false and absent give 2.
                    if (notification != null && !notification.optBoolean("IsRead")) {
                        unread++;
                    }
                }
                setNotificationCount(unread);
            }

            // On failure the previous count stays, including one carried over in the static field.
            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private void checkForUpdate() {
        // The answer arrives through the callback. Up-to-date and error answers change nothing.
        AppHelper.checkForUpdate(this, new AppHelper.UpdateCallback() {
            @Override
            public void onUpToDate() {
            }

            @Override
            public void onOptionalUpdate() {
                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(MainActivity.this, null);
                popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.warning, "Uygulamanın yeni bir sürümü mevcut.");
                popupDialogBuilder.show();
            }

            @Override
            public void onForceUpdate() {
                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(MainActivity.this, null);
                popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.warning, "Devam etmek için lütfen uygulamayı güncelleyin.");
                // Both the done button and the close button finish the activity, so this screen
                // cannot be used past the force update dialog.
                popupDialogBuilder.setDoneListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                popupDialogBuilder.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                popupDialogBuilder.show();
            }

            @Override
            public void onUpdateError(String message) {
            }
        });
    }

    //----------------------------------------------------
    // NAVIGATION
    //----------------------------------------------------

    /**
     * Puts a new instance of fragmentClass with args on top of the content frame, on the back
     * stack, and closes the drawer.
     */
    public void openFragmentWithArgs(Class fragmentClass, Bundle args) {
        try {
            // newInstance needs a public no-argument constructor. A class without one ends in the
            // catch below, and no screen is shown.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            // The screens keep their selection in their own arguments, so each gets a bundle.
            fragment.setArguments(args != null ? args : new Bundle());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes the screen shown now, but the back stack entry records it, so back
            // brings it back. The class name serves as both the tag and the back stack name, so
            // the screen can be found by its class.
            transaction.replace(R.id.frame_layout_main_content, fragment, fragmentClass.getName());
            transaction.addToBackStack(fragmentClass.getName());
            // Allowing state loss lets this run after onSaveInstanceState, for example from a late
            // server callback. In that case the change is not kept if the activity is then
            // recreated.
            transaction.commitAllowingStateLoss();
        } catch (InstantiationException | IllegalAccessException e) {
            CrashHandler.reportException(e);
        }
        // Runs even when the fragment could not be made, so a failed tap still closes the drawer.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Back to the landing page, which then opens a pending deep link if there is one.
     */
    public void clearFragmentStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE removes every back stack entry at once. That
        // leaves only the landing page, which was added without an entry. With an empty stack
        // there is nothing to pop.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public AppCompatImageView getBackgroundImageView() {
        return imageViewBackground;
    }

    public void setToolbarTitle(String title, boolean isFavorite) {
        // The back button shows whenever a screen is on top of the landing page. Search stays
        // shown unless isFavorite is set, and the badge is not suppressed here.
        setToolbarState(title, isFavorite, false, getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    /**
     * An empty title shows the logo instead. isFavorite hides the search button, isSettingsClicked
     * the notification badge, and isBackButtonVisible swaps the menu button for the back button.
     */
    public void setToolbarState(String title, boolean isFavorite, boolean isSettingsClicked, boolean isBackButtonVisible) {
        // Null and empty both count as no title.
        boolean hasTitle = title != null && !title.isEmpty();
        textViewToolbarTitle.setText(hasTitle ? title : "");
        textViewToolbarTitle.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        imageViewLogo.setVisibility(hasTitle ? View.GONE : View.VISIBLE);
        relativeLayoutToolbarSearch.setVisibility(isFavorite ? View.GONE : View.VISIBLE);
        // Uses the static count, so the badge reflects the last setNotificationCount call. For
        // example, count 3 with isSettingsClicked false shows it only while loggedIn is false.
        relativeLayoutToolbarNotifications.setVisibility(!isSettingsClicked && currentNotificationCount > 0 && !AppSession.getInstance().loggedIn ? View.VISIBLE : View.GONE);
        linearLayoutToolbarBack.setVisibility(isBackButtonVisible ? View.VISIBLE : View.GONE);
        imageViewToolbarMenu.setVisibility(isBackButtonVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The badges show at most 9 and are hidden while the child profile is in use.
     */
    public void setNotificationCount(int count) {
        // Stored before the views change, so later setToolbarState calls use the same number.
        currentNotificationCount = count;
        boolean visible = count > 0 && !AppSession.getInstance().loggedIn;
        // The text is capped at 9: a count of 12 shows 9, and a count of 0 writes "0" on badges
        // that are hidden.
        String text = String.valueOf(Math.min(count, 9));
        textViewToolbarNotifications.setText(text);
        relativeLayoutToolbarNotifications.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The menu badge exists only after LeftMenuAdapter has bound that row, so before then only
        // the toolbar badge changes.
        if (notificationBadgeText != null && notificationBadgeLayout != null) {
            notificationBadgeText.setText(text);
            // INVISIBLE rather than GONE, so the menu row keeps the same layout whether or not the
            // badge shows.
            notificationBadgeLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters here. An open drawer takes the first back press, then each press pops one
        // screen, and only at the landing page does the activity handle back itself.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    //----------------------------------------------------
    // TOOLBAR AND MENU TAPS
    //----------------------------------------------------

    public void logoutTapped() {
        LogoutHelper.logout(this);
    }

    public void toolbarBackTapped() {
        // The toolbar back arrow behaves exactly like the system back button, drawer included.
        onBackPressed();
    }

    /**
     * The back row of the left menu: from a sub menu back to the root menu.
     */
    public void backTapped() {
        // Resets shownMenu together with the adapter, so click positions map to the root rows
        // again.
        shownMenu = rootMenu;
        leftMenuAdapter.updateMenu(rootMenu, false, AppSession.getInstance().loggedIn, false);
        relativeLayoutBack.setVisibility(View.GONE);
    }

    public void subscriptionPackagesTapped() {
        // The same screen that onCreate opens for the SUBSCRIPTION extra.
        openFragmentWithArgs(SubscriptionPackagesFragment.class, null);
    }

    public void searchTapped() {
        // The chosen result comes back in onActivityResult under SEARCH_REQUEST.
        startActivityForResult(new Intent(this, SearchActivity.class), SEARCH_REQUEST);
    }

    public void toolbarMenuTapped() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * A search result opens its screen: a channel its programme guide, a VOD its detail, a
     * programme its detail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled search and a result without data are ignored.
        if (requestCode != SEARCH_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        Object result = Parcels.unwrap(data.getParcelableExtra("tr.ixvoza.appSEARCH_INFO"));
        // Anything but a SearchInfo ends here, and no screen opens.
        if (!(result instanceof SearchInfo)) {
            return;
        }
        SearchInfo info = (SearchInfo) result;
        Bundle args = new Bundle();
        // Channel results compare searchId with each channel id as text, for example channelId 42
        // against "42". With no match the guide opens without a selected channel.
        if (info.isChannel) {
            for (ChannelInfo channel : AppSession.getInstance().getChannels()) {
                if (String.valueOf(channel.channelId).equals(info.searchId)) {
                    args.putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(channel));
                }
            }
            openFragmentWithArgs(ProgramFlowFragment.class, args);
        } else if (info.isVod) {
            args.putString("tr.ixvoza.appVOD_ID", info.searchId);
            args.putBoolean("tr.ixvoza.appIS_REPLAY_SCREEN", false);
            args.putBoolean("tr.ixvoza.appIS_SERIES", info.isSeries);
            openFragmentWithArgs(VodContentDetailFragment.class, args);
        } else {
            // Anything that is neither a channel nor a VOD is opened as a programme, with searchId
            // as the programme id.
            args.putString("tr.ixvoza.appPROGRAM_ID", info.searchId);
            openFragmentWithArgs(ProgramFragment.class, args);
        }
    }
}
