/*
 * Hosts a single WebPageFragment that shows the URL passed to the activity under the WEB_PAGE_URL
 * extra. On first creation it builds the fragment with that URL as an argument and adds it under a
 * fixed tag. On recreation it reuses the fragment the fragment manager restored, found by that
 * tag. The action bar's home icon, labelled back, closes the activity.
 */
package tv.norvator.app.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.WebPageFragment;

public abstract class AbstractWebPageActivity extends SherlockFragmentActivity
{

    public static final String WEB_PAGE_URL = "webPageUrl";

    public static final String WEB_PAGE_FRAGMENT_TAG = "webPageFragmentTag";

    protected WebPageFragment mWebPageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);

        initActionBar();

        // On recreation the fragment manager restores the fragment on its own, so adding a new one
        // would stack a second copy. If the lookup throws, the field stays null.
        if (savedInstanceState != null)
        {
            try
            {
                mWebPageFragment = (WebPageFragment)getSupportFragmentManager().findFragmentByTag(
                        WEB_PAGE_FRAGMENT_TAG);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (mWebPageFragment == null)
        {
            mWebPageFragment = new WebPageFragment();
            Bundle args = new Bundle();
            // The launching intent must carry extras, or getExtras() returns null and this line
            // throws.
            args.putString(WEB_PAGE_URL, getIntent().getExtras().getString(WEB_PAGE_URL));
            mWebPageFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mWebPageFragment, WEB_PAGE_FRAGMENT_TAG).commit();
        }
    }

    private void initActionBar()
    {
        getSupportActionBar().setTitle(getString(R.string.back));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        // Makes the icon clickable, so a tap arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        boolean handledEvent = false;
        switch (item.getItemId())
        {

            case android.R.id.home:
                finish();
                handledEvent = true;
                break;

            default:
                handledEvent = super.onOptionsItemSelected(item);
                break;
        }

        return handledEvent;
    }
}
