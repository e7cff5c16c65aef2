/*
 * Adds replay behaviour to the programme details screen. It loads the programme from the database
 * once the activity exists and searches a web service for other episodes of the same title on a
 * background task. Once the programme has ended, it offers a play item, which fetches a replay
 * stream URL and sends a play intent within the app. doSafeInBackground parses hits into
 * mParsedElements; onSafePostExecute moves them into mSearchedElements and calls onResultsLoaded,
 * which requests channel images that are not yet keys in mChannelsIcon. mTaskManager is created in
 * onCreate and disposed in onDetach.
 */
package tv.norvator.app.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.SearchElement;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.transactions.ReplayStreamTransaction;

public abstract class AbstractReplayProgramDetailsFragment extends AbstractProgramDetailsFragment {

    private final int MAX_EPISODES_LENGHT = 10;

    protected List<SearchElement> mSearchedElements;
    /** The last search's hits, parsed off the main thread; the adapters' list takes them there. */
    private volatile List<SearchElement> mParsedElements;
    /**
     * Keyed by the channel image URL as built by Utils.getUrlToImageForChannel; onResultsLoaded
     * only checks keys, never values.
     */
    protected Map<String, Bitmap> mChannelsIcon;
    protected SafeAsyncTaskManager<String> mTaskManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses an existing manager if the field is already set.
        if (mTaskManager == null)
            mTaskManager = new SafeAsyncTaskManager<String>(getClass());

    }

    @Override
    public void onDetach() {
        mTaskManager.dispose(true);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // New containers are made on each view creation, so results from an earlier view are
        // dropped.
        mSearchedElements = new LinkedList<SearchElement>();
        mChannelsIcon = new HashMap<String, Bitmap>();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getProgramFromDB();
    }

    @Override
    protected void checkProgramReminderAndRecordFromDb() {

    }

    protected void loadEpisodes(String title) {

        SafeAsyncTaskManager.SafeAsyncTask<String, Void, Void> task = new SafeAsyncTaskManager.SafeAsyncTask<String, Void, Void>(getClass()) {
            @Override
            protected void onSafePreExecute() {

            }

            @Override
            protected Void doSafeInBackground(String... params) {
                // Searches by the given title for at most 10 results, tagged with the device id.
                WebServiceRequest request = new WebServiceRequest("search2.aspx", getSherlockActivity());
                request.addParameter("expression", params[0]);
                request.addParameter("operation", "Search");
                request.addParameter("maxresults", "10");
                request.addParameter("u", SystemHelper.getDeviceId(getSherlockActivity()));
                request.addParameter("a", "vft");

                // On any caught failure mParsedElements stays null, so the post-execute step keeps
                // the earlier list and still calls onResultsLoaded.
                try {
                    String json = request.execute();
                    JSONObject object = new JSONObject(json);
                    parseResponse(object.getJSONArray("Result"));
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onSafePostExecute(Void result) {
                // The copy happens here on the main thread, so mSearchedElements is only changed
                // there. Resetting the field to null stops a later failed search from reapplying
                // stale hits.
                if (mParsedElements != null) {
                    mSearchedElements.clear();
                    mSearchedElements.addAll(mParsedElements);
                    mParsedElements = null;
                }
                onResultsLoaded();
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {

            }
        };
        mTaskManager.execute(task, title);
    }

    private void parseResponse(JSONArray json) {
        List<SearchElement> parsed = new LinkedList<SearchElement>();
        // Each hit is a positional array, and a malformed entry is skipped on its own.
        for (int i = 0; i < json.length(); i++) {

            try {
                SearchElement element = createSearchedElement(json.getJSONArray(i));
                // only result types 4 and 16384 are kept as episodes
                if (element.getResultType() == 4 || element.getResultType() == 16384)
                    parsed.add(element);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // One volatile write publishes the finished list to the post-execute step.
        mParsedElements = parsed;
    }

    /**
     * Reads by index: 0 type, 1 programme id, 2 channel id, 3 title, 4 channel title, 6 range
     * info, 7 image URL (empty when absent), 9 and 10 start and end. A JSON error stops reading
     * but still returns the partly filled element.
     */
    private SearchElement createSearchedElement(JSONArray jSearchedElement) {
        SearchElement searchedElement = new SearchElement();
        try {
            searchedElement.setResultType(jSearchedElement.getInt(0));
            searchedElement.setProgramId(jSearchedElement.getString(1));
            searchedElement.setChannelId(jSearchedElement.getString(2));
            searchedElement.setTitle(jSearchedElement.getString(3));
            searchedElement.setImageUrl(jSearchedElement.optString(7));


            // Types 4 and 16384 share the timed fields; 4096 reuses index 2 as the VOD id.
            switch (searchedElement.getResultType()) {

                case 1:
                    searchedElement.setRangeInfo(jSearchedElement.getString(6));
                    searchedElement.setChannelTitle(jSearchedElement.getString(4));
                    break;
                case 4:
                case 16384:
                    searchedElement.setStartTime(jSearchedElement.getLong(9));
                    searchedElement.setEndTime(jSearchedElement.getLong(10));
                    searchedElement.setRangeInfo(jSearchedElement.getString(6));
                    searchedElement.setChannelTitle(jSearchedElement.getString(4));
                    break;
                case 4096:
                    searchedElement.setVodId(jSearchedElement.getString(2));
                    searchedElement.setTitle(jSearchedElement.getString(3));
                    break;
                case 8192:
                    searchedElement.setChannelTitle(jSearchedElement.getString(4));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchedElement;
    }

    protected void onResultsLoaded() {
        // Starts the image service for each element whose URL is not a key. This method never adds
        // keys, so several hits on one channel each start it.
        for (int i = 0; i < mSearchedElements.size(); i++) {
            if (!mChannelsIcon.containsKey(Utils.getUrlToImageForChannel(mSearchedElements.get(i).getChanelName())))
                Utils.runServiceToLoadChannelImage(getSherlockActivity(), mSearchedElements.get(i).getChanelName());
        }
    }

    /** The programme shown is over: "play" starts its replay. */
    private boolean isOver() {
        // Needs a title, and ProgramUtils must report the start-to-end span as PAST at the current
        // time.
        return mProgram != null && mProgram.getTitle() != null
                && ProgramUtils.isPlayingAt(mProgram.getStartTime(), mProgram.getEndTime(),
                System.currentTimeMillis()) == ProgramUtils.PAST;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isOver()) {
            // Only turns the item on; otherwise its visibility is whatever the superclass set.
            menu.findItem(R.id.menu_play).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked again on tap, since time passes between preparing the menu and selecting the
        // item.
        if (item.getItemId() == R.id.menu_play && isOver()) {
            runPlayer(mProgram.getLocId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void runPlayer(String locId) {
        // The URL arrives asynchronously. The channel and loc ids in the intent are read from
        // mProgram at callback time, not from the locId argument.
        ReplayStreamTransaction.executeAsync(getSherlockActivity(), locId, new ReplayStreamTransaction.Callback() {
            public void onUrlReceived(String url) {
                Intent playerIntent = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
                playerIntent.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", mProgram.getChannelId());
                playerIntent.putExtra("tr.ixvoza.app.playback.PROGRAM_LOC_ID", mProgram.getLocId());
                playerIntent.putExtra("tr.ixvoza.app.playback.REPLAY_STREAM", url);

                IntentHelper.sendIntentInApplicationPackage(playerIntent, getSherlockActivity());
            }
        });
    }
}
