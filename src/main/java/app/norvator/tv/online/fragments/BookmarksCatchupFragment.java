/*
 * Shows catch-up bookmarks in a view pager whose tab indicator is hidden, reloading them on each
 * resume with the fragment itself as listener. The list callback replaces the contents of
 * mCatchupsModel, the list the adapter was built with, and refreshAll makes the adapter rebuild. A
 * long press stores the movie and starts an action mode whose menu_fav item sends a favourites
 * update for it; the answer lists the ids still bookmarked, and any movie not among them is
 * dropped locally. A tap opens a details screen on phones and a landing page on tablets.
 */
package app.norvator.tv.online.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.BookmarksCatchupAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.CatchupAqDataAccess;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.listeners.BookmarksClickListener;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.tablet.CatchupLandingPageActivity;

import com.viewpagerindicator.androidx.TabPageIndicator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookmarksCatchupFragment extends Fragment implements AQueryOnCompleteListener<VODMovie>,
        BookmarksClickListener {
    /**
     * Created in onActivityCreated and passed to the adapter, so it is changed in place, and
     * refreshAll is called after each change.
     */
    private List<VODMovie> mCatchupsModel;

    private BookmarksCatchupAdapter mAdapter;
    private View mRoot;
    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private VODMovie mSelectedMovie;
    private ActionMode mActionMode;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.view_pager_fragment_online, container, false);
        mViewPager = (ViewPager) mRoot.findViewById(R.id.viewPager);
        mIndicator = (TabPageIndicator) mRoot.findViewById(R.id.indicator);
        mIndicator.setVisibility(View.GONE);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The model and adapter must exist before onResume starts the load, since onCompleted
        // writes into this list and refreshes the adapter.
        mCatchupsModel = new LinkedList<VODMovie>();
        mAdapter = new BookmarksCatchupAdapter(getActivity(), mCatchupsModel, this);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCompleted(Object results) {
    }

    @Override
    public void onCompleted(List<VODMovie> results) {
        mCatchupsModel.clear();
        mCatchupsModel.addAll(results);
        refreshAll();
    }

    /**
     * Called after every change to mCatchupsModel; refreshList runs before the adapter is
     * notified.
     */
    public void refreshAll() {
        mAdapter.refreshList();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The request is made on every resume, before super.onResume, and its result replaces the
        // whole list.
        CatchupAqDataAccess.getFavoritesDetails(getActivity(), this, true);

        super.onResume();
    }

    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_fav_channels, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_fav:
                    updateFav();

                    mode.finish();
                    break;
            }
            // Every item is reported as handled, including ids other than menu_fav.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };

    /**
     * Needs mSelectedMovie from the last long press; without the SetVodBookmark permission nothing
     * is sent, though the action mode still closes.
     */
    private void updateFav() {
        if (PermissionManager.isAllowed(getActivity(), PermissionManager.Action.SetVodBookmark)) {
            VodAqDataAccess.updateFavorites(getActivity(),
                    mSelectedMovie.getId(), false, mAqFavListner);

        }
    }

    VodAQueryOnCompleteListener<String, String> mAqFavListner = new VodAQueryOnCompleteListener<String, String>() {

        @Override
        public void onCompleted(List<String> results) {
            // results holds the ids still bookmarked, and any model movie whose id is absent is
            // removed; with model ids A, B, C and answer [A, C], B is removed. A null answer
            // changes nothing.
            if (results != null && mCatchupsModel != null) {
                ArrayList<VODMovie> toRemove = new ArrayList<>();
                for (VODMovie m : mCatchupsModel) {
                    boolean isStillFav = false;
                    for (String id : results) {
                        if (m.getId().equals(id)) {
                            isStillFav = true;
                        }
                    }
                    if (!isStillFav)
                        toRemove.add(m);
                }
                mCatchupsModel.removeAll(toRemove);
                refreshAll();
            }
        }

        @Override
        public void onCompleted(Object results) {
        }

        @Override
        public void onCompleted(List<String> results, List<String> otherResults) {
        }

    };

    @Override
    public void onBookmarkClick(VODMovie movie) {

        // On tablets the catch-up landing page opens and this activity is finished; on phones the
        // details screen opens on top. Both pass the id, the owner id and content type 2 as a
        // long.
        if (UIHelper.isTablet(getActivity())) { // tablet
            Intent i = new Intent(getActivity(), CatchupLandingPageActivity.class);
            i.putExtra("vodId", movie.getId());
            i.putExtra("ownerId", movie.getOwnerId());
            i.putExtra("contentType", 2L);
            startActivity(i);
            getActivity().finish();
        } else {
            Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
            i.putExtra(VodDetailsActivity2.VOD_ID, movie.getId());
            i.putExtra(VodDetailsActivity2.OWNER_ID, movie.getOwnerId());
            i.putExtra("contentType", 2L);
            startActivity(i);
        }

    }

    /**
     * Removes one movie by id, using the position of the last match when ids repeat; an id not in
     * the model changes nothing and skips the refresh.
     */
    protected void removieMovieFromModel(String mSelectedBookmarkId2) {
        int pos = -1;
        for (VODMovie movie : mCatchupsModel) {
            if (movie.getId().contentEquals(mSelectedBookmarkId2))
                pos = mCatchupsModel.indexOf(movie);
        }
        if (pos != -1) {
            mCatchupsModel.remove(pos);
            refreshAll();

        }
    }

    @Override
    public void onLongBookmarkClick(VODMovie movie) {
        // The movie is stored before the action mode starts because the menu action reads it.
        mSelectedMovie = movie;
        getActivity().invalidateOptionsMenu();
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
    }
}
