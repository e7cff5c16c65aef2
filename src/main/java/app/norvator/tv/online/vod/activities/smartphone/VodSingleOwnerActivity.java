/*
 * Drawer-based home screen for a single VOD owner. Like VodOwnersActivity, it picks the tab from
 * the content type before calling the base onCreate. Like VodHomeActivity, it then picks the first
 * menu fragment from the owner flag and logs a "vod" event. It has no owner logo action bar and no
 * section switching.
 */
package app.norvator.tv.online.vod.activities.smartphone;

import android.os.Bundle;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.AbstractHomeActivity;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.misc.TabsMenu;
import app.norvator.tv.online.vod.fragment.AbstractVodMenu;
import app.norvator.tv.online.vod.fragment.VodGroupsFragment;
import app.norvator.tv.online.vod.fragment.VodSeriesFragment;
import app.norvator.tv.online.vod.fragment.smartphone.VodHomeFragment;

public class VodSingleOwnerActivity extends AbstractHomeActivity {
    private AbstractVodMenu mMenuFragment;
    private String mOwnerId;
    private long mOwnerFlag;
    protected ImageLoadHelper mImageLoadHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays Vod when there are no extras or no contentType key.
        TabsMenu tab = TabsMenu.Vod;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("contentType")) {
                // Content type 1 is VOD, anything else is catch-up TV
                if (bundle.getLong("contentType") == 1L) {
                    tab = TabsMenu.Vod;
                } else {
                    tab = TabsMenu.CatchupTv;
                }
            }
        }
        // The tab has to be decided before this base call, which receives it as a parameter.
        super.onCreate(savedInstanceState, tab);

        mImageLoadHelper = new ImageLoadHelper();
        setContentView(R.layout.one_fragment_layout_drawer);
        // Without extras the owner id stays null and the flag stays 0, which selects
        // VodHomeFragment.
        if (bundle != null) {
            mOwnerId = bundle.getString(VodHomeActivity.OWNER_ID);
            mOwnerFlag = bundle.getLong(VodHomeActivity.OWNER_FLAG);
        }

        // Owner flag bits choose the menu: 0x20 groups, 0x10 series
        if ((mOwnerFlag & 0x20L) != 0) {
            // Bit 0x20 is tested first, so a flag of 0x30 shows groups rather than series.
            mMenuFragment = VodGroupsFragment.newInstance(mOwnerId, mOwnerFlag);
        } else if ((mOwnerFlag & 0x10L) != 0) {
            mMenuFragment = VodSeriesFragment.newInstance(mOwnerId, mOwnerFlag);
        } else {
            mMenuFragment = VodHomeFragment.newInstance(mOwnerId, mOwnerFlag);
        }


        // The drawer layout's container id is fragment_container, not the fragme_container used by
        // the one_fragment_layout screens.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mMenuFragment).commit();

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("vod"));
    }
}
