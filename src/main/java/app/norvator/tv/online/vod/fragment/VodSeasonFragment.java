/*
 * Shows the episodes of one series split by season: a spinner at the top picks a season, and the
 * list below shows only that season's episodes. onCreateView builds the views and starts
 * VodAqDataAccess.getMoviesForSeries with this fragment as listener. The two-list onCompleted then
 * stores every episode in mAllContent, copies one season into mListContent and fills the spinner
 * with one entry per season. Picking a spinner entry refilters mAllContent into mListContent in
 * place. A tap opens episode details, and a long press opens an action mode with share, watch and
 * info actions for that row.
 */
package app.norvator.tv.online.vod.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.SimpleSpinnerAdapter;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.SharingHelper;
import app.norvator.tv.online.ds.models.Season;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.statistics.ShareDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.smartphone.VodSeasonActivity;
import app.norvator.tv.online.vod.activities.tablet.AbstractVodMoviesActivity;
import app.norvator.tv.online.vod.adapters.VodSeasonAdapter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VodSeasonFragment extends AbstractVodContent implements VodAQueryOnCompleteListener<VODMovie, Season>
{
    /**
     * Series key for the query in onCreateView, so setSeriesId has to run before the view is
     * created.
     */
    private String mSeriesId;

    private ProgressBar mProgressBar;
    private ListView mMoviesListView;

    /**
     * Every episode the query returned, sorted newest-first by date; season filtering always reads
     * from here.
     */
    private List<VODMovie> mAllContent;
    /**
     * Episodes of the selected season only. It is cleared and refilled in place rather than
     * replaced, because the season adapter is built on this list and is only notified of changes.
     */
    private List<VODMovie> mListContent;
    private VodSeasonAdapter mSeasonAdapter;

    private FrameLayout mTopView;
    private Spinner mSpinner;
    private ArrayAdapter mSpinnerAdapter;
    /**
     * Display copies of the seasons, labelled from the season string resource plus the number and
     * ordered by Season.IdComparator.
     */
    private List<Season> mSpinnerContent;

    private ShareActionProvider mShareActionProvider;
    private Intent mShareIntent;
    private ActionMode mActionMode;
    /**
     * Index into mListContent of the long-pressed row, or -1 while no action mode is open. It is
     * set before the action mode starts because onCreateActionMode reads it at once.
     */
    private int mSelectedItem = -1;

    /**
     * Read only by the watch action, where it is narrowed to int; set through setOwnerFlag.
     */
    private long mOwnerFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.vod_menu_layout, container, false);
        mAllContent = new LinkedList<VODMovie>();

        mTopView = (FrameLayout) view.findViewById(R.id.topFrame);
        // Inflated against mTopView for its layout params but not attached until addView below.
        View spinnerView = inflater.inflate(R.layout.spinner_layout, mTopView, false);
        mSpinner = (Spinner) spinnerView.findViewById(R.id.spinner);

        mSpinnerContent = new LinkedList<Season>();
        mSpinnerAdapter = new SimpleSpinnerAdapter<Season>(getActivity(), -1, mSpinnerContent);

        mSpinner.setAdapter(mSpinnerAdapter);
        mTopView.addView(spinnerView);
        mTopView.setVisibility(View.VISIBLE);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                mSpinner.setSelection(position);

                // Rebuilds the visible list from the full list by season number. For example,
                // choosing the second spinner entry keeps only episodes whose season number equals
                // that entry's number, then re-sorts them.
                mListContent.clear();

                for (VODMovie obj: mAllContent)
                {
                    if (obj.getSeasonNumber().equals(mSpinnerContent.get(position).getSeasonNumber()))
                    {
                        mListContent.add(obj);
                    }
                }
                sortListContent();
                mSeasonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        mProgressBar = (ProgressBar) view.findViewById(R.id.loadingBar);
        mMoviesListView = (ListView) view.findViewById(R.id.menuListView);

        mMoviesListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        mListContent = new LinkedList<VODMovie>();

        // Tablet host versus phone host; any other host activity makes the cast in the else branch
        // throw ClassCastException.
        if (getActivity() instanceof AbstractVodMoviesActivity)
        {
            AbstractVodMoviesActivity activity = (AbstractVodMoviesActivity)getActivity();
            // Results arrive later through onCompleted(results, seasons); the adapter is created
            // from the still-empty mListContent.
            VodAqDataAccess.getMoviesForSeries(getActivity(), activity.getOwnerId(), mSeriesId, this);
            mSeasonAdapter = new VodSeasonAdapter(getActivity(), mListContent, false, false, activity.getOwnerId(), activity.getOwnerFlag());
        }
        else
        {
            VodSeasonActivity activity = (VodSeasonActivity)getActivity();
            VodAqDataAccess.getMoviesForSeries(getActivity(), activity.getOwnerId(), mSeriesId, this);
            mSeasonAdapter = new VodSeasonAdapter(getActivity(), mListContent, false, false, activity.getOwnerId(), activity.getOwnerFlag());
        }

        mMoviesListView.setAdapter(mSeasonAdapter);

        mMoviesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
            {
                // On a tablet the details open in the same activity and the row is marked
                // selected; on a phone VodDetailsActivity2 is started with the episode id, owner
                // id and owner flag.
                if (getActivity() instanceof AbstractVodMoviesActivity)
                {
                    AbstractVodMoviesActivity activity = (AbstractVodMoviesActivity)getActivity();
                    activity.showMovieDetail(mListContent.get(position).getId(), false, activity.getOwnerId());
                    mSeasonAdapter.setSelectedIndex(position);
                }
                else
                {
                    VodSeasonActivity activity = (VodSeasonActivity)getActivity();
                    Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
                    i.putExtra(VodDetailsActivity2.VOD_ID, mListContent.get(position).getId());
                    i.putExtra(VodDetailsActivity2.OWNER_ID, activity.getOwnerId());
                    i.putExtra(VodDetailsActivity2.OWNER_FLAG, activity.getOwnerFlag());
                    startActivity(i);
                }
            }
        });

        mMoviesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Any open action mode is finished before the new position is stored, so only one
                // row has an action mode at a time.
                if (mActionMode != null)
                {
                    mActionMode.finish();
                    mActionMode = null;
                }

                mSelectedItem = position;
                // The share intent is built here and handed to the share provider when the action
                // mode prepares its menu.
                mShareIntent = SharingHelper.getVodShareIntent(mListContent.get(position).getTitle(),
                        mListContent.get(position).getId(), VodSeasonFragment.this.getActivity());
                ((AppCompatActivity) getActivity()).startSupportActionMode(mActionCallback);
                return true;
            }
        });
        return view;
    }

    /**
     * Orders the season newest-first: by episode number descending when the first entry's episode
     * is not "0", otherwise by date descending. Because only the first element is checked, a
     * season whose first entry has episode "0" is ordered entirely by date. An empty list takes
     * the date branch.
     */
    protected void sortListContent()
    {
        if (!mListContent.isEmpty() && !mListContent.get(0).getEpisode().equals("0"))
            Collections.sort(mListContent, Collections.reverseOrder(VODMovie.EpisodeNumComparator));
        else
            Collections.sort(mListContent, Collections.reverseOrder(VODMovie.DateComparator));
    }

    /**
     * Action mode for a long-pressed row; every method uses mSelectedItem as an index into
     * mListContent.
     */
    private ActionMode.Callback mActionCallback = new ActionMode.Callback()
    {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Stored so a later long press can finish this mode.
            mActionMode = mode;
            MenuItem item = menu.findItem(R.id.menu_share);
            mShareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(item);
            ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {

                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    // Logs a share event with the chosen target app's package name and the episode
                    // title.
                    VODMovie m = mListContent.get(mSelectedItem);
                    StatisticsManager.getInstance(getActivity()).publishEvent(new ShareDictionary(intent.getComponent().getPackageName(), m.getTitle(), ""));
                    return true;
                }
            };
            mShareActionProvider.setShareIntent(mShareIntent);
            mShareActionProvider.setOnShareTargetSelectedListener(listener);

            // Episodes in this list never offer the trailer action.
            menu.findItem(R.id.menu_watch_trailer).setVisible(false);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // The row is unchecked only when SDK_INT is above 10, and the selection is reset to -1
            // in every case.
            if (Build.VERSION.SDK_INT > 10)
            {
                mMoviesListView.setItemChecked(mSelectedItem, false);
            }
            mSelectedItem = -1;
            mActionMode = null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            mode.getMenuInflater().inflate(R.menu.menu_vod, menu);

            // Relies on the long-press handler having set mSelectedItem before
            // startSupportActionMode.
            VODMovie m = mListContent.get(mSelectedItem);

            if (m != null && m.canWatch())
            {
            }

            if (m == null)
            {
                menu.findItem(R.id.menu_share).setVisible(false);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (mListContent == null) return false;

            VODMovie m = mListContent.get(mSelectedItem);

            if (m == null) return false;

            switch (item.getItemId())
            {
                case R.id.menu_watch:
                    // Watch and watch-on-TV leave the action mode open; only the info action
                    // finishes it.
                    onWatchBtnClicked(m, (int) mOwnerFlag);
                    break;
                case R.id.menu_watch_on_tv:
                    onWatchOnTvBtnClicked(m);
                    break;
                case R.id.menu_info:
                    // Same routing as a tap, except that the phone intent carries only the episode
                    // id and owner id.
                    if (getActivity() instanceof AbstractVodMoviesActivity)
                    {
                        AbstractVodMoviesActivity activity = (AbstractVodMoviesActivity)getActivity();
                        activity.showMovieDetail(m.getId(), false, activity.getOwnerId());
                        mSeasonAdapter.setSelectedIndex(mSelectedItem);
                    }
                    else
                    {
                        VodSeasonActivity activity = (VodSeasonActivity)getActivity();
                        Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
                        i.putExtra(VodDetailsActivity2.VOD_ID, m.getId());
                        i.putExtra(VodDetailsActivity2.OWNER_ID, activity.getOwnerId());
                        startActivity(i);
                    }
                    mode.finish();
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Single-list results are not produced by the series query, so they are ignored.
     */
    @Override
    public void onCompleted(List<VODMovie> results)
    {
        //do nothing
    }
    /**
     * Clears the spinner first, even when results is null. Results are sorted by date and kept in
     * full, and the list starts with episodes of seasons.get(0), the first season as reported. The
     * spinner entries are afterwards reordered by Season.IdComparator.
     */
    @Override
    public void onCompleted(List<VODMovie> results, List<Season> seasons) {
        mSpinnerContent.clear();
        if (results != null)
        {
            Context ctx = getActivity();

            // A result that arrives after the fragment lost its activity is dropped here, leaving
            // the spinner already emptied.
            if (isDetached() || ctx == null)
                return;

            mMoviesListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            Collections.sort(results, Collections.reverseOrder(VODMovie.DateComparator));

            mAllContent.addAll(results);
            for (VODMovie obj: results)
            {
                if (obj.getSeasonNumber().equals(seasons.get(0).getSeasonNumber()))
                {
                    mListContent.add(obj);
                }
            }

            sortListContent();

            String seasonString = ctx.getString(R.string.season);
            for (Season season : seasons)
            {
                // A new Season is built for display instead of renaming the query's object; for
                // number 2 the label is the season string followed by " 2".
                Season s = new Season(season.getSeasonNumber());
                s.setSeasonName( seasonString + " " + season.getSeasonNumber());
                mSpinnerContent.add(s);
            }

            Collections.sort(mSpinnerContent, Season.IdComparator);
            mSpinnerAdapter.notifyDataSetChanged();
            mSeasonAdapter.notifyDataSetChanged();

            // With a single season the whole spinner frame is hidden.
            if (seasons.size() < 2)
            {
                mTopView.setVisibility(View.GONE);
            }
        }
    }

    public void setSeriesId(String seriesId)
    {
        mSeriesId = seriesId;
    }

    /**
     * Read only when the watch action runs.
     */
    public void setOwnerFlag(long flag)
    {
        mOwnerFlag = flag;
    }

    /**
     * Ignored for the same reason as the single-list callback.
     */
    @Override
    public void onCompleted(Object results)
    {
        //do nothing
    }
}
