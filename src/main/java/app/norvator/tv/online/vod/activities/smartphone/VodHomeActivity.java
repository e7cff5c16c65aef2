/*
 * Home screen for one VOD owner. onCreate reads the owner id and flag bitmask, uses the flag to
 * pick the first menu fragment, places it in the container and logs a "vod" statistics event. It
 * then builds an action bar whose custom view loads the owner's image. ChangeMenu lets callers
 * switch to another section by its displayed label; the new fragment is stacked so back returns to
 * the previous one. The options menu offers search, and up closes the activity.
 */
package app.norvator.tv.online.vod.activities.smartphone;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.SearchActivity;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.fragments.smartphone.RemoteFragment;
import app.norvator.tv.online.vod.fragment.AbstractVodMenu;
import app.norvator.tv.online.vod.fragment.VodGroupsFragment;
import app.norvator.tv.online.vod.fragment.VodSeriesFragment;
import app.norvator.tv.online.vod.fragment.smartphone.VodHomeFragment;
import app.norvator.tv.online.vod.fragment.smartphone.VodHomeFragment2;

public class VodHomeActivity extends AppCompatActivity {

    /**
     * Intent extra keys; the other VOD activities here read or write owner data under these same
     * keys.
     */
    public static final String OWNER_ID = "ownerId";
    public static final String OWNER_FLAG = "ownerFlag";
    private String mOwnerId;
    /**
     * The fragment currently shown; onCreate sets it first and ChangeMenu replaces it.
     */
    private AbstractVodMenu mMenuFragment;
    /**
     * Bitmask from the intent; stays 0 when there are no extras.
     */
    private long mOwnerFlag;

    protected ImageLoadHelper mImageLoadHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoadHelper = new ImageLoadHelper();

        setContentView(R.layout.one_fragment_layout);
        Bundle bundle = getIntent().getExtras();
        // Without extras mOwnerId stays null and mOwnerFlag stays 0, so the else branch below
        // picks VodHomeFragment.
        if (bundle != null) {
            mOwnerId = bundle.getString(OWNER_ID);
            mOwnerFlag = bundle.getLong(OWNER_FLAG);
        }

        // Owner flag bits choose the menu: 0x20 groups, 0x10 series
        if ((mOwnerFlag & 0x20L) != 0) {
            // Bit 0x20 is tested first, so a flag of 0x30, which has both bits, opens the groups
            // menu.
            mMenuFragment = VodGroupsFragment.newInstance(mOwnerId, mOwnerFlag);
        } else if ((mOwnerFlag & 0x10L) != 0) {
            mMenuFragment = VodSeriesFragment.newInstance(mOwnerId, mOwnerFlag);
        } else {
            // Reached when neither bit is set, e.g. flag 0x0 or 0x1.
            mMenuFragment = VodHomeFragment.newInstance(mOwnerId, mOwnerFlag);
        }

        // This is a replace without a back stack entry, so back from this first fragment leaves
        // the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mMenuFragment).commit();

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("vod"));

        initActionBar();
    }

    private void initActionBar() {
        getSupportActionBar().setIcon(R.drawable.ic_action_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is cleared so that only the custom logo view shows.
        getSupportActionBar().setTitle(null);
        View v = View.inflate(this, R.layout.action_bar_custom_view, null);
        CookieNetworkImageView iv = (CookieNetworkImageView) v.findViewById(R.id.imageView);
        // The same owner resource serves as both the placeholder and the error image.
        int resId = ImageArtHelper.resIdOwner();
        int defaultResId = resId;
        int errorResId = resId;
        // Loads the owner's image URL into the custom view's CookieNetworkImageView.
        mImageLoadHelper
                .image(iv)
                .url(Utils.getUrlToImageForOwner(this, mOwnerId, false))
                .defaultResId(defaultResId)
                .errorResId(errorResId)
                .load(this);
        getSupportActionBar().setCustomView(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity and returns to whatever screen started it.
                finish();
                break;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared menu_epg menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.menu_epg, menu);
        return true;
    }

    /**
     * Compares the section with string resources, so callers must pass the localized label shown
     * to the user.
     */
    public void ChangeMenu(String section) {
        if (section.equals(getString(R.string.vod_category_category))) {
            mMenuFragment = VodHomeFragment2.newInstance(mOwnerId, mOwnerFlag);
        } else if (section.equals(getString(R.string.vod_category_series))) {
            mMenuFragment = VodSeriesFragment.newInstance(mOwnerId, mOwnerFlag);
        } else if (section.equals(getString(R.string.vod_category_groups))) {
            mMenuFragment = VodGroupsFragment.newInstance(mOwnerId, mOwnerFlag);
        }
        // This is an add with a back stack entry, unlike the replace in onCreate, so pressing back
        // pops to the previous section.
        getSupportFragmentManager().beginTransaction().add(R.id.fragme_container, mMenuFragment).addToBackStack(null).commit();

    }

    /**
     * Shows the remote control dialog only when PermissionManager allows UseRemote, and logs a
     * "remote" event first.
     */
    private void onRemoteClick() {
        if (PermissionManager.isAllowed(this, PermissionManager.Action.UseRemote)) {
            StatisticsManager.getInstance(this).publishEvent(new AppDictionary("remote"));
            FragmentManager fm = getSupportFragmentManager();
            RemoteFragment rf = new RemoteFragment();
            rf.show(fm, "RemoteFragment");
        }
    }
}
