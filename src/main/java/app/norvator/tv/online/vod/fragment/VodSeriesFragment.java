/*
 * Lists the series of one owner, optionally limited to a named group, and opens the chosen series'
 * seasons. onCreateView builds the list, adds an owner image on tablet hosts and starts
 * getVodGroupSeries or getVodSeries with this fragment as listener. onCompleted(List) replaces
 * mContentList and reveals the list. A tap hands the series id to the tablet activity or starts
 * VodSeasonActivity with the id, name and owner extras. After showMoviesSection(true), a load
 * result also auto-selects a series on tablet hosts.
 */
package app.norvator.tv.online.vod.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.vod.activities.smartphone.VodSeasonActivity;
import app.norvator.tv.online.vod.activities.tablet.AbstractVodMoviesActivity;
import app.norvator.tv.online.vod.adapters.VodSeriesAdapter;

import java.util.LinkedList;
import java.util.List;

public class VodSeriesFragment extends AbstractVodMenu implements VodAQueryOnCompleteListener<VODMovie, String>
{
    /**
     * Null means every series of the owner; a name switches to the group query.
     */
    private String mGroupName;

    private ProgressBar mProgressBar;
    private ListView mGroupsList;
    private VodSeriesAdapter mAdapter;
    private List<VODMovie> mContentList;

    private View mRoot;

    /**
     * Set by showMoviesSection and read only when results arrive.
     */
    private boolean mShowMovieSection;

    /**
     * Owner id and flag are stored as arguments and read back through getOwnerId and getOwnerFlag
     * in onCreateView.
     */
    public static VodSeriesFragment newInstance(String ownerId, long ownerFlag)
    {
        VodSeriesFragment f = new VodSeriesFragment();
        f.setVodMenuArguments(ownerId, ownerFlag);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context ctx = getActivity();

        if (ctx == null)
            throw new NullPointerException("VodSeriesFragment onCreateView getActivity");

        String ownerId = getOwnerId();
        long ownerFlag = getOwnerFlag();

        mRoot = inflater.inflate(R.layout.vod_menu_layout, container, false);
        mProgressBar = (ProgressBar) mRoot.findViewById(R.id.loadingBar);
        mGroupsList = (ListView) mRoot.findViewById(R.id.menuListView);
        mGroupsList.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        mContentList = new LinkedList<VODMovie>();
        mAdapter = new VodSeriesAdapter(getActivity(), mContentList, false, false, ownerId);

        // Only tablet hosts get the owner image; the same owner placeholder serves as both default
        // and error image.
        if (getActivity() instanceof AbstractVodMoviesActivity)
        {
            FrameLayout fl = (FrameLayout)mRoot.findViewById(R.id.topFrame);
            CookieNetworkImageView imageView = new CookieNetworkImageView(ctx);

            int resId = ImageArtHelper.resIdOwner();
            new ImageLoadHelper()
                    .image(imageView)
                    .url( Utils.getUrlToImageForOwner(ctx, ownerId, false))
                    .defaultResId(resId)
                    .errorResId(resId)
                    .load(ctx);

            // Disabled with no click listener, so the image is display-only.
            imageView.setEnabled(false);
            imageView.setOnClickListener(null);
            fl.addView(imageView);
            fl.setVisibility(View.VISIBLE);
        }

        mGroupsList.setAdapter(mAdapter);
        mGroupsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // The row is marked selected before navigating, and the adapter is redrawn
                // afterwards.
                mAdapter.setSelectedIndex(position);
                if (getActivity() instanceof AbstractVodMoviesActivity)
                {
                    AbstractVodMoviesActivity activity = (AbstractVodMoviesActivity)getActivity();
                    activity.showMoviesContent(mContentList.get(position).getId(), null, false, null);
                }
                else
                {
                    Intent i = new Intent(getActivity(), VodSeasonActivity.class);
                    i.putExtra("seriesId", mContentList.get(position).getId());
                    i.putExtra("seriesName", mContentList.get(position).getTitle());
                    // ownerId and ownerFlag are the values captured when the view was created.
                    i.putExtra("ownerId", ownerId);
                    i.putExtra("ownerFlag", ownerFlag);
                    startActivity(i);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // The group name, if set before onCreateView, chooses which query fills the list.
        if (mGroupName != null)
            VodAqDataAccess.getVodGroupSeries(ctx, ownerId, mGroupName, this);
        else
            VodAqDataAccess.getVodSeries(ctx, ownerId, this);

        return mRoot;
    }

    @Override
    public void showMoviesSection(boolean show)
    {
        mShowMovieSection = show;
    }

    @Override
    public void clearMenuSelection()
    {
        // A null index clears the highlighted row.
        mAdapter.setSelectedIndex(null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setLoadMovie(boolean load)
    {
        //do nothing
    }

    @Override
    public void onCompleted(List<VODMovie> results)
    {
        Activity simpleActivity = getActivity();

        // Results arriving after the fragment lost its activity are dropped.
        if (isDetached() || simpleActivity == null)
            return;


        // Null results leave the progress bar showing and the list hidden.
        if (results != null)
        {
            mGroupsList.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mContentList.clear();

            mContentList.addAll(results);

            mAdapter.notifyDataSetChanged();
        }
        // Auto-selection: the first series is shown, then the row whose title equals
        // getSeriesNameForMenu is clicked, or row 0 when none matches. For example, with titles A,
        // B, C and menu name "B", position 1 is clicked and the click handler shows B.
        if (mShowMovieSection && mContentList.size() > 0 && simpleActivity instanceof AbstractVodMoviesActivity)
        {
            AbstractVodMoviesActivity activity = (AbstractVodMoviesActivity)simpleActivity;
            activity.showMoviesContent(mContentList.get(0).getId(), null, false, null);
            String seriesName = activity.getSeriesNameForMenu();
            for(VODMovie vodAqMovie : mContentList)
            {
                if (vodAqMovie.getTitle().equals(seriesName))
                {
                    mGroupsList.performItemClick(getView(), mContentList.indexOf(vodAqMovie), 0);
                    return;
                }
            }

            mGroupsList.performItemClick(getView(), 0, 0);
        }
    }

    /**
     * Not used by the series queries, so ignored.
     */
    @Override
    public void onCompleted(Object results)
    {
        //do nothing
    }

    /**
     * Season results belong to the season screen and are ignored here.
     */
    @Override
    public void onCompleted(List<VODMovie> results, List<String> seasons)
    {
        //do nothing
    }

    /**
     * Must be set before onCreateView, where the query is chosen.
     */
    public void setGroupName(String groupName)
    {
        mGroupName = groupName;
    }
}
