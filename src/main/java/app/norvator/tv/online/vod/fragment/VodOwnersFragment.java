/*
 * Shows the list of VOD owners that match a content type, with an ad banner header on phones and a
 * horizontal owner strip as the footer. Once the owners load, their newest movies are fetched one
 * owner at a time, in list order. For each owner a category-count request also ORs extra bits into
 * that owner's flag. Clicks on owners go to an external listener. Clicks on recommended movies
 * open details, either as a new activity on phones or inside the tablet host.
 */
package app.norvator.tv.online.vod.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodOwnerClickedListener;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.transactions.AdZoneIdTransaction;
import app.norvator.tv.online.fragments.SafeFragment;
import app.norvator.tv.online.interfaces.RecommendationInterface;
import app.norvator.tv.online.views.AdvertView;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.tablet.AbstractVodMoviesActivity;
import app.norvator.tv.online.vod.adapters.RecommendationAdapter;
import app.norvator.tv.online.vod.adapters.VodOwnersAdapter;

import java.util.ArrayList;
import java.util.List;

public class VodOwnersFragment extends SafeFragment implements AQueryOnCompleteListener<Owner>, RecommendationInterface
{

	public static final String CONTENT_TYPE = "contentType";
	private ListView mOwnersListView;
	private VodOwnersAdapter mAdapter;
	private List<Owner> mOwnersList;
	private View mRoot;
	private AdvertView mBanner;
	/**
	 * A bitmask from the arguments. An owner is shown only if its flag shares a bit with this
	 * mask.
	 */
	private long mContentType;
	/**
	 * One entry per owner whose newest movies have arrived, in the same order as mOwnersList.
	 */
	private List<OwnersRecommends> mRecomContent;
	private RecyclerView mOwnersRecyclerView;
	private RecyclerView.Adapter mOwnerRecyclerAdapter;
	/**
	 * 5 on phones. It is raised to 7 on tablets before each fetch.
	 */
	private int NUM_RECOM = 5;
	private VodOwnerClickedListener mOwnerClickedListener;
	public static final String HEADER = "header";
	public static final String FOOTER = "footer";
	private AdZoneIdTransaction.AdType mAdType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRoot = inflater.inflate(R.layout.vod_owners_new_layout_fragment, container, false);

        // Inflated without a parent because it is attached below as the list footer.
        View reView = inflater.inflate(R.layout.vod_owner_view_pager, null);

		mOwnersRecyclerView = (RecyclerView) reView.findViewById(R.id.viewPager);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		mOwnersRecyclerView.setLayoutManager(layoutManager);
		// The same list backs both the footer strip adapter and the main list adapter, so one
		// refresh of this list feeds both.
		mOwnersList = new ArrayList<Owner>();
		mOwnerRecyclerAdapter = new RecommendationAdapter(getActivity(), mOwnersList, this);
		mOwnersRecyclerView.setAdapter(mOwnerRecyclerAdapter);

		mOwnersListView = (ListView) mRoot.findViewById(R.id.ownersGrid);
		mOwnersListView.setDivider(null);

		mRecomContent = new ArrayList<VodOwnersFragment.OwnersRecommends>();

		mAdapter = new VodOwnersAdapter(getActivity(), mOwnersList, mRecomContent, this);
        mAdType=getAdTypeFromBundle(getArguments());

		// The ad banner is a phone-only header and begins loading as soon as it is added.
		if (!UIHelper.isTablet(getActivity()))
		{
			View banner = inflater.inflate(R.layout.banner_layout, null);
			mBanner = (AdvertView) banner.findViewById(R.id.webView);
			mOwnersListView.addHeaderView(banner, HEADER, true);
            mBanner.startLoadAd(mAdType);
		}
		mOwnersListView.addFooterView(reView, FOOTER, true);
		mOwnersListView.setAdapter(mAdapter);


		// Owners load only when CONTENT_TYPE is in the arguments. Without it the list stays empty
		// and mContentType stays 0.
		if (getArguments() != null && getArguments().containsKey(CONTENT_TYPE))
		{
			mContentType = getArguments().getLong(CONTENT_TYPE);
			VodAqDataAccess.getOwners(getActivity(), this);
		}

		return mRoot;
	}

    /**
     * Falls back to VOD when there are no arguments, the key is missing, or the stored value is
     * not an AdType, since the failed cast is caught.
     */
    private AdZoneIdTransaction.AdType getAdTypeFromBundle(Bundle args){
        AdZoneIdTransaction.AdType type=null;
        if(args!=null){
            try{
                type=(AdZoneIdTransaction.AdType) args.getSerializable("AdType");
            }catch (Exception e){
                e.printStackTrace();
            }
            if(type!=null){
                return type;
            }
        }
        return AdZoneIdTransaction.AdType.VOD;
    }

	public void setVodOwnerClickedListener(VodOwnerClickedListener ownerClickedListener)
	{
		mOwnerClickedListener = ownerClickedListener;
	}

	@Override
	public void onCompleted(List<Owner> results)
	{
		mOwnersList.clear();
		mRecomContent.clear();

		if (results != null)
		{
			for (Owner o : results)
			{
				// Keeps owners that match the content type and lack bit 4. With content type 1,
				// flag 3 is kept (3&1=1, 3&4=0) and flag 5 is dropped (5&4=4).
				if ((o.getFlag() & mContentType) != 0 && (o.getFlag() & 4L) == 0)
				{
					mOwnersList.add(o);
				}
			}
		}
		mOwnerRecyclerAdapter.notifyDataSetChanged();
		// Starts the per-owner recommendation chain at the first owner.
		downloadRecommForOwners(0);
	}

	/**
	 * Requests run one owner at a time. The next index is asked for only after this owner's newest
	 * movies arrive non-null, which keeps mRecomContent aligned with the owner positions. A null
	 * result, the end of the list, or detaching from the activity stops the chain.
	 */
	private void downloadRecommForOwners(final int ownerIndex)
	{
		if (ownerIndex >= mOwnersList.size() || getActivity() == null)
		{
			return;
		}
		if (UIHelper.isTablet(getActivity()))
		{
			NUM_RECOM = 7;
		}
		VodAqDataAccess.getNewest(getActivity(), mOwnersList.get(ownerIndex).getId(), NUM_RECOM, new VodAQueryOnCompleteListener<VODMovie, String>()
		{
			@Override
			public void onCompleted(List<VODMovie> results, List<String> IMDBIds)
			{
				if (results != null)
				{
					OwnersRecommends owRecom = new OwnersRecommends();
					owRecom.recomList.addAll(results);
					mRecomContent.add(owRecom);
					mAdapter.notifyDataSetChanged();
					downloadRecommForOwners(ownerIndex + 1);
				}

			}

			@Override
			public void onCompleted(List<VODMovie> results)
			{
			}

			@Override
			public void onCompleted(Object resultsCounterRecommend)
			{
			}
		});

		// Runs alongside the newest-movies request, once for each owner the chain reaches.
		VodAqDataAccess.getCategoriesCount(getActivity(), mOwnersList.get(ownerIndex).getId(), new VodAQueryOnCompleteListener<boolean[], String>()
		{
			@Override
			public void onCompleted(List<boolean[]> results)
			{
			}

			@Override
			public void onCompleted(List<boolean[]> results, List<String> IMDBIds)
			{
				boolean[] tab = results.get(0);
				String ownerId = IMDBIds.get(0);
				long flag = 0;
				// Only the first entries are read. {true,true} adds 32, {false,true} adds 16, and
				// anything else adds nothing, so an owner with flag 1 and {true,true} ends with
				// 33.
				if (tab[0] && tab[1])
				{
					flag = 32L;
				}
				else if (tab[1])
				{
					flag |= 16L;
				}
				// Updates only the first owner whose id matches.
				for (Owner owner : mOwnersList)
				{

					if (owner.getId().equals(ownerId))
					{
						owner.setFlag(owner.getFlag() | flag);
						break;
					}
				}
			}

			@Override
			public void onCompleted(Object resultsCounterRecommend)
			{
			}
		});

	}

	@Override
	public void onCompleted(Object resultsCounterRecommend)
	{

	}

	/**
	 * On phones the details activity opens with a shared-element transition on v. On tablets the
	 * host must be an AbstractVodMoviesActivity, which shows the detail in place.
	 */
	@Override
	public void onRecomItemClick(VODMovie item, String ownerId, Long ownerFlag, View v)
	{
		if (!UIHelper.isTablet(getActivity()))
		{
			Intent vodIntent = new Intent(getActivity(), VodDetailsActivity2.class);
			vodIntent.putExtra(VodDetailsActivity2.VOD_ID, item.getId());
			vodIntent.putExtra(VodDetailsActivity2.OWNER_ID, ownerId);
			vodIntent.putExtra(VodDetailsActivity2.OWNER_FLAG, ownerFlag);
			vodIntent.putExtra(VodDetailsActivity2.COVER, item.getPoster());
			String transitionName = getString(R.string.transaction_movie_cover);
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, transitionName);
			ActivityCompat.startActivity(getActivity(), vodIntent, options.toBundle());
		}
		else
		{
			AbstractVodMoviesActivity activity = (AbstractVodMoviesActivity) getActivity();
			activity.setOwnerFlag(ownerFlag);
			activity.showMovieDetail(item.getId(), true, ownerId);
		}
	}

	/**
	 * setVodOwnerClickedListener must have been called before the first owner tap.
	 */
	@Override
	public void onOwnerClick(String ownerId, Long ownerFlag)
	{
		mOwnerClickedListener.onOwnerClicked(ownerId, ownerFlag);
	}

	/**
	 * Holds one owner's newest movies, stored as an entry of mRecomContent.
	 */
	public static class OwnersRecommends
	{
		public List<VODMovie> recomList = new ArrayList<VODMovie>();
	}

	@Override
	public void setSeriesNameForMenu(String seriesName)
	{
		// On phones the series name is ignored.
		if (UIHelper.isTablet(getActivity()))
		{
			AbstractVodMoviesActivity activity = (AbstractVodMoviesActivity) getActivity();
			activity.setSeriesNameForMenu(seriesName);
		}
	}
}
