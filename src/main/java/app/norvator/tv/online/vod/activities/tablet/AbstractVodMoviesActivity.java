/*
 * Runs the tablet video-on-demand screen, which shows either an owner list or an owner's menu with
 * recommendations, a middle movie or season list and a details pane. Picking an owner stores its
 * id and flag and calls showOwners(false), which swaps the owner list for a menu fragment chosen
 * from the flag bits and a fresh recommendations fragment. showMoviesContent fills the middle
 * container and showMovieDetail fills the details container. onBackPressed steps back through
 * these panes according to which containers and fragments are visible. The movie id, owner id and
 * flag are saved with the instance state, and onCreate reads them back to reopen details or the
 * owner's menu.
 */
package app.norvator.tv.online.vod.activities.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.tablet.AbstractActivity;
import app.norvator.tv.online.ds.listeners.VodOwnerClickedListener;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.misc.TabsMenu;
import app.norvator.tv.online.vod.fragment.AbstractVodContent;
import app.norvator.tv.online.vod.fragment.AbstractVodDetailsFragment;
import app.norvator.tv.online.vod.fragment.AbstractVodMenu;
import app.norvator.tv.online.vod.fragment.VodGroupsFragment;
import app.norvator.tv.online.vod.fragment.VodOwnersFragment;
import app.norvator.tv.online.vod.fragment.VodSeasonFragment;
import app.norvator.tv.online.vod.fragment.VodSeriesFragment;
import app.norvator.tv.online.vod.fragment.tablet.VodCategoriesFragment;
import app.norvator.tv.online.vod.fragment.tablet.VodDetailsFragment;
import app.norvator.tv.online.vod.fragment.tablet.VodLandingPageContentFragment;
import app.norvator.tv.online.vod.fragment.tablet.VodMoviesFragment;

/**
 * The owners fragment reports a selection through onOwnerClicked, since onCreate registers this
 * activity as its listener.
 */
public class AbstractVodMoviesActivity extends AbstractActivity implements VodOwnerClickedListener {

    protected View mContainerRecommendations;
    protected View mContainerMenu;
    protected View mContainerOwners;
    protected View mContainerMovies;
    protected View mContainerDetails;
    protected String mMovieId;
    protected String mOwnerId;
    /**
     * Bit set for the current owner: bit 5 selects the groups menu and bit 4 the series menu.
     */
    protected long mOwnerFlag;

    public static final String OWNER_ID = "ownerId";
    public static final String OWNER_FLAG = "ownerFlag";
    public static final String VOD_ID = "vodId";
    public static final String SERIES_NAME = "seriesName";
    /**
     * Equals 32; a flag of 48 has both bits, and groups wins because showOwners tests it first.
     */
    protected final long hasGroupsFlag = (1 << 5);
    /**
     * Equals 16; a flag of 16 without bit 5 gives the series menu.
     */
    protected final long hasSeriesFlag = (1 << 4);

    protected AbstractVodMenu mMenuFragment;
    protected VodOwnersFragment mOwnersFragment;
    protected AbstractVodContent mMiddleFragment;
    protected AbstractVodDetailsFragment mMovieDetailFragment;
    protected VodLandingPageContentFragment mContentFragment;
    protected String mSeriesNameForMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // An empty bundle stands in for missing extras, so the lookups below need no null checks.
        if (extras == null) {
            extras = new Bundle();
        }

        // The content type decides which tab is selected
        if (extras.containsKey("contentType")) {


            // contentType 1 selects the Vod tab and any other value selects CatchupTv; with no
            // contentType the Vod tab is used, the same rule getTabName applies.
            if (extras.getLong("contentType") == 1L) {

                super.onCreate(savedInstanceState, TabsMenu.Vod);
            } else {
                super.onCreate(savedInstanceState, TabsMenu.CatchupTv);
            }
        } else {
            super.onCreate(savedInstanceState, TabsMenu.Vod);
        }


        // The layout must be set before the containers are looked up below.
        setContentView(R.layout.vod_landing_page_layout_t);

        mContainerRecommendations = findViewById(R.id.recommendation_container);
        mContainerMovies = findViewById(R.id.movies_container);
        mContainerDetails = findViewById(R.id.details_container);
        mContainerMenu = findViewById(R.id.menu_container);
        mContainerOwners = findViewById(R.id.owners_container);

        // A recreated activity gets its fragments back, so those are reused instead of added again.
        Object restoredOwners = getSupportFragmentManager().findFragmentById(R.id.owners_container);
        mOwnersFragment = restoredOwners instanceof VodOwnersFragment
                ? (VodOwnersFragment) restoredOwners : new VodOwnersFragment();
        // The listener is set on both restored and new fragments, because a restored fragment is
        // not linked to this new activity.
        mOwnersFragment.setVodOwnerClickedListener(this);
        Object restoredDetails = getSupportFragmentManager().findFragmentById(R.id.details_container);
        if (restoredDetails instanceof AbstractVodDetailsFragment) {
            mMovieDetailFragment = (AbstractVodDetailsFragment) restoredDetails;
        }
        Object restoredMiddle = getSupportFragmentManager().findFragmentById(R.id.movies_container);
        if (restoredMiddle instanceof AbstractVodContent) {
            mMiddleFragment = (AbstractVodContent) restoredMiddle;
        }


        // Adds the owners fragment if it is not attached yet and shows only the owners container.
        showOwners(true);

        String vodId = null;
        String ownerId = null;
        Bundle data = extras;
        // Saved state takes priority over the intent extras when the activity is recreated.
        if (savedInstanceState != null) {
            data = savedInstanceState;
        }
        vodId = data.getString(VOD_ID);
        ownerId = data.getString(OWNER_ID);
        // getLong yields 0 when the key is absent, which means no owner flag.
        mOwnerFlag = data.getLong(OWNER_FLAG);
        if (extras.containsKey("contentType")) {
            // Arguments are only set while the fragment is not yet attached.
            if (!mOwnersFragment.isAdded()) {
                mOwnersFragment.setArguments(extras);
            }
            // Falls back to the content type when no flag was saved or passed, so contentType 1
            // gives flag 1, which has neither bit and leads to the categories menu.
            if (mOwnerFlag == 0) {
                mOwnerFlag = extras.getLong("contentType");
            }
        }
        // Both ids reopen the details pane with the owner's menu. An owner id with a nonzero flag
        // reopens only the menu. Otherwise the owner list stays shown.
        if (vodId != null && ownerId != null) {
            showMovieDetail(vodId, true, ownerId);
        } else if (ownerId != null && mOwnerFlag != 0) {
            this.onOwnerClicked(ownerId, mOwnerFlag);
        }
        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("vod"));
    }


    @Override
    public void onBackPressed() {
        // A pane counts as visible only if its container is VISIBLE and its fragment is both
        // visible and added.
        boolean detailsVisible = false;
        boolean middleVisible = false;
        boolean ownersVisible = false;

        if (mMovieDetailFragment != null) {
            detailsVisible = mContainerDetails.getVisibility() == View.VISIBLE
                    && mMovieDetailFragment.isVisible()
                    && mMovieDetailFragment.isAdded();
        }
        if (!middleVisible && mMiddleFragment != null) {
            middleVisible = mContainerMovies.getVisibility() == View.VISIBLE
                    && mMiddleFragment.isVisible()
                    && mMiddleFragment.isAdded();
        }
        if (mOwnersFragment != null) {
            ownersVisible = mContainerOwners.getVisibility() == View.VISIBLE
                    && mOwnersFragment.isVisible()
                    && mOwnersFragment.isAdded();
        }

        // Details over a movie list: back only hides the details pane.
        if (detailsVisible && middleVisible) {

            mContainerDetails.setVisibility(View.GONE);
            mMovieDetailFragment.setMenuVisibility(false);

        } else if (middleVisible && !detailsVisible) {
            if (mContentFragment == null) {
                mContentFragment = new VodLandingPageContentFragment();
            }
            if (!mContentFragment.isAdded()) {
                mContentFragment.setOwnerId(mOwnerId);
                getSupportFragmentManager().beginTransaction().
                        add(R.id.recommendation_container, mContentFragment).commit();
            }
            mContainerRecommendations.setVisibility(View.VISIBLE);
            mContainerMovies.setVisibility(View.GONE);
            mContainerDetails.setVisibility(View.GONE);
            if (mMovieDetailFragment != null) {
                mMovieDetailFragment.setMenuVisibility(false);
            }
            mMenuFragment.clearMenuSelection();
        } else if (ownersVisible || middleVisible) {
            if (detailsVisible) {
                mMovieDetailFragment.setMenuVisibility(false);
            }
            super.onBackPressed();
        } else if ((mOwnerFlag & hasGroupsFlag) != 0 && !mMenuFragment.getClass().equals(VodGroupsFragment.class)) {
            ChangeMenu(getString(R.string.vod_category_groups));
        } else {
            if (detailsVisible) {
                mMovieDetailFragment.setMenuVisibility(false);
            }
            // Otherwise back returns to the owner list.
            showOwners(true);
        }

    }


    /**
     * Does nothing beyond storing the movie id when either id is null. The details fragment is
     * created once and then reused by updating its owner, id and flag.
     */
    public void showMovieDetail(String movieid, boolean showMovies, String ownerId) {
        mMovieId = movieid;
        if (movieid != null && ownerId != null) {
            // Details take the place of the recommendations pane.
            if (mContainerRecommendations.getVisibility() == View.VISIBLE) {
                mContainerRecommendations.setVisibility(View.GONE);
                mContainerDetails.setVisibility(View.VISIBLE);
            }
            if (mMovieDetailFragment == null) {
                mMovieDetailFragment = VodDetailsFragment.newInstance(ownerId, mOwnerFlag, movieid);
            }
            // The owner goes first: setVodID requests the details with the owner set then.
            mMovieDetailFragment.setOwnerId(ownerId);
            mMovieDetailFragment.setVodID(movieid);
            mMovieDetailFragment.setOwnerFlag(mOwnerFlag);
            // The menu visibility is set to true here and to false whenever back hides this pane.
            mMovieDetailFragment.setMenuVisibility(true);
            if (!mMovieDetailFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.details_container, mMovieDetailFragment)
                        .addToBackStack(null).commit();
            }
            if (mContainerDetails.getVisibility() == View.GONE) {
                mContainerDetails.setVisibility(View.VISIBLE);
            }
            if (showMovies) {
                // The owner id must be stored before showOwners(false), which picks and builds the
                // menu from it.
                mOwnerId = ownerId;
                showOwners(false);
                // The menu fragment used here is the one showOwners(false) just created.
                mMenuFragment.showMoviesSection(true);
                mMenuFragment.setLoadMovie(true);
            }
        }
    }


    /**
     * A series id takes priority over a feed id; with both null the old middle fragment is removed
     * and the container is shown empty.
     */
    public void showMoviesContent(String seriesId, String feedId, boolean isFeed, String orderType) {

        if (mContentFragment != null && mContentFragment.isAdded()) {
            // Removing recommendations goes on the back stack, while removing the old middle
            // fragment does not.
            getSupportFragmentManager().beginTransaction().remove(mContentFragment).addToBackStack(null).commit();
        }
        if (mMiddleFragment != null && mMiddleFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(mMiddleFragment).commit();
        }

        if (seriesId != null) {
            mMiddleFragment = new VodSeasonFragment();
            ((VodSeasonFragment) mMiddleFragment).setSeriesId(seriesId);

            getSupportFragmentManager().beginTransaction().
                    add(R.id.movies_container, mMiddleFragment).commit();
        } else if (feedId != null) {
            mMiddleFragment = new VodMoviesFragment();

            Bundle b = new Bundle();
            b.putString("feedId", feedId);
            b.putBoolean("isFeed", isFeed);
            // The movie list is tied to the owner chosen last.
            b.putString("ownerId", mOwnerId);
            b.putString("orderType", orderType);
            mMiddleFragment.setArguments(b);

            getSupportFragmentManager().beginTransaction().
                    add(R.id.movies_container, mMiddleFragment).commit();
        }

        mContainerMovies.setVisibility(View.VISIBLE);
        if (mContainerDetails.getVisibility() != View.GONE) {
            mContainerDetails.setVisibility(View.VISIBLE);
        }

        mContainerRecommendations.setVisibility(View.GONE);


    }

    /**
     * true shows only the owner list; false removes it and builds the owner's menu and
     * recommendations.
     */
    protected void showOwners(boolean showOwners) {
        if (showOwners) {
            if (!mOwnersFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.owners_container, mOwnersFragment)
                        .commit();
            }
            mContainerOwners.setVisibility(View.VISIBLE);
            mContainerRecommendations.setVisibility(View.GONE);
            mContainerMenu.setVisibility(View.GONE);
        } else {
            if (mOwnersFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(mOwnersFragment).commit();
            }


            // Groups menu for bit 5 or one named owner, series menu for bit 4 or another named
            // owner, categories otherwise; for example flag 16 with any other owner gives series.
            if ((mOwnerFlag & hasGroupsFlag) != 0 || "voyo".equals(mOwnerId)) {
                mMenuFragment = VodGroupsFragment.newInstance(mOwnerId, mOwnerFlag);
            } else if ((mOwnerFlag & hasSeriesFlag) != 0 || "antena".equals(mOwnerId)) {
                mMenuFragment = VodSeriesFragment.newInstance(mOwnerId, mOwnerFlag);
            } else {
                mMenuFragment = VodCategoriesFragment.newInstance(mOwnerId, mOwnerFlag);
            }
            // A new recommendations fragment is made on each call so it carries the current owner
            // id.
            mContentFragment = new VodLandingPageContentFragment();
            mContentFragment.setOwnerId(mOwnerId);
            // replace rather than add keeps repeated calls from stacking fragments in the same
            // container.
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, mMenuFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.recommendation_container, mContentFragment).commit();

            mContainerOwners.setVisibility(View.GONE);
            mContainerRecommendations.setVisibility(View.VISIBLE);
            mContainerMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOwnerClicked(String ownerId, long ownerFlag) {
        // Both values must be set before showOwners(false), which reads them to choose the menu.
        mOwnerId = ownerId;
        mOwnerFlag = ownerFlag;
        showOwners(false);
    }

    /**
     * The title is matched against localized strings. An unmatched title keeps the current menu
     * fragment.
     */
    public void ChangeMenu(String title) {
        if (title.equals(getString(R.string.vod_category_category))) {
            mMenuFragment = VodCategoriesFragment.newInstance(mOwnerId, mOwnerFlag);
        } else if (title.equals(getString(R.string.vod_category_series))) {
            mMenuFragment = VodSeriesFragment.newInstance(mOwnerId, mOwnerFlag);
        } else if (title.equals(getString(R.string.vod_category_groups))) {
            mMenuFragment = VodGroupsFragment.newInstance(mOwnerId, mOwnerFlag);
        }
        // The replace is committed even for an unmatched title, using the current menu fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, mMenuFragment).commit();
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public long getOwnerFlag() {
        return mOwnerFlag;
    }

    /**
     * Uses the same three-part visibility test as onBackPressed.
     */
    public boolean isOwnersVisible() {
        return mOwnersFragment != null && mContainerOwners.getVisibility() == View.VISIBLE
                && mOwnersFragment.isVisible()
                && mOwnersFragment.isAdded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These are the three keys onCreate reads back; a null movie id just skips reopening
        // details.
        outState.putString(VOD_ID, mMovieId);
        outState.putString(OWNER_ID, mOwnerId);
        outState.putLong(OWNER_FLAG, mOwnerFlag);
        super.onSaveInstanceState(outState);
    }


    /**
     * Changing the flag does not rebuild the menu; it is used from the next showOwners, ChangeMenu
     * or showMovieDetail call.
     */
    public void setOwnerFlag(long ownerFlag) {
        mOwnerFlag = ownerFlag;

    }

    /**
     * Only stored here and returned by the getter below.
     */
    public void setSeriesNameForMenu(String seriesName) {
        mSeriesNameForMenu = seriesName;
    }

    public String getSeriesNameForMenu() {
        return mSeriesNameForMenu;
    }

    /**
     * Returns the tab's ordinal by the same content type rule onCreate applies, with missing
     * extras meaning Vod.
     */
    @Override
    public int getTabName() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("contentType")) {
            if (extras.getLong("contentType") == 1L) {

                return TabsMenu.Vod.ordinal();
            } else {
                return TabsMenu.CatchupTv.ordinal();
            }
        } else {
            return TabsMenu.Vod.ordinal();
        }

    }
}
