/*
 * Drawer-based screen that lists VOD owners. The content type extra picks the highlighted tab
 * before the base class is created. The screen then hosts VodOwnersFragment with the intent's
 * extras plus the VOD ad type. It receives owner clicks as the fragment's listener and opens
 * VodHomeActivity for the chosen owner.
 */
package app.norvator.tv.online.vod.activities.smartphone;

import android.content.Intent;
import android.os.Bundle;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.AbstractHomeActivity;
import app.norvator.tv.online.ds.listeners.VodOwnerClickedListener;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.transactions.AdZoneIdTransaction;
import app.norvator.tv.online.misc.TabsMenu;
import app.norvator.tv.online.vod.fragment.VodOwnersFragment;

public class VodOwnersActivity extends AbstractHomeActivity implements VodOwnerClickedListener {
    private VodOwnersFragment mOwnersFragment;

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
        // The tab must be known before this two-argument base onCreate, which takes it as a
        // parameter.
        super.onCreate(savedInstanceState, tab);
        setContentView(R.layout.one_fragment_layout_drawer);
        mOwnersFragment = new VodOwnersFragment();
        // With extras, the fragment gets the intent's extras, including contentType; without them
        // it gets an empty bundle. Either way the VOD ad type is added.
        Bundle args = bundle != null ? getIntent().getExtras() : new Bundle();
        args.putSerializable("AdType", AdZoneIdTransaction.AdType.VOD);
        mOwnersFragment.setArguments(args);
        // Registers this activity so that onOwnerClicked receives the fragment's clicks.
        mOwnersFragment.setVodOwnerClickedListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mOwnersFragment).commit();

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("vod"));

    }

    @Override
    public void onOwnerClicked(String ownerID, long ownerFlag) {
        Intent intent = new Intent(this, VodHomeActivity.class);
        intent.putExtra(VodHomeActivity.OWNER_ID, ownerID);
        intent.putExtra(VodHomeActivity.OWNER_FLAG, ownerFlag);
        startActivity(intent);
    }
}
