/*
 * Runs a text search against the server and hands the parsed hits to a tabbed results fragment. A
 * subclass must set mInputText before calling initInputText, which wires the keyboard's search key
 * to startSearch and searches at once when the caller gave a query. startSearch builds the GET
 * url, and the "Result" array of the reply goes through parseResponse. parseResponse rebuilds
 * mSearchedElements from scratch, counts hits per category and passes both to mResultsFragment.
 * Every search replaces the previous results in the same list instance.
 */
package app.norvator.tv.online.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.norvator.tv.online.ds.models.SearchElement;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.fragments.SearchResultPageSlidingTabFragment;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen base: the query typed in mInputText (or given in the "sentence" extra) is sent to
 * search2.aspx, and the results go to the tabbed results fragment.
 */
public abstract class AbstractSearchActivity extends AppCompatActivity {
    /**
     * Intent extra key for a query to search as soon as initInputText runs; a null or empty value
     * means the screen waits for the user to type.
     */
    public static final String SENTENCE = "sentence";

    private static final String GET_METHOD_NAME = "search2.aspx";
    private static final int MAX_RESULTS_LENGHT = 100; // maximum number of search results requested

    /**
     * Must be assigned by the subclass before initInputText is called, since that method
     * configures and reads it.
     */
    protected EditText mInputText;

    protected SearchResultPageSlidingTabFragment mResultsFragment;

    /**
     * One list instance lives as long as the activity; it is cleared and refilled on each response
     * and passed again to the fragment.
     */
    protected List<SearchElement> mSearchedElements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSearchedElements = new LinkedList<SearchElement>();
        // Only created here; nothing in this class adds it to a layout.
        mResultsFragment = new SearchResultPageSlidingTabFragment();

        // Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home and
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The search runs on the keyboard's search action. A query given by the caller is searched at
     * once.
     */
    protected void initInputText() {
        mInputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Single line, so the Enter key triggers the search action instead of inserting a newline.
        mInputText.setSingleLine(true);
        mInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(mInputText.getText().toString());
                    // Returning true consumes the search action; any other action returns false
                    // and gets the default handling.
                    return true;
                }
                return false;
            }
        });

        String sentence = getIntent().getStringExtra(SENTENCE);
        // The query is also written into the box, so the user sees and can edit what was searched.
        if (sentence != null && sentence.length() > 0) {
            mInputText.setText(sentence);
            startSearch(sentence);
        }
    }

    protected void startSearch(String query) {
        // For the query news the url carries expression=news, operation=Search and maxresults=100;
        // UrlRequestBuilder decides how these are encoded and joined.
        String url = new UrlRequestBuilder(this).method(GET_METHOD_NAME)
                .addParameter("expression", query)
                .addParameter("operation", "Search")
                .addParameter("maxresults", String.valueOf(MAX_RESULTS_LENGHT)).build();

        ServerRequestHelper.requestGetForString(this, url, false, new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not JSON or has no "Result" array is only logged; the
                    // previous results and counts stay as they were.
                    parseResponse(new JSONObject(response).getJSONArray("Result"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Counts go to setNumberOfResults: TV_CHANNEL and TV_PROGRAM count as TV, RENTAL_VIDEO as VOD,
     * RECORDING as recordings, REPLAY_TV and CATCHUP in the fourth group. For types [TV_CHANNEL,
     * CATCHUP, TV_PROGRAM] the fragment gets 2, 0, 0, 1.
     */
    private void parseResponse(JSONArray elements) {
        int tvResults = 0;
        int vodResults = 0;
        int recResults = 0;
        int tvdResults = 0;

        // Cleared first, so a new search never appends to the hits of the last one.
        mSearchedElements.clear();

        for (int i = 0; i < elements.length(); i++) {
            try {
                // An entry that fails to parse is logged and skipped; the remaining entries are
                // still added and counted.
                SearchElement element = createSearchedElement(elements.getJSONArray(i));
                mSearchedElements.add(element);
                // A type that matches no case is still kept in the list but adds to no count.
                switch (element.getResultType()) {
                    case SearchElement.TV_CHANNEL:
                    case SearchElement.TV_PROGRAM:
                        tvResults++;
                        break;
                    case SearchElement.RENTAL_VIDEO:
                        vodResults++;
                        break;
                    case SearchElement.RECORDING:
                        recResults++;
                        break;
                    case SearchElement.REPLAY_TV:
                    case SearchElement.CATCHUP:
                        tvdResults++;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mResultsFragment.setNumberOfResults(tvResults, vodResults, recResults, tvdResults);
        mResultsFragment.setSearchedElements(mSearchedElements);
    }

    /**
     * One result: [type, programId, channelId, title, channel or genres, description, range info,
     * image url, -, start, end].
     */
    private SearchElement createSearchedElement(JSONArray searchResults) throws JSONException {
        // getInt and getString throw when a required index is missing, which drops the whole entry
        // in parseResponse; the image uses optString and becomes an empty string instead.
        SearchElement element = new SearchElement();

        element.setResultType(searchResults.getInt(0));
        element.setProgramId(searchResults.getString(1));
        element.setChannelId(searchResults.getString(2));
        element.setTitle(searchResults.getString(3));
        element.setImageUrl(searchResults.optString(7));

        switch (element.getResultType()) {
            case SearchElement.TV_CHANNEL:
                element.setRangeInfo(searchResults.getString(6));
                element.setChannelTitle(searchResults.getString(4));
                break;
            case SearchElement.TV_PROGRAM:
            case SearchElement.REPLAY_TV:
                // Start and end are read from indexes 9 and 10 only for these two types, as long
                // values.
                element.setStartTime(searchResults.getLong(9));
                element.setEndTime(searchResults.getLong(10));
                element.setRangeInfo(searchResults.getString(6));
                element.setChannelTitle(searchResults.getString(4));
                break;
            case SearchElement.RENTAL_VIDEO:
            case SearchElement.CATCHUP:
                // Index 2 is read again here, so for these types the vod id and the channel id
                // hold the same value.
                element.setVodId(searchResults.getString(2));
                break;
            case SearchElement.RECORDING:
                element.setChannelTitle(searchResults.getString(4));
                break;
        }
        return element;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set in onCreate closes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
