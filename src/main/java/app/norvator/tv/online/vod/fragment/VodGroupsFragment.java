/*
 * Builds a VOD menu for one owner: a list of two fixed sections (movies and series) with a header
 * frame above it. On tablets the header shows the owner's image. On phones it shows a horizontal
 * strip of recommended movies that fills in when getRecommend calls back into onCompleted(List).
 * Tapping a section highlights it and passes its category key to the host activity. Tapping a
 * recommendation opens its details screen.
 */
package app.norvator.tv.online.vod.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.smartphone.VodHomeActivity;
import app.norvator.tv.online.vod.activities.tablet.AbstractVodMoviesActivity;
import app.norvator.tv.online.vod.adapters.VodRecommendAdapter;
import app.norvator.tv.online.vod.adapters.tablet.VodMenuAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VodGroupsFragment extends AbstractVodMenu implements VodAQueryOnCompleteListener<VODMovie, String>
{

	private ListView mGroupsList;
	private List<String[]> mContentList;
	private VodMenuAdapter mAdapter;
	private boolean mShowMovieSection;
	private View mRoot;
	private VodRecommendAdapter mMoviesAdapter;
	private List<VODMovie> mRecomModel;
	/**
	 * How many recommended movies are asked for on phones.
	 */
	private int NUM_RECOM = 5;

	/**
	 * Create instances through this factory so the owner id and flag are in the arguments before
	 * onCreateView reads them.
	 */
	public static VodGroupsFragment newInstance(String ownerId, long ownerFlag)
	{
		VodGroupsFragment f = new VodGroupsFragment();
		f.setVodMenuArguments(ownerId, ownerFlag);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context ctx = getActivity();
		// Fails fast when detached, because every view built below needs the context.
		if (ctx == null)
		{
			throw new NullPointerException("VodGroupsFragment onCreateView getActivity");
		}
		mRoot = inflater.inflate(R.layout.vod_menu_layout, container, false);

		mGroupsList = (ListView) mRoot.findViewById(R.id.menuListView);
		mContentList = new LinkedList<String[]>();
		mAdapter = new VodMenuAdapter(ctx, mContentList, false, false);

		ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();

		FrameLayout fl = (FrameLayout) mRoot.findViewById(R.id.topFrame);

		// The tablet path shows only an owner image. The phone path builds the recommendations
		// strip, and only that path creates mRecomModel and mMoviesAdapter.
		if (UIHelper.isTablet(ctx))
		{
			CookieNetworkImageView imageView = new CookieNetworkImageView(ctx);
			String url = Utils.getUrlToImageForOwner(ctx, getOwnerId(), false);
			if (url == null)
			{
				throw new NullPointerException("VodGroupsFragment onCreateView getUrlToImageForOwner");
			}

			// The same owner resource serves as both the placeholder and the error image.
			int resId = ImageArtHelper.resIdOwner();
			int defaultResId = resId;
			int errorResId = resId;
			mImageLoadHelper.image(imageView).url(url).defaultResId(defaultResId).errorResId(errorResId).load(ctx);
			// The image is for display only and takes no clicks.
			imageView.setEnabled(false);
			imageView.setOnClickListener(null);
			fl.addView(imageView);
		}
		else
		{
			int dpHeight = 240;
			// Bit 2 of the owner flag makes the strip shorter. A flag of 6 gives 6&2=2, so 170dp;
			// a flag of 5 gives 0, so 240dp.
			if ((getOwnerFlag() & 2L) != 0)
			{
				dpHeight = 170;
			}
			mRecomModel = new ArrayList<VODMovie>();
			mMoviesAdapter = new VodRecommendAdapter(ctx, mRecomModel, listener);
			RecyclerView recyclerView = new RecyclerView(ctx);
			recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip(ctx, dpHeight)));
			LinearLayoutManager llm = new LinearLayoutManager(ctx);
			llm.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(llm);
			recyclerView.setAdapter(mMoviesAdapter);
			fl.addView(recyclerView);
			// This fragment is the listener, so the results arrive in onCompleted(List) below.
			VodAqDataAccess.getRecommend(ctx, getOwnerId(), NUM_RECOM, VodGroupsFragment.this);
		}

		fl.setVisibility(View.VISIBLE);

		mGroupsList.setAdapter(mAdapter);
		// Column 2 of the tapped row is the category key. Any host that is not an
		// AbstractVodMoviesActivity is cast to VodHomeActivity, so the host must be one of these
		// two.
		mGroupsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mAdapter.setSelectedIndex(position);
				if (getActivity() instanceof AbstractVodMoviesActivity)
				{
					AbstractVodMoviesActivity activity = ((AbstractVodMoviesActivity) getActivity());
					activity.ChangeMenu(mAdapter.getItem(position)[2]);
				}
				else
				{
					VodHomeActivity activity = ((VodHomeActivity) getActivity());
					activity.ChangeMenu(mAdapter.getItem(position)[2]);
				}

			}
		});

		String movies;

		// The same bit 2 picks the TVOD label for the movies section.
		if ((getOwnerFlag() & 2L) != 0)
		{
			movies = getString(R.string.tvod_movies_section);
		}
		else
		{
			movies = getString(R.string.vod_movies_section);
		}

		final String series = getString(R.string.vod_series_section);

		// Each row is {label, label, category key}. Only index 2 is read by the click handler.
		mContentList.add(new String[]{movies, movies, getString(R.string.vod_category_category)});
		mContentList.add(new String[]{series, series, getString(R.string.vod_category_series)});

		mAdapter.notifyDataSetChanged();

		// showMoviesSection(true) must be called before the view is created for this to run. It
		// opens empty movie content and then clicks row 0, the movies section.
		if (mShowMovieSection && getActivity() instanceof AbstractVodMoviesActivity)
		{
			AbstractVodMoviesActivity activity = (AbstractVodMoviesActivity) getActivity();
			activity.showMoviesContent(null, null, false, null);
			mGroupsList.performItemClick(null, 0, 0);
		}

		return mRoot;
	}

	@Override
	public void showMoviesSection(boolean state)
	{
		// Read only in onCreateView, so a later change has no effect on an already built view.
		mShowMovieSection = state;
	}

	@Override
	public void clearMenuSelection()
	{
		// A null index removes the highlight from every row.
		mAdapter.setSelectedIndex(null);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setLoadMovie(boolean state)
	{

	}

	@Override
	public void onCompleted(List<VODMovie> results, List<String> ids)
	{

	}

	/**
	 * The position maps directly into mRecomModel, the list the adapter shows.
	 */
	private VodRecommendAdapter.RecomListener listener = new VodRecommendAdapter.RecomListener()
	{
		@Override
		public void onItemClick(int position)
		{
			Intent vodIntent = new Intent(getActivity(), VodDetailsActivity2.class);
			vodIntent.putExtra(VodDetailsActivity2.VOD_ID, mRecomModel.get(position).getId());
			vodIntent.putExtra(VodDetailsActivity2.OWNER_ID, mRecomModel.get(position).getOwnerId());
			startActivity(vodIntent);
		}
	};

	/**
	 * Results are appended and a null result is ignored. This callback is reached only from the
	 * phone path, where mRecomModel exists.
	 */
	@Override
	public void onCompleted(List<VODMovie> results)
	{
		if (results != null)
		{
			mRecomModel.addAll(results);
			mMoviesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCompleted(Object recommend)
	{

	}
}
