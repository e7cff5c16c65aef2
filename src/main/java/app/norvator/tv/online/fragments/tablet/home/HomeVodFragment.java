/*
 * Builds a video-on-demand home section with a row of three newest titles and a row of three
 * recommended titles, each with an overflow menu that toggles favourites. onCreateView wraps the
 * tile layouts in MovieHolder objects and requests the owner list. The fragment's own onCompleted
 * then builds a comma-separated owner filter and issues the recommendation and newest requests,
 * both answered by aqContentLisntener. Each answer fills its row and increments mBothDone. After
 * both have arrived, getFavorites fetches the favourites, and deselectAllFav/setFav mark the
 * matching holders. The popup menu reads and flips those marks through FavouriteManager.
 */
package app.norvator.tv.online.fragments.tablet.home;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.FavouriteManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.listeners.HomeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeVodFragment extends Fragment implements AQueryOnCompleteListener<Owner> {

    private View mRoot;


    /**
     * Latest results from the two-list callback; the first three entries populate mNewestViews.
     */
    private List<VODMovie> mNewestContentList;

    /**
     * Latest results from the single-list callback; the first three entries populate mMostWatched.
     */
    private List<VODMovie> mRecContentList;

    /**
     * Every owner received; it is used later to look up each displayed movie's owner flag by id.
     */
    private List<Owner> mOwnersList;
    /**
     * Ids of the selected owners joined with commas; the same filter is sent to the
     * recommendation, newest and favourites requests.
     */
    private String mOwnersParam;


    private final int NUM_MOVIES = 3;

    /**
     * Number of items asked from each content request; it is raised to 7 on tablets, even though
     * each row shows only three.
     */
    private int NUM_RECOM = 5;

    /**
     * Counts content answers received; getFavorites does nothing until it reaches 2.
     */
    private int mBothDone;


    protected ImageLoadHelper mImageLoadHelper;

    private MovieHolder[] mNewestViews;

    private MovieHolder[] mMostWatched;

    /**
     * Both rows in a single list, so menu handlers can find the holder whose overflow icon was
     * tapped.
     */
    ArrayList<MovieHolder> allMovieHolder;


    /**
     * Called back after a favourite toggle. It clears every mark and then marks the ids returned,
     * so a null result leaves all six tiles unmarked.
     */
    VodAQueryOnCompleteListener<String, String> aqFavLisntener = new VodAQueryOnCompleteListener<String, String>() {


        @Override
        public void onCompleted(List<String> results) {
            deselectAllFav();
            if (results != null) {


                for (String id : results) {
                    setFav(id, true);
                }
            }

        }

        @Override
        public void onCompleted(List<String> results, List<String> results2) {

        }

        @Override
        public void onCompleted(Object results) {
            deselectAllFav();
            if (results != null) {

                // The Object overload assumes the payload is a list of movie id strings.
                List<String> list = (List<String>) results;
                for (String id : list) {
                    setFav(id, true);
                }

            }
        }
    };

    /**
     * Shared by both content requests: the single-list overload fills the recommended row, and the
     * two-list overload fills the newest row.
     */
    VodAQueryOnCompleteListener<VODMovie, String> aqContentLisntener = new VodAQueryOnCompleteListener<VODMovie, String>() {

        @Override
        public void onCompleted(List<VODMovie> results) {
            if (results != null) {


                mRecContentList.clear();
                mRecContentList.addAll(results);
                updateRecommendations(); // for settings item from recommendations list
                // Favourites must wait for both rows, because setFav matches against mMovieId
                // values that only updateRecommendations and updateNewestView set.
                mBothDone++;
                getFavorites();  // I have to wait till recommeded list is set and newest list is set
            }

        }


        @Override
        public void onCompleted(List<VODMovie> results, List<String> results2) {

            if (results != null) {


                mNewestContentList.clear();
                mNewestContentList.addAll(results);
                updateNewestView();// for setting top three items from mNewestlist
                mBothDone++;
                getFavorites();
            }
        }

        @Override
        public void onCompleted(Object results) {

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.home_fragment_vod, container, false);


        mImageLoadHelper = new ImageLoadHelper();
        mNewestContentList = new ArrayList<>();
        mRecContentList = new ArrayList<>();
        mOwnersList = new ArrayList<>();

        // first part
        mNewestViews = new MovieHolder[3];
        mNewestViews[0] = new MovieHolder(mRoot.findViewById(R.id.home_vod_11));
        mNewestViews[1] = new MovieHolder(mRoot.findViewById(R.id.home_vod_22));
        mNewestViews[2] = new MovieHolder(mRoot.findViewById(R.id.home_vod_33));

        mMostWatched = new MovieHolder[]{
                new MovieHolder(mRoot.findViewById(R.id.home_vod_mostwatched_11)),
                new MovieHolder(mRoot.findViewById(R.id.home_vod_mostwatched_22)),
                new MovieHolder(mRoot.findViewById(R.id.home_vod_mostwatched_33))
        };


        // Newest holders come first, then the recommended ones, six entries in total.
        int allLength = mNewestViews.length + mMostWatched.length; // to copy all views to ArrayList
        allMovieHolder = new ArrayList<>(allLength);
        allMovieHolder.addAll(Arrays.asList(mNewestViews));
        allMovieHolder.addAll(Arrays.asList(mMostWatched));

        /// get ownerslist
        VodAqDataAccess.getOwners(getActivity(),this);




        return mRoot;
    }

    private void updateRecommendations() {


        // the fragment may be detached while the data loads
        final FragmentActivity activity = getActivity();
        // The owner and content requests complete asynchronously, so the fragment may no longer be
        // attached when results arrive.
        if (isAdded() && activity != null) {


            // to set bottom 3

            for (int i = 0; i < mRecContentList.size() && i < 3; i++) {

                // Copies the item's fields into the holder so that the click and menu handlers
                // read the current values when they fire.
                mMostWatched[i].mTitle = mRecContentList.get(i).getTitle();
                mMostWatched[i].mImageUrl = mRecContentList.get(i).getPoster();
                mMostWatched[i].mMovieTitleView.setText(mMostWatched[i].mTitle);   // set title
                mMostWatched[i].mMovieDesc.setText(mRecContentList.get(i).getDescription()); // set desc
                mMostWatched[i].mMovieId = mRecContentList.get(i).getId();  // id
                mMostWatched[i].mOwnerId = mRecContentList.get(i).getOwnerId();
                //  most watched does  not have duration

                int resId = ImageArtHelper.resIdMultimedia(false);
                int defaultResId, errorResId;
                defaultResId = errorResId = resId;
                mImageLoadHelper.image(mMostWatched[i].mMovieImageView)
                        .url(mMostWatched[i].mImageUrl)
                        .defaultResId(defaultResId)
                        .errorResId(errorResId)
                        .load(activity);


                // Looks up the owner by id; if several owners share the id, the flag of the last
                // one wins, and with no match the previous flag stays.
                for (Owner owner : mOwnersList) {
                    if (owner.getId().equals(mMostWatched[i].mOwnerId)) {
                        mMostWatched[i].mOwnerFlag = owner.getFlag();
                    }
                }

                // The listener searches mMostWatched for the tapped root instead of capturing i,
                // then hands that holder's id, owner id and flag to the activity if it implements
                // HomeListener.
                mMostWatched[i].mRootView.setOnClickListener(new View.OnClickListener() { // for setting onclick listerner and notify home listener about that

                    @Override
                    public void onClick(View v) {

                        if (activity instanceof HomeListener) {
                            for (MovieHolder holder : mMostWatched) {
                                if (holder.mRootView.equals(v)) {
                                    HomeListener listener = (HomeListener) activity;
                                    listener.onVodClick(holder.mMovieId, holder.mOwnerId, holder.mOwnerFlag);
                                    break;
                                }
                            }
                        }
                    }
                });


                initPopupMenu(mMostWatched[i].mMovieMenu);
            }

        }


    }


    /**
     * Handles the owner list and starts both content requests; mBothDone is reset here so the
     * favourites step waits for this new pair.
     */
    @Override
    public void onCompleted(List<Owner> results) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {

            mOwnersParam = "";
            mBothDone = 0;
            int counter = 0;
            // Appends to the list rather than replacing it, so a repeated answer adds its owners
            // alongside the earlier ones.
            mOwnersList.addAll(results); // need owners for other querries


            for (Owner owner : results) {
                // Keeps owners with bit 1 set and bit 4 clear. With owners a (flag 1), b (flag 5)
                // and c (flag 3), b is skipped and the filter becomes "a,c".
                if ((owner.getFlag() & 1L) != 0L) {
                    if ((owner.getFlag() & 4L) != 0L) {
                        continue;
                    }
                    // The counter puts commas only between ids, so there is no leading or trailing
                    // comma; with no qualifying owner the filter stays an empty string.
                    if (counter > 0) {
                        mOwnersParam += ",";
                    }
                    mOwnersParam += owner.getId();
                    counter++;
                }
            }


            if (UIHelper.isTablet(activity)) {
                NUM_RECOM = 7;
            }
            // Both requests start together and may return in either order; mBothDone makes the
            // favourites step independent of that order.
            VodAqDataAccess.getRecommend(getActivity(), mOwnersParam, NUM_RECOM, aqContentLisntener);
            VodAqDataAccess.getNewest(getActivity(), mOwnersParam, NUM_RECOM, aqContentLisntener);
        }
    }

    @Override
    public void onCompleted(Object results) {

    }


    private void getFavorites() {
        // The first content answer raises the count to 1 and returns here without a request; the
        // second triggers a single favourites fetch.
        if (mBothDone >= 2) {

            // marks the displayed views whose movies are favourites
            VodAqDataAccess.getFavoritesList(getActivity(), mOwnersParam, new VodAQueryOnCompleteListener<VODMovie, String>() {
                @Override
                public void onCompleted(List<VODMovie> results) {
                    // Works like aqFavLisntener, except that the results are movie objects and
                    // their ids are matched.
                    deselectAllFav();
                    if (results != null) {

                        for (VODMovie vodAqMovie : results) {
                            setFav(vodAqMovie.getId(), true);
                        }
                    }
                }

                @Override
                public void onCompleted(List<VODMovie> results, List<String> results2) {


                }


                @Override
                public void onCompleted(Object results) {

                }
            });
        }


    }

    /**
     * Clears the favourite mark on all six holders; it relies on both arrays holding exactly three
     * entries.
     */
    private void deselectAllFav() {
        for (int i = 0; i < 3; i++) {
            mNewestViews[i].isFav = false;
        }

        for (int i = 0; i < 3; i++) {
            mMostWatched[i].isFav = false;
        }
    }


    /**
     * Marks the first holder in each row whose movie id equals vodId. A movie shown in both rows
     * is marked in both, but a second copy within one row is not. A null vodId changes nothing.
     */
    private void setFav(String vodId, boolean isFav) {

        if (vodId != null) {
            for (int i = 0; i < 3; i++) {
                if (mNewestViews[i] != null && vodId.equals(mNewestViews[i].mMovieId)) {
                    mNewestViews[i].isFav = isFav;
                    break;
                }
            }

            for (int j = 0; j < 3; j++) {
                if (mMostWatched[j] != null && vodId.equals(mMostWatched[j].mMovieId)) {
                    mMostWatched[j].isFav = isFav;
                    break;
                }
            }
        }

    }

    /**
     * Same filling steps as updateRecommendations, applied to the newest row from
     * mNewestContentList.
     */
    public void updateNewestView() {

        // the fragment may be detached while the data loads
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {


            // to set top 3

            for (int i = 0; i < mNewestContentList.size() && i < 3; i++) {

                mNewestViews[i].mTitle = mNewestContentList.get(i).getTitle();
                mNewestViews[i].mMovieTitleView.setText(mNewestViews[i].mTitle);    // set title
                mNewestViews[i].mMovieDesc.setText(mNewestContentList.get(i).getDescription()); // set desc
                mNewestViews[i].mMovieId = mNewestContentList.get(i).getId();  // id
                mNewestViews[i].mOwnerId = mNewestContentList.get(i).getOwnerId();
                mNewestViews[i].mImageUrl = mNewestContentList.get(i).getPoster();
                mNewestViews[i].mMovieTitleView.setText(mNewestViews[i].mTitle);

                int resId = ImageArtHelper.resIdMultimedia(false);
                int defaultResId = resId;
                int errorResId = resId;
                mImageLoadHelper.image(mNewestViews[i].mMovieImageView)
                        .url(mNewestViews[i].mImageUrl)
                        .defaultResId(defaultResId)
                        .errorResId(errorResId)
                        .load(activity);


                for (Owner owner : mOwnersList) {
                    if (owner.getId().equals(mNewestViews[i].mOwnerId)) {
                        mNewestViews[i].mOwnerFlag = owner.getFlag();
                    }
                }

                // As in the recommended row, the tapped view is matched against the holders, so
                // the handler always reports that slot's current movie.
                mNewestViews[i].mRootView.setOnClickListener(new View.OnClickListener() { // for setting onclick listerner and notify home listener about that

                    @Override
                    public void onClick(View v) {

                        if (activity instanceof HomeListener) {
                            for (MovieHolder holeder : mNewestViews) {
                                if (holeder.mRootView.equals(v)) {
                                    HomeListener listener = (HomeListener) activity;
                                    listener.onVodClick(holeder.mMovieId, holeder.mOwnerId, holeder.mOwnerFlag);
                                    break;
                                }
                            }
                        }
                    }
                });

                initPopupMenu(mNewestViews[i].mMovieMenu);
            }

        }
    }

    /**
     * Attaches a handler to an overflow icon that builds a themed popup from landing_menu_vod on
     * every tap.
     */
    private void initPopupMenu(ImageView mMovieMenu) {


        final FragmentActivity activity = getActivity();
        // the fragment may be detached while the data loads
        if (isAdded() && activity != null) {
            mMovieMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {


                    // The theme wrapper applies CustomPopupMenu styling to the popup without
                    // changing the activity's theme.
                    Context wrapper = new ContextThemeWrapper(activity, R.style.CustomPopupMenu);
                    PopupMenu popup = new PopupMenu(wrapper,v);
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {


                            // Only the favourite item is handled; any other item returns false so
                            // the default menu handling runs.
                            switch (item.getItemId()) {
                                case R.id.menu_fav: {
                                    for (MovieHolder holeder : allMovieHolder){
                                        if (holeder.mMovieMenu.equals(v)) {
                                            // Sends the opposite of the holder's current mark, so
                                            // a marked movie is removed and an unmarked one is
                                            // added; aqFavLisntener then refreshes every mark.
                                            FavouriteManager.updateFavVod(activity, !holeder.isFav, holeder.mMovieId, holeder.mTitle, aqFavLisntener);


                                        }
                                    }

                                    return true;
                                }
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.inflate(R.menu.landing_menu_vod);
                    // Must run after inflate, because it looks up menu_fav in the menu just built.
                    setVisibility(popup.getMenu(), v); //popupMenu and view
                    popup.show();
                }
            });
        }

    }


    /**
     * Relabels the favourite item as a remove action when the tapped holder is marked; otherwise
     * the inflated label stays.
     */
    private void setVisibility(Menu menu, View v) {
        for (MovieHolder holeder : allMovieHolder) {
            if (holeder.mMovieMenu.equals(v)) {
                if (holeder.isFav) {
                    menu.findItem(R.id.menu_fav).setTitle(v.getContext().getString(R.string.menu_fav_remove));
                }
            }
        }
    }
}
