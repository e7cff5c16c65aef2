/*
 * Lists the movies of one feed or category. onCreate collects the selected id, feed flag, order
 * type, owner id and owner flag from the intent and repacks them into an arguments bundle. It then
 * commits VodMoviesFragment2 with that bundle and the selected position, and shows the selected id
 * as the action bar title. startOldMoviesFragment builds VodMoviesFragment in the same way. Search
 * and up are handled like on the VOD home screen.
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
import app.norvator.tv.online.vod.fragment.smartphone.VodMoviesFragment;
import app.norvator.tv.online.vod.fragment.smartphone.VodMoviesFragment2;

public class VodMoviesActivity extends AppCompatActivity {

    /**
     * Intent extra keys that callers use to describe which list to show and where to start.
     */
    public static final String SELECTED_ID = "selectedId";
    public static final String IS_FEED = "isFeed";
    public static final String ORDER_TYPE = "orderType";
    public static final String SELECTED_POSITION = "selectedPosition";
    private String mOwnerId;

    protected ImageLoadHelper mImageLoadHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);
        mImageLoadHelper = new ImageLoadHelper();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read through VodHomeActivity's key, so both screens share the "ownerId" extra.
            mOwnerId = bundle.getString(VodHomeActivity.OWNER_ID);
        }
        String feedId = getIntent().getExtras().getString(SELECTED_ID);
        // When the extra is absent, isFeed defaults to true.
        boolean isFeed = getIntent().getBooleanExtra(IS_FEED, true);
        String orderType = getIntent().getExtras().getString(ORDER_TYPE);
        long ownerFlag = getIntent().getExtras().getLong(VodHomeActivity.OWNER_FLAG);
        // The selected id is stored under "feedId", while the other values keep their intent key
        // names; renaming a key here changes what the fragment receives.
        Bundle extras = new Bundle();
        extras.putString("feedId", feedId);
        extras.putBoolean("isFeed", isFeed);
        extras.putString("ownerId", mOwnerId);
        extras.putString("orderType", orderType);
        extras.putLong("ownerFlag", ownerFlag);

        // The fragment is committed before the action bar is set up; the raw selected id then
        // becomes the title.
        startVodMoviesFragment2(extras);
        getSupportActionBar().setTitle(feedId);

        getSupportActionBar().setIcon(R.drawable.ic_action_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressWarnings("unused")
    private void startOldMoviesFragment(Bundle extras) {
        VodMoviesFragment mMoviesFragment = new VodMoviesFragment();
        mMoviesFragment.setArguments(extras);

        // getInt yields 0 when SELECTED_POSITION is missing, so the list starts at the top.
        int selectedPosition = getIntent().getExtras().getInt(SELECTED_POSITION);
        mMoviesFragment.setSelectedPosition(selectedPosition);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mMoviesFragment).commit();
    }

    private void startVodMoviesFragment2(Bundle extras) {
        // Gets the same arguments as the old variant, and the start position is passed through a
        // setter rather than through the bundle.
        VodMoviesFragment2 mMoviesFragment = new VodMoviesFragment2();
        mMoviesFragment.setArguments(extras);

        int selectedPosition = getIntent().getExtras().getInt(SELECTED_POSITION);
        mMoviesFragment.setSelectedPosition(selectedPosition);
        // A replace without a back stack entry, so back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mMoviesFragment).commit();
    }


    /**
     * Builds an action bar with the owner's image in a custom view, using the same resource as the
     * placeholder and the error image, and clears the text title.
     */
    private void initActionBar() {
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setIcon(R.drawable.ic_action_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View v = View.inflate(this, R.layout.action_bar_custom_view, null);
        CookieNetworkImageView iv = (CookieNetworkImageView) v.findViewById(R.id.imageView);
        int resId = ImageArtHelper.resIdOwner();
        int defaultResId = resId;
        int errorResId = resId;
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
            // Up finishes this activity rather than navigating to a declared parent.
            case android.R.id.home:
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
        // Shares the menu_epg menu with the other VOD screens.
        getMenuInflater().inflate(R.menu.menu_epg, menu);
        return true;
    }

    /**
     * Opens the remote control dialog only when PermissionManager allows UseRemote, logging a
     * "remote" event.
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
