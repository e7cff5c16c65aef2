/*
 * Shows a home screen with a "now on TV" panel for the first enabled channel and a list of up to
 * five random recommendations. The list comes from a CursorLoader on the recommendations URI,
 * while the panel is filled by a NowTvAsyncTask that queries channels and their current program
 * off the main thread. Content observers tie both to data changes: a recommendations change
 * restarts the loader, and a programs change schedules a new task after 1.5 seconds. Image
 * broadcasts fill a bitmap map shared with the list adapter. onResume registers the receiver and
 * observers and triggers both loads, and onPause unregisters them.
 */
package tv.norvator.app.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.HomeProgramListAdapter;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.listeners.HomeListener;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Channel;
import tv.norvator.app.models.ProgramForProgressShow;
import tv.norvator.app.networking.ImageCallback;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.receivers.ImageBroadcastReceiver;
import tv.norvator.app.statistics.LiveDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.views.ProgramView;

public class HomeTVFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Appended to the loader's sort order as a LIMIT, so the list holds at most five rows.
     */
    private final int MAX_PROGRAMS = 5;

    private ProgramView mProgramView;
    private AQuery mAQ;
    /**
     * -1 means no station has been found yet, and the panel's click handler does nothing while it
     * holds that value. It is written from the background task's thread.
     */
    private long mStationId = -1;
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    private HomeProgramListAdapter mProgramAdapter;

    private final Handler mHandler = new Handler();
    private ListView mProgramsList;
    private ImageBroadcastReceiver mImageReceiver;
    /**
     * Keyed by image request string; the same map instance is handed to the adapter, so a put
     * becomes visible to the list once notifyDataSetChanged runs.
     */
    private Map<String, Bitmap> mImagesModel;
    /**
     * Compared against incoming broadcast request strings so that only the current channel's icon
     * is applied to the panel.
     */
    private String mNowChannelIconUrl;

    /**
     * The most recently started task; an older task is flagged through shouldStop when a newer one
     * replaces it.
     */
    private NowTvAsyncTask mNowTvTask;
    /**
     * Title of the program shown in the panel, sent with the statistics event when the panel is
     * clicked.
     */
    private String mProgramName;

    private final ContentObserver mRecommendationsObserver = new ContentObserver(
            mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Restarting loader 0 reruns the random query, so every change brings a freshly picked
            // set of recommendations.
            getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, HomeTVFragment.this);
        }
    };

    private final ContentObserver mProgramsObserver = new ContentObserver(
            mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // wait a moment before reloading the now on tv program, stopping any running load
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // shouldStop is checked only in onPostExecute, so the older task still
                    // finishes its queries but its result is not applied to the view.
                    if (mNowTvTask != null) {
                        mNowTvTask.shouldStop = true;
                    }
                    mNowTvTask = new NowTvAsyncTask();
                    mNowTvTask.execute();
                }
            }, 1500);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_tv_layout, container, false);
        mAQ = new AQuery(getSherlockActivity());
        // now on the tv
        mProgramView = (ProgramView) view.findViewById(R.id.tvLayout);
        // Placeholder range from 1,000,000 ms (about 16.7 minutes) before now to 100,000 ms (about
        // 1.7 minutes) after, giving the progress view valid bounds until a real program arrives.
        mProgramView.setProgram(new ProgramForProgressShow(-1l, null, new Date().getTime() - 1000000, new Date().getTime() + 100000));
        mProgramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the task has found a channel there is nothing to play.
                if (mStationId != -1) {
                    Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
                    i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", mStationId);
                    StatisticsManager.getInstance(getActivity()).publishEvent(new LiveDictionary(mProgramName, "homePage"));
                    IntentHelper.sendIntentInApplicationPackage(i, getSherlockActivity());
                }
            }
        });

        //Image receiver
        mImagesModel = new HashMap<>();
        // Runs for every image broadcast: the channel icon is set directly when the URL matches,
        // and the bitmap is also cached so adapter rows drawing that image refresh.
        mImageReceiver = new ImageBroadcastReceiver(new ImageCallback() {

            @Override
            public void handleImage(String requestString, Bitmap bitmap) {
                if (mNowChannelIconUrl != null && mNowChannelIconUrl.equals(requestString)) {
                    ImageView channelIcon = (ImageView) mProgramView.findViewById(R.id.channel_icon);
                    channelIcon.setImageBitmap(bitmap);
                }
                mImagesModel.put(requestString, bitmap);
                mProgramAdapter.notifyDataSetChanged();
            }
        });
        //programs list content
        mProgramAdapter = new HomeProgramListAdapter(getSherlockActivity(), null, true, mImagesModel);
        mProgramsList = (ListView) view.findViewById(R.id.programsList);
        mProgramsList.setAdapter(mProgramAdapter);
        mProgramsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getSherlockActivity() instanceof HomeListener) {
                    HomeListener listener = (HomeListener) getSherlockActivity();
                    // Relies on the adapter storing a ProgramTag as each row view's tag.
                    HomeProgramListAdapter.ProgramTag p = (HomeProgramListAdapter.ProgramTag) view.getTag();
                    listener.onProgramClick(p.channelName, p.startTime, p.endTime);
                }
            }
        });
        // initLoader reuses an existing loader with id 0 if there is one; onResume restarts it
        // anyway.
        getSherlockActivity().getSupportLoaderManager().initLoader(0, null, HomeTVFragment.this);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        //Image loaders
        IntentFilter filter = new IntentFilter("tv.norvator.app.networking");
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mImageReceiver, filter);

        getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_RECOMMENDATIONS_URI, true, mRecommendationsObserver);

        //Registration for loading now on tv
        getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_PROGRAMS_URI, true, mProgramsObserver);
        // Calling onChange directly schedules a now-on-TV load 1.5 seconds after resume without
        // waiting for any data change.
        mProgramsObserver.onChange(true);
        
        //Refresh table content
        getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, HomeTVFragment.this);
        getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, HomeTVFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registrations made in onResume, so broadcasts and content changes are only
        // watched while the fragment is resumed.
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(mImageReceiver);
        getSherlockActivity().getContentResolver().unregisterContentObserver(mRecommendationsObserver);
        getSherlockActivity().getContentResolver().unregisterContentObserver(mProgramsObserver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The sort order carries an SQL LIMIT, so a provider that passes it into SQLite returns up
        // to five rows in random order.
        CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(),
                EpgDataAccess.CONTENT_RECOMMENDATIONS_URI, null, null, null, " Random() limit " + MAX_PROGRAMS);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The adapter shows the new cursor; the loader keeps ownership of the cursors it delivers.
        mProgramAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void initNowTvView(String channelName, String title, long startTime, long endTime, String cover) {
        // Replaces the placeholder range with the real program times so the progress reflects the
        // current program.
        mProgramView.setProgram(new ProgramForProgressShow(-1l, null, startTime, endTime));
        TextView programTitle = (TextView) mProgramView.findViewById(R.id.textProgramTitle);
        TextView time = (TextView) mProgramView.findViewById(R.id.textTime);
        ImageView thumb = (ImageView) mProgramView.findViewById(R.id.program_thumbnail);

        programTitle.setText(title);
        // For a program from 20:00 to 21:30 this shows "20:00 - 21:30".
        time.setText(mTimeFormat.format(new Date(startTime)) + " - " + mTimeFormat.format(new Date(endTime)));
        // The cover is a path appended to the service base URL; it is loaded with memory and file
        // caching, a target width of 200 and a default image as fallback.
        mAQ.id(thumb).image(WebServiceRequest.baseUrl + cover, true, true, 200, R.drawable.default_watchtv_img200x120);
    }

    /**
     * The progress type is never published; the result is a one-row MatrixCursor built in
     * doInBackground.
     */
    private class NowTvAsyncTask extends AsyncTask<Void, Cursor, Cursor> {

        boolean shouldStop = false;

        @Override
        protected Cursor doInBackground(Void... params) {
            try {
                String channelName = null;
                String title = null;
                long startTime = 0;
                long endTime = 0;
                String cover = null;
                // A one-row cursor carrying the chosen channel and its current program back to
                // onPostExecute.
                MatrixCursor cc = new MatrixCursor(new String[]{"stationId", "channelName", "title", "startTime", "endTime", "cover"}, 1);

                Uri channelsUri = EpgDataAccess.CONTENT_CHANNELS_PROGRAMS_URI;
                long queryTime = System.currentTimeMillis();
                // Passed with a null selection, so the meaning of these four values is defined by
                // the channels provider.
                String[] selectionArgs = new String[] {
                        queryTime + "",
                        getString(R.string.all),
                        "",
                        "noEmpty"};
                Cursor c = getActivity().getContentResolver().query(channelsUri, null, null, selectionArgs,null);
                if (c != null) {
                    // Channels are visited in the provider's order, and the loop breaks at the
                    // first one that Channel.shouldEnableChannel accepts.
                    while (c.moveToNext()) {
                        int channelFlags = c.getInt(c.getColumnIndex("flags"));
                        // take the first enabled channel
                        if(Channel.shouldEnableChannel(getSherlockActivity(), channelFlags)){
                            // Set before the program lookup, so the panel can start playback for
                            // this channel even when no current program is found.
                            mStationId = c.getLong(c.getColumnIndex("stationId"));
                            channelName = c.getString(c.getColumnIndex("channelName"));

                            String[] ids = new String[1];
                            ids[0] = Long.toString(mStationId);

                            long now = System.currentTimeMillis();

                            // Matches a program that started before now and ends after now, both
                            // strictly; the channel id is bound as an argument.
                            Cursor cursorPrograms = getSherlockActivity().getContentResolver().query(EpgDataAccess.CONTENT_PROGRAMS_URI,
                                    null, "channelId = ? AND startTime < " + now +
                                            " AND endTime > " + now, new String[]{mStationId + ""}, null);

                            if (cursorPrograms.moveToFirst()) {
                                title = cursorPrograms.getString(cursorPrograms.getColumnIndex("title"));
                                startTime = cursorPrograms.getLong(cursorPrograms.getColumnIndex("startTime"));
                                endTime = cursorPrograms.getLong(cursorPrograms.getColumnIndex("endTime"));
                                cover = cursorPrograms.getString(cursorPrograms.getColumnIndex("cover"));

                            } else {
                                // No current program is stored, so programs for this channel are
                                // requested; if that download changes the programs content, the
                                // programs observer schedules another run.
                                EpgProviderHelper.forceDownloadPrograms(getSherlockActivity(), ids);
                            }

                            cursorPrograms.close();
                            break;
                        }
                    }
                    c.close();
                }

                // A row is added even when no enabled channel was found, carrying nulls, zero
                // times and the previous mStationId.
                cc.addRow(new Object[]{mStationId, channelName, title, startTime, endTime, cover});
                return cc;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Cursor c) {
            try {
                // Skips the update if a newer task replaced this one, the fragment is no longer
                // attached, or the cursor is empty.
                if (c != null && !shouldStop && getSherlockActivity() != null && c.moveToFirst()) {
                    String channelName = c.getString(c.getColumnIndex("channelName"));
                    mProgramName = c.getString(c.getColumnIndex("title"));
                    long startTime = c.getLong(c.getColumnIndex("startTime"));
                    long endTime = c.getLong(c.getColumnIndex("endTime"));
                    String thumb = c.getString(c.getColumnIndex("cover"));

                    initNowTvView(channelName, mProgramName, startTime, endTime, thumb);

                    mNowChannelIconUrl = Utils.getUrlToImageForChannel(channelName);
                    // The icon is loaded with caching, width 80 and no fallback image; the
                    // broadcast path also applies it when the request matches mNowChannelIconUrl.
                    new AQuery(mProgramView).id(R.id.channel_icon).image(mNowChannelIconUrl, true, true, 80, 0);
                    c.close();
                } else {
                    Log.w(getClass().getSimpleName(), "No program for Now On TV");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
