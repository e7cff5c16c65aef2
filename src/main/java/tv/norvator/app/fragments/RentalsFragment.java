/*
 * Shows rental VOD content in a ViewPager fed by two cursor loaders, and starts a background
 * refresh of rentals each time the fragment resumes. onCreateView builds the pager and
 * RentalsAdapter and then starts both loaders, whose cursors reach the adapter through
 * swapVodCursor and swapOrangeCursor. onResume hands a task to mTaskManager that calls
 * VodDataHelper.startDownloadRentalMovies, and the rentals cursor gets a notification URI so that
 * changes to that URI can make its loader reload. Item clicks come back through onClick, which
 * opens a landing page on tablets or a details screen on phones. mTaskManager is created in
 * onCreate and disposed in onDetach.
 */
package tv.norvator.app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.TabPageIndicator;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.VodDetailsActivity;
import tv.norvator.app.activities.tablet.VodLandingPageActivity;
import tv.norvator.app.adapters.RentalsAdapter;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.listeners.RentalsVodClickListener;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.vod.VodDataHelper;

public class RentalsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, RentalsVodClickListener {

    
    /**
     * Both IDs are registered on the activity's LoaderManager rather than the fragment's, so they
     * must not clash with loader IDs used elsewhere in the same activity.
     */
    private final int LOADER_VOD_ID = 551;

    private final int LOADER_DEFAULT_ID = 550;
    
    private View mRoot;
    protected SafeAsyncTaskManager<Void> mTaskManager;

    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    private RentalsAdapter mAdapter;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // A manager is built only when none is set yet, so one already on this instance is reused.
        if(mTaskManager == null) {
            mTaskManager = new SafeAsyncTaskManager<Void>(getClass());
        }
    }
    
    @Override
    public void onDetach() {
        // This needs onCreate to have assigned mTaskManager first; disposing here ends the
        // manager's hold on tasks started from onResume once the fragment leaves its activity.
        mTaskManager.dispose(true);
        super.onDetach();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.view_pager_fragment, container, false);
        mViewPager = (ViewPager) mRoot.findViewById(R.id.viewPager);
        mIndicator = (TabPageIndicator) mRoot.findViewById(R.id.indicator);
        
        mAdapter = new RentalsAdapter(getSherlockActivity(), this);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        // The indicator is still bound to the pager but kept hidden, so no tabs are shown.
        mIndicator.setVisibility(View.GONE);
        
        // initLoader reuses a loader that already exists under the same ID on the activity and
        // passes on its last result instead of building a new one.
        getSherlockActivity().getSupportLoaderManager().initLoader(LOADER_VOD_ID, null, this);
        getSherlockActivity().getSupportLoaderManager().initLoader(LOADER_DEFAULT_ID, null, this);
        return mRoot;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        getRentalMovies();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        
        switch (id) {
        case LOADER_VOD_ID:
            // The rentals loader queries the provider's rentals URI with no projection, selection
            // or sort order.
            loader = new CursorLoader(getSherlockActivity(), VodContentProvider.CONTENT_VOD_RENTALS_URI, null, null, null, null);
            break;
            
        case LOADER_DEFAULT_ID:
            loader = new CursorLoader(getSherlockActivity(), Uri.parse(""), null, null, null, null);
            break;
        }
        
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        
        switch (loader.getId()) {
        case LOADER_VOD_ID:
            // The cursor may be null and the fragment may already be detached; the adapter gets
            // the cursor even when no notification URI could be set.
            if ((cursor != null) && (getSherlockActivity() != null)) {
                cursor.setNotificationUri(getSherlockActivity().getContentResolver(), VodContentProvider.CONTENT_VOD_RENTALS_URI);
            }
            mAdapter.swapVodCursor(cursor);
            break;
            
        case LOADER_DEFAULT_ID:
            mAdapter.swapOrangeCursor(cursor);
            break;
        }
        
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing.
    }
    
    /**
     * The task returns nothing, and new rental data reaches the pager only through the loaders,
     * never through this task's result.
     */
    private void getRentalMovies() {
        SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void> task = new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void>(getClass()) {

            @Override
            protected void onSafePreExecute() {
                // do nothing.
            }

            @Override
            protected Void doSafeInBackground(Void... params) {
                VodDataHelper.startDownloadRentalMovies(getSherlockActivity());
                return null;
            }

            @Override
            protected void onSafePostExecute(Void result) {
                // do nothing.
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {
                // do nothing.
            }
            
        };
        // An empty Void array is passed because the background step takes no parameters.
        mTaskManager.execute(task, new Void[0]);
    }

    @Override
    public void onClick(String vodId) {
        if (SystemHelper.isTablet(getSherlockActivity())) {
            Intent intent = new Intent(getSherlockActivity(), VodLandingPageActivity.class);
            // NEW_TASK with CLEAR_TASK makes the landing page the root of a fresh task; finish()
            // then ends this activity as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("vodId", vodId);
            startActivity(intent);
            getSherlockActivity().finish();
        } else {
            // On phones the details screen is pushed on top, so this screen stays in the back
            // stack; its extra key comes from VodDetailsActivity.VOD_ID, not from the literal used
            // for tablets.
            Intent i = new Intent(getSherlockActivity(), VodDetailsActivity.class);
            i.putExtra(VodDetailsActivity.VOD_ID, vodId);
            startActivity(i);
        }
    }

}
