/*
 * Phone version of the catch-up program details screen: it supplies the phone layout and episodes
 * adapter and replaces initView. initView first settles whether the program belongs to a series.
 * It then shows either the series layout or the single-program layout and fills it from the
 * programs table, copying title, channel, genres, duration and airdate into inherited fields. The
 * series path also asks DataDownloaderService for the series and for the channel image, and
 * restarts loader 7. An empty description is fetched through loadDescription.
 */
package tv.norvator.app.fragments.smartphone;

import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.Date;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.CatchupEpisodesAdapter;
import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.services.DataDownloaderService;

public class CatchupProgramDetailsFragment extends
        tv.norvator.app.fragments.tablet.CatchupProgramDetailsFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching, so the caller adds the view to the container.
        return inflater.inflate(R.layout.catchup_program_details_fragment_s,
                container, false);
    }

    @Override
    protected CatchupEpisodesAdapter createEpisodesAdapter() {
        // Starts with a null cursor.
        return new CatchupEpisodesAdapter(getSherlockActivity(), null, true,
                true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Attaches the share intent once super.onCreateOptionsMenu has run.
        mShareActionProvider.setShareIntent(createShareIntent());
    }

    @Override
    protected void initView() {
        // An mSeriesId above -1 means the series is already known and no lookup is needed;
        // otherwise the id is read from the program's row.
        boolean isSerial = false;
        if (mSeriesId > -1) {
            isSerial = true;
        } else {
            Cursor c = getSherlockActivity().getContentResolver().query(
                    CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "id =? ",
                    new String[]{mProgramId}, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // A stored value of 0 or below is a single program, kept as mSeriesId -1.
                mSeriesId = c.getInt(c.getColumnIndex("seriesId"));
                if (mSeriesId > 0) {
                    isSerial = true;
                } else {
                    isSerial = false;
                    mSeriesId = -1;
                }
            }
            // If the program row is missing, isSerial stays false and mSeriesId keeps its value,
            // so the single layout is shown.
            if (c != null) {
                c.close();
            }
        }
        View visibleView;
        // Exactly one of the two layouts is visible; visibleView is the one whose child views are
        // filled below.
        if (isSerial) {
            visibleView = mRoot.findViewById(R.id.layoutSeries);
            visibleView.setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.layoutSingle).setVisibility(View.GONE);
        } else {
            visibleView = mRoot.findViewById(R.id.layoutSingle);
            visibleView.setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.layoutSeries).setVisibility(View.GONE);
        }

        if (isSerial) {
            Cursor c;
            // With a known program id, that episode is shown; otherwise the first row the provider
            // returns for the series is shown, and its id becomes mProgramId.
            if (mProgramId != null) {
                c = getSherlockActivity().getContentResolver().query(
                        CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "id =? ",
                        new String[]{mProgramId}, null);
            } else {
                // The int series id is turned into text for the selection; 42 becomes "42".
                c = getSherlockActivity().getContentResolver().query(
                        CatchupDataAccess.CONTENT_PROGRAMS_URI, null,
                        "seriesId =? ", new String[]{"" + mSeriesId}, null);
            }

            // The series download is requested on every initView, even when no local rows exist
            // yet, but not when initView runs for a programs table change. The id is sent as an int.
            if (!mRefreshFromObserver) {
                Intent i = new Intent(getSherlockActivity(),
                        DataDownloaderService.class);
                i.putExtra("getCatchupProgramForSeries", true);
                i.putExtra("DATA", mSeriesId);
                getSherlockActivity().startService(i);
            }

            // Fields and views are set only when a row exists; with no rows the views keep
            // whatever they showed before.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                mProgramId = c.getString(c.getColumnIndex("id"));
                mTitle = c.getString(c.getColumnIndex("title"));
                mChannelName = c.getString(c.getColumnIndex("channelName"));
                mGenres = c.getString(c.getColumnIndex("categories"));
                mDuration = c.getInt(c.getColumnIndex("duration"));
                mAirdate = c.getLong(c.getColumnIndex("airdate"));

                // Requests the image at the URL that Utils builds from the row's channel name.
                Intent intent = new Intent(getSherlockActivity(),
                        DataDownloaderService.class);
                intent.putExtra("getImage", true);
                intent.putExtra(
                        "imageUrl",
                        Utils.getUrlToImageForChannel(c.getString(c
                                .getColumnIndex("channelName"))));
                getSherlockActivity().startService(intent);

                // The action bar shows the series name, while the title view shows the episode
                // title. The season line joins the season name, a comma, the episode string and
                // the number, such as "Season 2, " then that string, then " 5".
                getSherlockActivity().getSupportActionBar().setTitle(
                        c.getString(c.getColumnIndex("seriesName")));
                ((TextView) visibleView.findViewById(R.id.textProgramTitle))
                        .setText(c.getString(c.getColumnIndex("title")));
                ((TextView) visibleView
                        .findViewById(R.id.textSeasonEpisodeNum))
                        .setText(c.getString(c.getColumnIndex("seasonName"))
                                + ", " + getString(R.string.episode) + " "
                                + c.getString(c.getColumnIndex("episodeNo")));
                ((TextView) visibleView.findViewById(R.id.textGenre))
                        .setText(c.getString(c.getColumnIndex("categories")));
                // A non-empty description is shown directly; an empty one is requested by program
                // id through loadDescription instead.
                String desc = c.getString(c.getColumnIndex("description"));
                if (desc.length() > 0) {
                    ((TextView) visibleView.findViewById(R.id.textDesc))
                            .setText(c.getString(c.getColumnIndex("description")));
                } else {
                    loadDescription(c.getString(c.getColumnIndex("id")));
                }
                ((TextView) visibleView.findViewById(R.id.textDate))
                        .setText(mDateFormat.format(new Date(c.getLong(c
                                .getColumnIndex("airdate")))));
                ((TextView) visibleView.findViewById(R.id.textDuration))
                        .setText(String.format(getString(R.string.minutes),
                                c.getString(c.getColumnIndex("duration"))));
                ImageView programThumb = (ImageView) visibleView
                        .findViewById(R.id.imageProgram);
                mAq.id(programThumb).image(
                        c.getString(c.getColumnIndex("poster")), true, true);
                // Thumbnail size is fixed at 200 by 120 in the layout params after the image
                // request.
                programThumb.getLayoutParams().width = 200;
                programThumb.getLayoutParams().height = 120;
            }
            if (c != null) {
                c.close();
            }

            // Loader 7 is restarted, with this fragment as its callbacks, only while the fragment
            // still has an activity.
            if (getSherlockActivity() != null) {
                getSherlockActivity().getSupportLoaderManager().restartLoader(7,
                        null, this);
            }
        } else {
            // The single-program path reads the same columns, but sets no action bar title and
            // starts no image or series download.
            Cursor c = getSherlockActivity().getContentResolver().query(
                    CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "id =? ",
                    new String[]{mProgramId}, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                mTitle = c.getString(c.getColumnIndex("title"));
                mChannelName = c.getString(c.getColumnIndex("channelName"));
                mGenres = c.getString(c.getColumnIndex("categories"));
                mDuration = c.getInt(c.getColumnIndex("duration"));
                mAirdate = c.getLong(c.getColumnIndex("airdate"));

                ImageView programThumb = (ImageView) visibleView
                        .findViewById(R.id.imageProgram);
                ((TextView) visibleView.findViewById(R.id.textProgramTitle))
                        .setText(c.getString(c.getColumnIndex("title")));
                ((TextView) visibleView.findViewById(R.id.textGenre))
                        .setText(c.getString(c.getColumnIndex("categories")));
                ((TextView) visibleView.findViewById(R.id.textDuration))
                        .setText(String.format(getString(R.string.minutes),
                                c.getString(c.getColumnIndex("duration"))));
                ((TextView) visibleView.findViewById(R.id.textDate))
                        .setText(mDateFormat.format(new Date(c.getLong(c
                                .getColumnIndex("airdate")))));
                ((TextView) visibleView.findViewById(R.id.textDesc)).setText(c
                        .getString(c.getColumnIndex("description")));
                mAq.id(programThumb).image(
                        c.getString(c.getColumnIndex("poster")), true, true);
                programThumb.getLayoutParams().width = 200;
                programThumb.getLayoutParams().height = 120;

                // The description view was already set above; an empty value additionally triggers
                // loadDescription for this program id.
                String desc = c.getString(c.getColumnIndex("description"));
                if (desc.length() > 0) {
                    ((TextView) visibleView.findViewById(R.id.textDesc))
                            .setText(c.getString(c.getColumnIndex("description")));
                } else {
                    loadDescription(c.getString(c.getColumnIndex("id")));
                }
            }
            if (c != null) {
                c.close();
            }
        }
    }
}
