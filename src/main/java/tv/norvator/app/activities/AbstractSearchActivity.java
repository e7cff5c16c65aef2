/*
 * Base for search screens. A query comes from the action bar SearchView or from an ACTION_SEARCH
 * launch intent, and is run as a background task through mTaskManager. The task posts it to the
 * web service, turns the "Result" array into SearchElements and counts TV and VOD hits. Back on
 * the UI thread, the subclass is told through onResultsLoaded, then the current filter pushes a
 * list into mResultsFragment. Subclasses must set mLoadingBar before any search starts, because
 * the task's pre- and post-execute steps use it, and they decide where mResultsFragment is shown.
 */
package tv.norvator.app.activities;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.fragments.tablet.SearchResultsFragment;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.SearchElement;
import tv.norvator.app.networking.WebServiceRequest;

public abstract class AbstractSearchActivity extends SherlockFragmentActivity
{

    private final int MAX_RESULTS_LENGHT = 100; // maximum number of search results requested

    /**
     * Created once in onCreate and disposed in finish; every search task is run through it.
     */
    protected SafeAsyncTaskManager<String> mTaskManager;

    protected View mLoadingBar;

    protected SearchResultsFragment mResultsFragment;

    /**
     * Replaced by a new list on every response, never appended to; each filter reads from it.
     */
    protected List<SearchElement> mSearchedElements;

    /**
     * Counts of elements with types 1 or 4; rebuilt from zero on each parse.
     */
    protected int mTvResults = 0;

    /**
     * Counts of elements with types 4096 or 8192.
     */
    protected int mVodResults = 0;

    /**
     * Starts at 0, which shows every result; values other than 0, 1 or 2 leave the fragment
     * unchanged.
     */
    protected int mLastFilterPosition;

    private static final String GET_METHOD_NAME = "search2.aspx";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A manager that is already set, for example by a subclass, is kept.
        if (mTaskManager == null)
            mTaskManager = new SafeAsyncTaskManager<String>(this.getClass());

        mSearchedElements = new LinkedList<SearchElement>();
        mResultsFragment = new SearchResultsFragment();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void finish()
    {
        mTaskManager.dispose(true);
        super.finish();
    }

    /**
     * Event listener of the filtering menu fragment.
     */
    public void onItemMenuClick(int position)
    {
        // Stored so that applyFilter can run again with the same choice when new results arrive.
        mLastFilterPosition = position;
        applyFilter();
    }

    protected void applyFilter()
    {
        // The masks are tested bitwise in getFilteredList: 5 matches types 1 and 4 (5 & 4 = 4),
        // and 4096 | 8192 = 12288 matches both VOD types. Type 16384 matches neither mask, so such
        // results appear only under position 0.
        switch (mLastFilterPosition)
        {
            case 0:
                mResultsFragment.updateModel(mSearchedElements);
                break;

            case 1:
                // TV results (program and replay)
                mResultsFragment.updateModel(getFilteredList(5));
                break;

            case 2:
                // VOD results
                mResultsFragment.updateModel(getFilteredList(4096 | 8192));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.menu_search, menu);
        final SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView)searchItem.getActionView();

        SearchableInfo si = searchManager.getSearchableInfo(this.getComponentName());
        searchView.setSearchableInfo(si);
        searchView.setIconifiedByDefault(false);

        // On submit, the action view is collapsed and the search is started. Returning false still
        // lets the SearchView do its default action as well.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                searchItem.collapseActionView();
                startSearch(query);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });

        return true;
    }

    protected void startSearch(String query)
    {
        // onSafePreExecute shows the loading bar. doSafeInBackground does the request and the
        // parsing, so mSearchedElements and the counters are written off the UI thread.
        // onSafePostExecute then reads them on the UI thread.
        SafeAsyncTaskManager.SafeAsyncTask<String, Void, Void> searchTask = new SafeAsyncTaskManager.SafeAsyncTask<String, Void, Void>(
                this.getClass())
        {

            @Override
            protected void onSafePreExecute()
            {
                mLoadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doSafeInBackground(String... params)
            {
                // The application context is used rather than the activity.
                WebServiceRequest r = new WebServiceRequest(GET_METHOD_NAME, getApplicationContext());

                // params[0] is null when startSearch() was called with an intent whose action is
                // not ACTION_SEARCH.
                r.addParameter("expression", params[0]);
                r.addParameter("operation", "Search");
                r.addParameter("maxresults", String.valueOf(MAX_RESULTS_LENGHT));
                r.addParameter("u", SystemHelper.getDeviceId(AbstractSearchActivity.this));
                r.addParameter("a", "vft");
                JSONArray elements = new JSONArray();
                try
                {
                    // On any exception an empty result is parsed, so the earlier results are
                    // cleared.
                    String responseText = r.execute();
                    JSONObject jsonResponse = new JSONObject(responseText);
                    elements = jsonResponse.getJSONArray("Result");
                }
                catch (NotLoggedInException e)
                {
                    e.printStackTrace();
                }
                catch (NetworkUnavailableException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Runs even after a failure, with the empty array: the old results are replaced by
                // an empty list and both counters become 0.
                parseResponse(elements);
                return null;
            }

            @Override
            protected void onSafeProgressUpdate(Void... progress)
            {

            }

            @Override
            protected void onSafePostExecute(Void result)
            {
                // The subclass is told first, so it can read the new counters before the filtered
                // list reaches the fragment.
                onResultsLoaded();
                applyFilter();
                mLoadingBar.setVisibility(View.GONE);
            }
        };

        // The query becomes params[0] of doSafeInBackground.
        mTaskManager.execute(searchTask, query);
    }

    protected void startSearch()
    {
        String query = null;
        Intent queryIntent = getIntent();
        // Any other action leaves query null, and the search still runs with it.
        if (Intent.ACTION_SEARCH.equals(queryIntent.getAction()))
        {
            query = queryIntent.getStringExtra(SearchManager.QUERY);
        }

        startSearch(query);
    }

    private void parseResponse(JSONArray elements)
    {
        // Counters are reset first and a new list is built, so each response replaces the previous
        // search instead of adding to it.
        mTvResults = 0;
        mVodResults = 0;

        List<SearchElement> searchedElements = new LinkedList<SearchElement>();

        // Each entry must itself be a JSONArray; an entry that is not is skipped, with its stack
        // trace printed.
        for (int i = 0; i < elements.length(); i++)
        {
            try
            {
                SearchElement element = createSearchedElement(elements.getJSONArray(i));
                searchedElements.add(element);
                // Because createSearchedElement handles its own errors, a partly filled element is
                // still added and counted. Types outside 1, 4, 4096 and 8192, such as 16384, go
                // into the list but into neither counter.
                switch (element.getResultType())
                {
                    case 1:
                    case 4:
                        mTvResults++;
                        break;
                    case 4096:
                    case 8192:
                        mVodResults++;
                        break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        mSearchedElements = searchedElements;
    }

    /**
     * Reads a positional row: 0 type, 1 program id, 2 channel id, 3 title, 7 image URL. optString
     * gives an empty string when the image entry is missing. Type-specific fields follow: 4
     * channel title (genres for 4096), 5 description, 6 range info, 9 and 10 start and end times.
     * The first getter that fails skips all later setters, but the element is still returned with
     * what was set so far.
     */
    private SearchElement createSearchedElement(JSONArray searchResults)
    {
        SearchElement element = new SearchElement();

        try
        {
            element.setResultType(searchResults.getInt(0));
            element.setProgramId(searchResults.getString(1));
            element.setChannelId(searchResults.getString(2));
            element.setTitle(searchResults.getString(3));
            element.setImageUrl(searchResults.optString(7));

            // An unknown type keeps only the common fields.
            switch (element.getResultType())
            {
                case 1:
                    element.setRangeInfo(searchResults.getString(6));
                    element.setChannelTitle(searchResults.getString(4));
                    break;
                case 4:
                case 16384:
                    element.setStartTime(searchResults.getLong(9));
                    element.setEndTime(searchResults.getLong(10));
                    element.setRangeInfo(searchResults.getString(6));
                    element.setChannelTitle(searchResults.getString(4));
                    break;
                case 4096:
                    element.setVodId(searchResults.getString(2));
                    element.setTitle(searchResults.getString(3));
                    element.setDescriptio(searchResults.getString(5));
                    element.setGenres(searchResults.getString(4));
                    break;
                case 8192:
                    element.setChannelTitle(searchResults.getString(4));
                    break;
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return element;
    }

    public abstract void onResultsLoaded();

    /**
     * An element is kept when any bit of its type is also set in elementType. For example, with
     * mask 12288, type 8192 gives 8192 & 12288 = 8192 > 0 and is kept, while type 1 gives 0 and is
     * dropped.
     */
    protected List<SearchElement> getFilteredList(int elementType)
    {
        List<SearchElement> filteredList = new LinkedList<SearchElement>();
        for (SearchElement element : mSearchedElements)
        {
            if ((element.getResultType() & elementType) > 0)
                filteredList.add(element);
        }
        return filteredList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button finishes the activity, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
