/*
 * Shows rented titles split into two pages and fills them from two chained requests. onCreateView
 * passes two empty lists to RentalsAdapter, then asks for owners, and asks for rentals only once a
 * non-null owner list arrives. Each rental is sorted by its owner's flag bits into the VOD list or
 * the catch-up list, after which the adapter is notified. Taps arrive through onClick and open a
 * details screen chosen by device type.
 */
package app.norvator.tv.online.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.RentalsAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.listeners.RentalsVodClickListener;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

import com.viewpagerindicator.androidx.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RentalsFragment extends SafeFragment implements RentalsVodClickListener {
    private View mRoot;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private RentalsAdapter mAdapter;

    private List<VODMovie> mVodContent;
    private List<VODMovie> mCatchupContent;
    private List<Owner> mOwenrsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.view_pager_fragment_online, container, false);

        mVodContent = new ArrayList<VODMovie>();
        mCatchupContent = new ArrayList<VODMovie>();
        mOwenrsList = new ArrayList<Owner>();

        mViewPager = (ViewPager) mRoot.findViewById(R.id.viewPager);
        mIndicator = (TabPageIndicator) mRoot.findViewById(R.id.indicator);

        mAdapter = new RentalsAdapter(getActivity(), this, mVodContent, mCatchupContent);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setVisibility(View.GONE);

        VodAqDataAccess.getOwners(getActivity(), new AQueryOnCompleteListener<Owner>() {
            @Override
            public void onCompleted(Object results) {
            }

            @Override
            public void onCompleted(List<Owner> results) {
                // A null owner result stops here, so rentals are never requested and both pages
                // stay empty.
                if (results != null) {
                    mOwenrsList.addAll(results);
                    VodAqDataAccess.getRentals(getActivity(), moviesAqListener);
                }
            }
        });

        return mRoot;
    }

    /**
     * Assigned as a field initializer, so it exists before onCreateView starts the owner request
     * that later uses it. Only the single-list overload acts; the others ignore their input.
     */
    private VodAQueryOnCompleteListener<VODMovie, String> moviesAqListener = new VodAQueryOnCompleteListener<VODMovie, String>() {
        @Override
        public void onCompleted(Object results) {
        }

        @Override
        public void onCompleted(List<VODMovie> results, List<String> extras) {
        }

        @Override
        public void onCompleted(List<VODMovie> results) {
            if (results != null) {
                for (VODMovie vodAqMovie : results) {
                    for (Owner owner : mOwenrsList) {
                        // Owners with bit 4 set are skipped. Otherwise bit 1 sends the movie to
                        // VOD, and bit 2 sends it to catch-up only when bit 1 is clear: flag 3
                        // goes to VOD, flag 2 to catch-up, and flags 6 and 0 to neither. Each
                        // owner whose id matches adds the movie once.
                        if (((owner.getFlag() & 4) == 0) && owner.getId().equals(vodAqMovie.getOwnerId())) {
                            if ((owner.getFlag() & 1) != 0) {
                                mVodContent.add(vodAqMovie);
                            } else if ((owner.getFlag() & 2) != 0) {
                                mCatchupContent.add(vodAqMovie);
                            }
                        }
                    }
                }
                // Runs once after the whole batch is sorted, not once per movie.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * On tablets the landing page opens and this activity is finished; on phones the details
     * screen opens on top of it. Both pass the ids and a long contentType of 1.
     */
    @Override
    public void onClick(String vodId, String broadcasterId) {
        if (UIHelper.isTablet(getActivity())) {
            final Intent intent = new Intent(getActivity(), VodLandingPageActivity.class);
            intent.putExtra("vodId", vodId);
            intent.putExtra("ownerId", broadcasterId);
            intent.putExtra("contentType", 1L);
            startActivity(intent);
            getActivity().finish();
        } else {
            final Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
            i.putExtra(VodDetailsActivity2.VOD_ID, vodId);
            i.putExtra(VodDetailsActivity2.OWNER_ID, broadcasterId);
            i.putExtra("contentType", 1L);
            startActivity(i);
        }
    }
}
