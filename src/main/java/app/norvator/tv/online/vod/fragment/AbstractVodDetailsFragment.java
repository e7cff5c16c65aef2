/*
 * Shows the details page for one VOD movie and keeps it in step with several asynchronous
 * requests. The owner id, owner flag and vod id live in the fragment's arguments bundle, and every
 * request reads them from there. Each onResume registers two local broadcast receivers and asks
 * VodAqDataAccess for the movie, with the fragment itself as listener. onCompleted(Object) stores
 * the movie, loads the poster, builds the share intent and calls updateView, which fills the text
 * views and price and starts the recommendation and rental lookups. mRootView and the
 * related-movies fields are read but never assigned here, so they must be set before onCreateView
 * and before details arrive.
 */
package app.norvator.tv.online.vod.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.FavouriteManager;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.managers.RatingDataHelper;
import app.norvator.tv.online.ds.managers.SharingHelper;
import app.norvator.tv.online.ds.misc.TextViewHelper;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.models.VODMovieBase;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.providers.CatchupAqDataAccess;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.statistics.ShareDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.transactions.MovieUrlTransaction;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.fragments.SafeFragment;
import app.norvator.tv.online.misc.DevicesManagement;
import app.norvator.tv.online.playback.MediaUrl;
import app.norvator.tv.online.views.PriceLabel;
import app.norvator.tv.online.views.ThemedAlertDialog;
import app.norvator.tv.online.vod.VodUtils;
import app.norvator.tv.online.vod.adapters.smartphone.VodRelatedMoviesAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Common VOD movie details UI
 */
public abstract class AbstractVodDetailsFragment extends SafeFragment implements VodAQueryOnCompleteListener<VODMovie, String> {

  /**
   * View references that initDetailsViews looks up in mRootView; mPrice, mPricePosterOverlay and
   * mAvailable are null-checked in updateView, so a layout may omit them.
   */
  protected ImageView mBookmark;
  protected TextView mTitle;
  protected CookieNetworkImageView mThumbnail;
  protected TextView mRetal;
  protected TextView mDuration;
  protected TextView mYear;
  protected TextView mGenre;
  protected TextView mEpisode;
  /**
   * Current movie. onCompleted(Object) replaces it with the fetched details, and setVodID replaces
   * it with an empty VODMovie while a new id loads.
   */
  protected VODMovie mMovie;
  protected TextView mSubtitles;
  protected TextView mDescription;
  protected Button mBtnRent;
  protected View mLoadingBar;
  protected RatingBar mRating;
  protected View mRatingOverlay;
  protected TextView mPrice;
  protected PriceLabel mPricePosterOverlay;
  protected CookieNetworkImageView mOwner;
  protected TextView mTextChildProtection;
  protected View mRelatedLayout;
  protected ImageLoadHelper mImageLoadHelper;
  protected TextView mRelatedSectionTitle;
  protected TextView mAvailable;
  protected View mRootView;

  /**
   * Backing list of mRelatedListAdapter; the recommendation callback clears and refills this same
   * list, then notifies the adapter.
   */
  protected List<VODMovieBase> mRelatedMovies;
  protected String mOwnerName;
  protected VodRelatedMoviesAdapter mRelatedListAdapter;
  /**
   * The user's own rating on the star scale (the server value halved), used as the starting value
   * of the rating dialog.
   */
  protected float mMyRating;
  protected TextView mAirDate;

  /**
   * Keys into the arguments bundle; the getters and setters below read and write these entries.
   */
  private static final String ARG_OWNER_ID = "ownerId";
  private static final String ARG_OWNER_FLAG = "ownerFlag";
  private static final String ARG_VOD_ID = "vodId";

  private ShareActionProvider mShareActionProvider;
  private Intent mIntentToShare;
  private MenuItem mFavItem;
  /**
   * True once a loaded movie has both a title and a description. While true,
   * LoadingBroadcastReceiver keeps the progress bar hidden whatever the broadcast says. setVodID
   * and setOwnerId reset it.
   */
  private boolean mIsDetailsCompleted = false;
  private LoadingBroadcastReceiver mLoadingReceiver;

  /**
   * Replaces the whole arguments bundle; the getters and setters below call getArguments() without
   * a null check, so this must run first.
   */
  protected void setVodDetailsArguments(String ownerId, long ownerFlag, String vodId) {
    Bundle args = new Bundle();
    args.putString(ARG_OWNER_ID, ownerId);
    args.putLong(ARG_OWNER_FLAG, ownerFlag);
    args.putString(ARG_VOD_ID, vodId);
    setArguments(args);
  }

  protected String getOwnerId() {
    return getArguments().getString(ARG_OWNER_ID);
  }

  /**
   * Bundle.getLong returns 0 when the key is absent, which reads as a non-catch-up owner.
   */
  protected long getOwnerFlag() {
    return getArguments().getLong(ARG_OWNER_FLAG);
  }

  protected String getVodId() {
    return getArguments().getString(ARG_VOD_ID);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mImageLoadHelper = new ImageLoadHelper();
    initDetailsViews();
    mRatingOverlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openRatings(v);
      }
    });
    setHasOptionsMenu(true);
    mBtnRent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBtnRentClicked();
      }
    });
    mLoadingReceiver = new LoadingBroadcastReceiver();

    setEllipsizableTextView(mDescription);
    return mRootView;
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onResume() {
    // Receivers registered here are unregistered in onPause, so broadcasts are handled only while
    // the fragment is resumed. The details request runs on every resume, which refreshes the page
    // after returning to it.
    super.onResume();
    IntentFilter filter = new IntentFilter();
    filter.addAction("ro.orange.tvtest.networking");
    IntentFilter loadingFilter = new IntentFilter();
    loadingFilter.addAction("tr.ixvoza.app.networking.loading");
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoadingReceiver, loadingFilter);
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(favoritesChangedReceiver,
            new IntentFilter("favouritesChanged"));

    VodAqDataAccess.getMovieDetails(getActivity(), getOwnerId(), getVodId(), this);
  }

  @Override
  public void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoadingReceiver);
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favoritesChangedReceiver);
  }

  /**
   * Besides binding views, this starts the average-rating and favourite-ids requests. Child
   * protection starts hidden, and updateView shows it through setTextIfGone.
   */
  protected void initDetailsViews() {
    mThumbnail = (CookieNetworkImageView) mRootView.findViewById(R.id.imageThumbnail);
    mTitle = (TextView) mRootView.findViewById(R.id.textVodTitle);
    mYear = (TextView) mRootView.findViewById(R.id.textYear);
    mDuration = (TextView) mRootView.findViewById(R.id.textDuration);
    mGenre = (TextView) mRootView.findViewById(R.id.textGenre);
    mEpisode = (TextView) mRootView.findViewById(R.id.textEpisodeNumber);
    mRetal = (TextView) mRootView.findViewById(R.id.textRental);
    mSubtitles = (TextView) mRootView.findViewById(R.id.textSubtitles);
    mDescription = (TextView) mRootView.findViewById(R.id.textDescription);
    mPrice = (TextView) mRootView.findViewById(R.id.textPrice);
    mPricePosterOverlay = (PriceLabel) mRootView.findViewById(R.id.priceLayout);
    mBtnRent = (Button) mRootView.findViewById(R.id.btnRent);
    mLoadingBar = mRootView.findViewById(R.id.progressBar);
    mBookmark = (ImageView) mRootView.findViewById(R.id.imageBookmrk);
    mRating = (RatingBar) mRootView.findViewById(R.id.movie_rating);
    mRatingOverlay = mRootView.findViewById(R.id.rating_overlay);
    mOwner = (CookieNetworkImageView) mRootView.findViewById(R.id.imageOwner);
    mAvailable = (TextView) mRootView.findViewById(R.id.textAvailable);
    mTextChildProtection = (TextView) mRootView.findViewById(R.id.textChildProtection);
    mAirDate = (TextView) mRootView.findViewById(R.id.textAirDate);
    mTextChildProtection.setVisibility(View.GONE);
    getRating();
    updateFav();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (menu.findItem(R.id.menu_share) == null) {
      inflater.inflate(R.menu.menu_vod_details, menu);
    }
    if (UIHelper.isSmallTablet(getActivity())) {
      menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
      menu.findItem(R.id.menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }
    MenuItem item = menu.findItem(R.id.menu_share);

    mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
    ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {
      @Override
      public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
        // Reports the share with the chosen target's package name and the movie title.
        StatisticsManager.getInstance(getActivity()).publishEvent(
                new ShareDictionary(intent.getComponent().getPackageName(), mMovie.getTitle(), ""));
        return true;
      }
    };
    mShareActionProvider.setOnShareTargetSelectedListener(listener);
    // The share intent can arrive before or after the menu exists. It is applied here if it came
    // first, and in onCompleted if the provider already exists.
    if (mIntentToShare != null) {
      mShareActionProvider.setShareIntent(mIntentToShare);
    }

    // Kept for later icon updates in updateView, onPrepareOptionsMenu and mFavListener.
    mFavItem = menu.findItem(R.id.menu_fav);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The trailer entry is visible only when at least one trailer URL is known. The trailer
    // callback in onCompleted invalidates the menu so this check runs again.
    if (mMovie != null && mMovie.getTrailerUrl().size() > 0) {
      menu.findItem(R.id.menu_watch_trailer).setVisible(true);
    } else {
      menu.findItem(R.id.menu_watch_trailer).setVisible(false);
    }

    // On phones the favourite action is hidden; its icon is still updated below.
    if (!UIHelper.isTablet(getActivity())) {
      mFavItem.setVisible(false);
    }

    if (mMovie != null) {
      if (mMovie.isFav()) {
        mFavItem.setIcon(R.drawable.ic_action_favorite_on);
      } else {
        mFavItem.setIcon(R.drawable.ic_action_favorite_off);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Asks the server for the opposite of the current state; mFavListener sets the flag and icon
      // from the returned id list.
      case R.id.menu_fav:
        if (mMovie != null) {
          VodAqDataAccess.updateFavorites(getActivity(), mMovie.getId(), !mMovie.isFav(), mFavListener);
        }
        break;
      case R.id.menu_watch_trailer:
        VodUtils.onBtnTrailerClicked(mMovie, getActivity(), getOwnerFlag());
        break;
      case R.id.menu_watch_on_tv:
        // Converts the duration from minutes to milliseconds, e.g. 90 min gives 90*60*1000 =
        // 5,400,000.
        long fromPosition = mMovie.getDuration() * 60 * 1000L;
        boolean hasDeal = mMovie.getDeals().size() > 0;
        // Uses the name of the first deal as the deal id, or null when the movie has no deals.
        String insertedDealId = hasDeal ? mMovie.getDeals().get(0).getName() : null;
        DevicesManagement.WatchOnTvVOD(getActivity(), mMovie.getId(), insertedDealId, fromPosition, true, null);

        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }



  /**
   * Switches the fragment to another movie in place. The empty placeholder stops old data being
   * used, and the details fetch starts only while attached. Ratings are refetched only once the
   * views exist, because mRating is bound in initDetailsViews.
   */
  public void setVodID(String id) {
    getArguments().putString(ARG_VOD_ID, id);
    mMovie = new VODMovie();
    mIsDetailsCompleted = false;

    if (getActivity() != null) {
      VodAqDataAccess.getMovieDetails(getActivity(), getOwnerId(), id, this);
    }

    if (mRating != null) {
      getRating();
      getMyRating();
    }
  }

  /**
   * Only stores the id and clears the completion flag; the next setVodID or onResume fetch uses
   * it.
   */
  public void setOwnerId(String ownerId) {
    getArguments().putString(ARG_OWNER_ID, ownerId);
    mIsDetailsCompleted = false;
  }

  /**
   * Fills every detail view from mMovie and starts the recommendation and rental requests.
   * Catch-up worked example: flag 3 gives 3 & 2 = 2, so catch-up; flag 1 gives 0, so not catch-up.
   */
  protected void updateView() {
    // Owner flag bit 2 marks catch-up content
    mMovie.setIsCatchup((getOwnerFlag() & 2L) != 0);

    if (mMovie != null && mMovie.getDescription() != null && mMovie.getTitle() != null) {
      mIsDetailsCompleted = true;
    }

    Resources res = getResources();
    // A year or duration of 0 means unknown, and the matching view is hidden.
    if (mMovie.getYear() != 0) {
      mYear.setText("" + mMovie.getYear());
      mYear.setVisibility(View.VISIBLE);
    } else {
      mYear.setVisibility(View.GONE);
    }

    if (mMovie.getDuration() != 0) {
      mDuration.setText(String.format(res.getString(R.string.vod_details_minutes), mMovie.getDuration()));
      mDuration.setVisibility(View.VISIBLE);
    } else {
      mDuration.setVisibility(View.GONE);
    }

    // mGenre shows the season when there is one and the movie is not catch-up; otherwise it shows
    // the categories, and it is hidden when both are empty.
    if (mMovie.getSeasonNumber() != null && !mMovie.getSeasonNumber().isEmpty() && !mMovie.isCatchup()) {
      mGenre.setText(getString(R.string.season) + ": " + mMovie.getSeasonNumber());
      mGenre.setVisibility(View.VISIBLE);
    } else if (mMovie.getCategories() != null && !mMovie.getCategories().isEmpty()) {
      mGenre.setText(mMovie.getCategories());
      mGenre.setVisibility(View.VISIBLE);
    } else {
      mGenre.setVisibility(View.GONE);
    }

    // The episode line is hidden when the value is empty or "0", or for catch-up.
    if (mMovie.getEpisode() != null && !mMovie.getEpisode().isEmpty() && !mMovie.getEpisode().equals("0")
            && !mMovie.isCatchup()) {
      mEpisode.setText(getString(R.string.episode) + " " + mMovie.getEpisode());
      mEpisode.setVisibility(View.VISIBLE);
    } else {
      mEpisode.setVisibility(View.GONE);
    }

    if (mMovie.getRental() != 0) {
      mRetal.setText(String.format(res.getString(R.string.vod_details_rental_period), mMovie.getRental()));
      mRetal.setVisibility(View.VISIBLE);
    } else {
      mRetal.setVisibility(View.GONE);
    }

    // Defaults to the "no subtitles" text, so the line shows unless the movie supplies an empty
    // subtitles string.
    String subtitles = res.getString(R.string.vod_details_subtitles_no);
    if (mMovie.getSubtitlesString() != null) {
      subtitles = mMovie.getSubtitlesString();
    }
    if (subtitles != null && !subtitles.isEmpty()) {
      mSubtitles.setText(String.format(res.getString(R.string.vod_details_subtitles), subtitles));
      mSubtitles.setVisibility(View.VISIBLE);
    } else {
      mSubtitles.setVisibility(View.GONE);
    }

    if (mMovie.getDescription() != null && !mMovie.getDescription().isEmpty()) {
      // Shown collapsed (false); the click handler from setEllipsizableTextView toggles it.
      mDescription.setText(Utils.getEllipsizedText(getActivity(), mMovie.getDescription(), false));
      mDescription.setVisibility(View.VISIBLE);
    } else
      mDescription.setVisibility(View.GONE);

    if (mMovie.getAirDate() > 0) {
      // The pattern gives the day, the full month name in the default locale, and a four-digit
      // year.
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
      mAirDate.setText(dateFormat.format(mMovie.getAirDateFormatted()));
      mAirDate.setVisibility(View.VISIBLE);
    } else {
      mAirDate.setVisibility(View.GONE);
    }

    TextViewHelper.setTextIfGone(mTextChildProtection,
            getString(R.string.child_protection) + mMovie.getMinAge(), false);
    mBtnRent.setText(R.string.watch);

    // The price text shows only for movies that are neither free nor free in an offer. The poster
    // overlay gets both the current and the regular price.
    if (mPrice != null) {
      if (mMovie.isFree()) {
        mPrice.setVisibility(View.GONE);
      } else {
        if (!mMovie.isFreeInOffer()) {
          mPrice.setVisibility(View.VISIBLE);
          String p = VodUtils.getPriceString(getActivity(), mMovie.getPrice(), mMovie.isFree());
          mPrice.setText(p);
        } else {
          mPrice.setVisibility(View.GONE);
        }
      }
    }
    if (mPricePosterOverlay != null) {
      mPricePosterOverlay.setMoviePrice(mMovie.getPrice(), mMovie.getRegularPrice(), mMovie.isFree());
    }
    String id = mMovie.getId();
    // The related section stays hidden until recommendations arrive, and is shown only if the list
    // is non-empty.
    mRelatedLayout.setVisibility(View.GONE);
    VodAqDataAccess.getVodRecommendations(getActivity(), id, mMovie.getOwnerId(), new VodAQueryOnCompleteListener<VODMovieBase, String>() {
      @Override
      public void onCompleted(List<VODMovieBase> results) {
        // Any exception, such as a null results list, is printed and leaves the section hidden.
        try {
          mRelatedMovies.clear();
          for (int i = 0; i < results.size(); i++) {
            mRelatedMovies.add(results.get(i));
          }
          mRelatedListAdapter.notifyDataSetChanged();
          if (mRelatedLayout != null) {
            if (mRelatedMovies.size() == 0)
              mRelatedLayout.setVisibility(View.GONE);
            else
              mRelatedLayout.setVisibility(View.VISIBLE);
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // The other two callback forms are not used by this request.
      @Override
      public void onCompleted(List<VODMovieBase> results, List<String> cleanExtras) {

      }

      @Override
      public void onCompleted(Object results) {

      }
    });

    // The rental lookup runs only when the layout has an availability view.
    if (mAvailable != null) {
      lookupForRentalTime();
    }

    // The owner logo uses the same placeholder while loading and on error.
    int resId = ImageArtHelper.resIdOwner();
    int defaultResId = resId;
    int errorResId = resId;
    // mFavItem is null until the options menu is created; onPrepareOptionsMenu sets the icon later
    // in that case.
    if (mFavItem != null) {
      if (mMovie.isFav()) {
        mFavItem.setIcon(R.drawable.ic_action_favorite_on);
      } else {
        mFavItem.setIcon(R.drawable.ic_action_favorite_off);
      }
    } else {
      Log.i("AbstractVodDetailsFragm", "mFavItem is null");
    }

    mImageLoadHelper
            .image(mOwner)
            .url(Utils.getUrlToImageForOwner(getActivity(), getOwnerId(), false))
            .defaultResId(defaultResId)
            .errorResId(errorResId)
            .load(getActivity());
  }

  /**
   * Fetches all of the user's rentals and matches them by the id captured when the call starts.
   * The text comes from the matching rental entry, but whether it shows depends on
   * mMovie.getAvailableTill() being non-zero.
   */
  private void lookupForRentalTime() {
    final String id = mMovie.getId();
    VodAqDataAccess.getRentals(getActivity(), new VodAQueryOnCompleteListener<VODMovie, String>() {
      @Override
      public void onCompleted(List<VODMovie> results) {
        if (results != null) {
          for (VODMovie vodAqMovie : results) {
            if (vodAqMovie.getId().equals(id)) {
              String ava = vodAqMovie.getAvailableTillInHoursString(getString(R.string.hours_left));
              if (mMovie.getAvailableTill() != 0) {
                mAvailable.setText(ava);
                mAvailable.setVisibility(View.VISIBLE);
              } else {
                mAvailable.setVisibility(View.GONE);
              }
            }
          }
        }
      }

      @Override
      public void onCompleted(List<VODMovie> results, List<String> secondResults) {

      }

      @Override
      public void onCompleted(Object results) {

      }
    });
  }

  /**
   * Tapping the poster starts the same flow as the rent button.
   */
  public void onThumbnailClicked(View view) {
    onBtnRentClicked();
  }

  /**
   * Starts playback or rental from position 0.
   */
  public void onBtnRentClicked() {
    VodUtils.onBtnRentClicked(mMovie, getActivity(), getOwnerFlag(), 0L);
  }

  /**
   * Receives the owner's favourite ids after each lookup; the base class ignores them.
   */
  public void checkResultForFav(List<String> results) {
    // Hook for subclasses
  }

  /**
   * Called from initDetailsViews, from onCompleted and from each favouritesChanged broadcast; the
   * result goes only to checkResultForFav.
   */
  private void updateFav() {
    CatchupAqDataAccess.getFavoritesIds(getActivity(), getOwnerId(), new AQueryOnCompleteListener<String>() {
      @Override
      public void onCompleted(List<String> results) {
        checkResultForFav(results);
      }

      @Override
      public void onCompleted(Object results) {

      }
    });
  }

  /**
   * Marks the movie as favourite if the returned ids contain its id. It sets the icon on mFavItem,
   * which is assigned in onCreateOptionsMenu, before the menu_fav item that triggers this can be
   * selected.
   */
  private final VodAQueryOnCompleteListener<String, String> mFavListener = new VodAQueryOnCompleteListener<String, String>() {
    @Override
    public void onCompleted(List<String> results) {
      if (mMovie != null) {
        mMovie.setFav(results.contains(mMovie.getId()));
        if (mMovie.isFav()) {
          mFavItem.setIcon(R.drawable.ic_action_favorite_on);
        } else {
          mFavItem.setIcon(R.drawable.ic_action_favorite_off);
        }
      }
    }

    @Override
    public void onCompleted(Object results) {

    }

    @Override
    public void onCompleted(List<String> results, List<String> cleanExtras) {

    }
  };

  /**
   * Re-reads favourite ids whenever a favouritesChanged broadcast arrives while the fragment is
   * resumed.
   */
  private final BroadcastReceiver favoritesChangedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateFav();
    }
  };

  private void onFavClick() {

    // Requests the opposite of the current favourite state and passes the returned ids to
    // checkResultForFav.
    FavouriteManager.updateFavVod(getActivity(), !mMovie.isFav(), mMovie.getId(), mMovie.getTitle(), new VodAQueryOnCompleteListener<String, String>() {
      @Override
      public void onCompleted(List<String> results) {
        checkResultForFav(results);
      }

      @Override
      public void onCompleted(List<String> results, List<String> cleanExtras) {

      }

      @Override
      public void onCompleted(Object results) {

      }
    });


  }

  public void openRatings(View v) {
    // Does nothing without the RateVod permission. The dialog starts at mMyRating; OK submits the
    // chosen value, and Cancel discards it.
    if (PermissionManager.isAllowed(getActivity(), PermissionManager.Action.RateVod)) {
      LayoutInflater inflater = LayoutInflater.from(v.getContext());
      View content = inflater.inflate(R.layout.dialog_rating, null);
      final RatingBar ratings = (RatingBar) content.findViewById(R.id.movie_rating);
      ratings.setRating(mMyRating);
      ThemedAlertDialog d = new ThemedAlertDialog(getActivity());
      d.setView(content);
      d.setTitle(R.string.rating);
      d.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          setRatings(ratings.getRating());
          dialog.dismiss();
        }
      });
      d.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
      d.show();
    }

  }

  /**
   * Stores the stars and sends them doubled as an integer, e.g. 3.5 becomes 7. Fractions are
   * truncated, so 2.3 becomes (int) 4.6 = 4. On completion the average is fetched again.
   */
  private void setRatings(float rating) {
    mMyRating = rating;

    RatingDataHelper.rateMovie(getActivity(), mMovie.getId(), (int) (rating * 2), new RatingDataHelper.RatingOnCompleteListener() {
      @Override
      public void onCompleted(Integer results) {
        getRating();
      }
    });
  }

  protected void getRating() {
    // The bar stays hidden until the server value arrives. That value is halved for display, e.g.
    // 7 becomes 3.5 stars. The id comes from the arguments, so it follows setVodID.
    mRating.setVisibility(View.GONE);
    RatingDataHelper.getRating(getActivity(), getVodId(), new RatingDataHelper.RatingOnCompleteListener() {
      @Override
      public void onCompleted(Integer results) {
        mRating.setRating(results / 2f);
        mRating.setVisibility(View.VISIBLE);
      }
    });
  }

  private void getMyRating() {
    // Called only from setVodID; it halves the server value the same way, e.g. 8 becomes 4.0.
    RatingDataHelper.getMyMovieRate(getActivity(), getVodId(), new RatingDataHelper.RatingOnCompleteListener() {
      @Override
      public void onCompleted(Integer results) {
        mMyRating = results / 2f;
      }
    });
  }

  /**
   * On each tap, the text expands if it is shorter than the full description and collapses
   * otherwise. A collapsed description therefore opens on the first tap and closes on the next.
   */
  protected void setEllipsizableTextView(final TextView tv) {
    tv.setClickable(true);
    tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean expand = (tv.getText() != null) && (mMovie.getDescription() != null)
                && (tv.getText().length() < mMovie.getDescription().length());
        tv.setText(Utils.getEllipsizedText(getActivity(), mMovie.getDescription(), expand));
      }
    });
  }

  @Override
  public void onCompleted(Object results) {
    // The isAdded check keeps a late response from touching views or resources after the fragment
    // is detached. When the movie is null or the fragment is detached, only the trailer request
    // below still runs.
    mMovie = (VODMovie) results;
    if (mMovie != null && isAdded()) {

      // The poster loads only for a non-empty URL; tapping it calls onThumbnailClicked.
      if (mMovie.getPoster() != null && mMovie.getPoster().length() > 0) {
        final String url = mMovie.getPoster();
        int resId = ImageArtHelper.resIdMultimedia(false);
        int defaultResId = resId;
        int errorResId = resId;
        View.OnClickListener clicked = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onThumbnailClicked(v);
          }
        };
        mImageLoadHelper.image(mThumbnail).url(url)
            .defaultResId(defaultResId)
            .errorResId(errorResId)
            .clicked(clicked)
            .load(getActivity());
      }

      // Kept in mIntentToShare so a menu created later can still pick it up.
      mIntentToShare = SharingHelper.getVodShareIntent(mMovie.getTitle(), mMovie.getId(), getActivity());
      if (mShareActionProvider != null) {
        mShareActionProvider.setShareIntent(mIntentToShare);
      }
      // Owner flag bit 2 marks catch-up content
      mMovie.setIsCatchup((getOwnerFlag() & 2L) != 0);
      // Catch-up content changes the heading of the related section.
      if (mMovie.isCatchup()) {
        mRelatedSectionTitle.setText(R.string.related_catchup);
      }
      // updateView runs before updateFav, so the fields are filled before the favourite hook is
      // called.
      updateView();
      updateFav();
    }

    // Fetch the trailer url and show the trailer menu entry once it is known
    MovieUrlTransaction.getMovieOrTrailerUrl(getActivity(), getVodId(), true, null, false,
            new MovieUrlTransaction.CompletionListener() {
      @Override
      public void onCompleted(MediaUrl result) {
        // A URL is stored only while a movie is present. The menu is invalidated only while
        // attached, which makes onPrepareOptionsMenu show the trailer entry.
        if (result.mUrl != null && mMovie != null) {
          mMovie.addTrailerUrl(result.mUrl);
          if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
          }
        }
      }

      @Override
      public void onError(String error) {

      }
    });
  }

  /**
   * These list forms do nothing here; details are handled in onCompleted(Object).
   */
  @Override
  public void onCompleted(List<VODMovie> results) {

  }

  @Override
  public void onCompleted(List<VODMovie> results, List<String> cleanExtras) {

  }

  /**
   * Shows or hides the progress bar in response to loading broadcasts; it is registered only
   * between onResume and onPause.
   */
  private class LoadingBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      /**
       * Either Details are completed OR Progress bar not visible
       */
      if (mIsDetailsCompleted) {
        mLoadingBar.setVisibility(View.GONE);
      } else {
        // The extra defaults to false, so a broadcast without it hides the bar.
        boolean isLoading = intent.getBooleanExtra("loadingMode", false);
        if (isLoading) {
          mLoadingBar.setVisibility(View.VISIBLE);
        } else {
          mLoadingBar.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Only updates the stored flag. It affects the next catch-up check and the rent, trailer and
   * watch-on-TV calls, but it does not refetch or reset the completion flag.
   */
  public void setOwnerFlag(long mOwnerFlag) {
    getArguments().putLong(ARG_OWNER_FLAG, mOwnerFlag);
  }
}
