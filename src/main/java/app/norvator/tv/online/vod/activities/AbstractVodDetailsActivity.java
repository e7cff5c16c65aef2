/*
 * Shows a movie's details screen: a subclass binds views through initDetailsViews, then setVodID
 * requests the details, and onCompleted(Object) stores the result in mMovie and passes it on to
 * updateView, the favourites lookup and a trailer URL request. updateView fills the text fields
 * and starts further asynchronous requests for related movies and rental time. Each callback
 * writes into the shared mMovie and view fields. Ratings, favourites and sharing each run through
 * their own request-and-callback pairs, which read mVodID or mMovie when the response arrives.
 * Tapping a related poster calls setOwnerId and then setVodID, so the same screen is reused for
 * the new movie.
 */
package app.norvator.tv.online.vod.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.chromecast.ChromecastManager;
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
import app.norvator.tv.online.playback.MediaUrl;
import app.norvator.tv.online.views.ExScrollView;
import app.norvator.tv.online.views.PriceLabel;
import app.norvator.tv.online.views.ThemedAlertDialog;
import app.norvator.tv.online.vod.VodUtils;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Displays the Vod details page for a movie.
 * Shows movie media details, together with a "Rent/Watch" button.
 */
public class AbstractVodDetailsActivity extends AppCompatActivity
		implements VodAQueryOnCompleteListener<VODMovie, String>
{
	public static String VOD_ID = "vodId";
	public static String OWNER_ID = "ownerId";
	public static String OWNER_FLAG = "ownerFlag";
	public static String COVER = "cover";

	protected String mVodID = null;
	protected String mOwnerID = null;
	/**
	 * Bit field read elsewhere in this class: bit 0x02 marks the movie as catchup in updateView,
	 * and a value of zero or a set bit 0x01 lets getGoodImage request the landscape thumbnail.
	 */
	protected long mOwnerFlag = 0;
	protected TextView mTitle;
	protected TextView mYear;
	protected TextView mDuration;
	protected TextView mGenre;
	protected TextView mEpisode;
	protected TextView mRetal;
	protected TextView mSubtitles;
	protected TextView mDescription;
	protected TextView mPrice;
	protected CookieNetworkImageView[] mRelatedViews;
	protected PriceLabel mPricePosterOverlay;
	protected View mLoadingBar;
	protected ImageView mBookmark;
	protected RatingBar mRating;
	protected View mRatingOverlay;
	/**
	 * The user's own rating in stars, which is half of the stored integer score; it pre-fills the
	 * rating dialog.
	 */
	protected float mMyRating;

	protected CookieNetworkImageView mThumbnail;
	protected ImageButton mBtnRent;
	protected View mTrailer;
	protected View mWatchOnTv;
	protected CookieNetworkImageView mPoster;
	protected CookieNetworkImageView mOwner;
	protected TextView mAvailable;
	protected TextView mTextChildProtection;
	protected TextView mAirDate;
	protected ImageLoadHelper mImageLoadHelper;


	protected View mRelatedLayout;
	protected TextView mRelatedSectionTitle;


	@NonNull
	protected VODMovie mMovie;
	protected ExScrollView mScrollView;

	/**
	 * Set true by updateView only when both description and title are present, and reset whenever
	 * the movie or owner changes.
	 */
	protected boolean mIsDetailsCompleted = false;

	/**
	 * Holds the related movies at the same indices as mRelatedViews, so click handlers can look
	 * them up by position.
	 */
	protected List<VODMovieBase> mRelatedMovies;

	private ShareActionProvider mShareActionProvider;
	/**
	 * Cover URL that initDetailsViews loads into the images before details arrive; while it is
	 * set, onCompleted skips loading the poster, and setOwnerId clears it.
	 */
	protected String mSharedCover;
	private Toolbar mToolbar;
	/**
	 * Built when details load, and attached to the share provider whenever the menu is created.
	 */
	protected Intent mIntentToShare;

	public ChromecastManager mChromecastManager;


	public void onCompleted(List<VODMovie> results, List<String> nullResult)
	{
	}

	public void onCompleted(List<VODMovie> results)
	{
	}

	/**
	 * Receives the movie details requested by setVodID; a null result leaves the screen untouched.
	 */
	public void onCompleted(Object results)
	{
		if (results != null)
		{
			mMovie = (VODMovie) results;

			mIntentToShare = SharingHelper.getVodShareIntent(mMovie.getTitle(), mMovie.getId(), this);

			getSupportActionBar().setTitle(mMovie.getTitle());

			// The thumbnail and poster already show the shared cover, so the movie's own poster is
			// loaded only when no cover was given.
			if (mSharedCover == null)
			{
				getGoodImage(mMovie.getPoster(), false);
			}

			updateView();
			updateFav();

			MovieUrlTransaction.getMovieOrTrailerUrl(
					this,
					mVodID, true, null, false, new MovieUrlTransaction.CompletionListener()
					{
						@Override
						public void onCompleted(MediaUrl result)
						{
							// The trailer button is made visible and wired only here, when a URL
							// arrives and the movie then holds a non-empty trailer URL; errors are
							// ignored.
							boolean trailer = ((result.mUrl) != null);
							if (trailer)
							{
								mMovie.addTrailerUrl(result.mUrl);
								if ((mMovie.getTrailerUrl() != null) && (!mMovie.getTrailerUrl().isEmpty()))
								{
									mTrailer.setVisibility(View.VISIBLE);
									mTrailer.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											VodUtils.onBtnTrailerClicked(mMovie,
													AbstractVodDetailsActivity.this, mOwnerFlag);
										}
									});
								}
							}
						}

						@Override
						public void onError(String error)
						{
						}
					}
			);

			setVisibilityWatchOnTV();
		}
	}

	private void setVisibilityWatchOnTV()
	{

	}

	/**
	 * Loads the thumbnail from a landscape variant of the URL unless low quality is forced or
	 * mOwnerFlag is nonzero without bit 0x01. For example, a flag of 2 keeps the plain URL. The
	 * poster always gets the unchanged URL with no animation, and the thumbnail's bitmap goes to
	 * generatePalette once it has loaded.
	 */
	private void getGoodImage(String url, boolean forceLoweQuality)
	{

		String oldUrl = url;
		if (!forceLoweQuality && (mOwnerFlag == 0 || (mOwnerFlag & 0x01) != 0))
		{
			url = app.norvator.tv.online.vod.VodUtils.getLandscapeIconUrl(this, url);
		}

		CookieNetworkImageView.BitmapLoadedListener listener = new CookieNetworkImageView.BitmapLoadedListener()
		{
			@Override
			public void onCompleted(Bitmap bm)
			{
				generatePalette(bm);
			}
		};

		mImageLoadHelper.image(mThumbnail).url(url).onBitmapLoadedListener(listener).load(this);
		mImageLoadHelper.image(mPoster).url(oldUrl).animation(null).load(this);
	}

	/**
	 * Used to initialize/bind the details page view elements in the called subclasses.
	 */
	protected void initDetailsViews()
	{
		// Must run after the subclass sets its content view, because every field here comes from
		// findViewById; the placeholder art stays until getGoodImage replaces it.
		mThumbnail = (CookieNetworkImageView) findViewById(R.id.imageThumbnail);
		mThumbnail.setImageResource(ImageArtHelper.resIdMultimediaVOD(UIHelper.isTablet(this)));

		mPoster = (CookieNetworkImageView) findViewById(R.id.imagePoster);
		mTitle = (TextView) findViewById(R.id.textVodTitle);
		mYear = (TextView) findViewById(R.id.textYear);
		mDuration = (TextView) findViewById(R.id.textDuration);
		mGenre = (TextView) findViewById(R.id.textGenre);
		mEpisode = (TextView) findViewById(R.id.textEpisodeNumber);
		mRetal = (TextView) findViewById(R.id.textRental);
		mSubtitles = (TextView) findViewById(R.id.textSubtitles);
		mDescription = (TextView) findViewById(R.id.textDescription);
		mPrice = (TextView) findViewById(R.id.textPrice);
		mPricePosterOverlay = (PriceLabel) findViewById(R.id.priceLayout);
		mBtnRent = (ImageButton) findViewById(R.id.btnRent);
		mLoadingBar = findViewById(R.id.progressBar);
		mBookmark = (ImageView) findViewById(R.id.imageBookmrk);

		mRating = (RatingBar) findViewById(R.id.movie_rating);
		mRatingOverlay = findViewById(R.id.rating_overlay);
		mOwner = (CookieNetworkImageView) findViewById(R.id.imageOwner);
		mAvailable = (TextView) findViewById(R.id.textAvailable);
		mTextChildProtection = (TextView) findViewById(R.id.textChildProtection);
		mAirDate = (TextView) findViewById(R.id.textAirDate);
		mTextChildProtection.setVisibility(View.GONE);
		mRelatedViews = new CookieNetworkImageView[3];
		mRelatedViews[0] = (CookieNetworkImageView) findViewById(R.id.related1);
		mRelatedViews[1] = (CookieNetworkImageView) findViewById(R.id.related2);
		mRelatedViews[2] = (CookieNetworkImageView) findViewById(R.id.related3);

		mTrailer = findViewById(R.id.trailer);
		mWatchOnTv = findViewById(R.id.watch_on_tv);

		// mSharedCover must already be set for the cover to load here, before any details have
		// arrived.
		if (mSharedCover != null)
		{
			getGoodImage(mSharedCover, false);
		}

		mRelatedLayout = findViewById(R.id.relatedLayout);
		mRelatedSectionTitle = (TextView) mRelatedLayout.findViewById(R.id.textEpisodes);

		mScrollView = (ExScrollView) findViewById(R.id.scrollView);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		// Starts the toolbar at the scroll origin with its background at alpha 50 of 255, the same
		// floor the scroll listener keeps.
		mToolbar.setTranslationY(0);
		mToolbar.getBackground().setAlpha(50);

		mScrollView.setExScrollViewListener(new ExScrollView.ExScrollViewListener()
		{
			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy)
			{
				// Shifts the toolbar by the scroll offset and fades its background in: alpha is y
				// divided by the thumbnail height, times 255, floored at 50, and becomes 255 once
				// past the thumbnail. With a 400 px thumbnail, y = 100 gives 63, and y = 40 gives
				// 25, which is raised to 50. A y exactly equal to the height changes nothing.
				mToolbar.setTranslationY(y);
				if (y > mThumbnail.getHeight())
				{
					mToolbar.getBackground().setAlpha(255);
				}
				else if (y < mThumbnail.getHeight())
				{
					int alfa = (int) (((float) y / mThumbnail.getHeight()) * 255);
					if (alfa < 50)
					{
						alfa = 50;
					}
					mToolbar.getBackground().setAlpha(alfa);
				}
			}
		});

		mRelatedMovies = new LinkedList<>();

		// Both calls need mRating and mBookmark bound, and they read mVodID and mOwnerID as they
		// are at this moment.
		getRating();
		updateFav();

		mRatingOverlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openRatings(v);
			}
		});

		mBtnRent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBtnRentClicked();
			}
		});

		mBookmark.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onFavClick();
			}
		});

		setEllipsizableTextView(mDescription);
	}

	private void generatePalette(Bitmap bm)
	{

	}

	/**
	 * Changes the movie id and reloads the data.
	 *
	 * @param id Movie id.
	 */
	public void setVodID(String id)
	{
		mVodID = id;

		// A blank movie replaces the old one, so handlers that read mMovie before the new details
		// arrive see an empty movie rather than the previous one.
		mMovie = new VODMovie();

		mIsDetailsCompleted = false;
		if (this != null)
		{
			// The result comes back through onCompleted(Object), which repaints the screen.
			VodAqDataAccess.getMovieDetails(this, mOwnerID, mVodID, this);
		}

		if (mThumbnail != null)
		{
			mThumbnail.setImageDrawable(null);
		}

		// Ratings are fetched here only once views are bound; if this runs before
		// initDetailsViews, that method fetches the overall rating itself but not the user's own.
		if (mRating != null)
		{
			getRating();
			getMyRating();
		}
	}

	/**
	 * Call before setVodID, because the details request reads mOwnerID; mPoster must also be
	 * bound, so this has to follow initDetailsViews. Clearing mSharedCover makes the next
	 * onCompleted load the poster from the movie, and on API 21 and later the poster's transition
	 * name is dropped.
	 */
	public void setOwnerId(String ownerId)
	{
		mOwnerID = ownerId;

		mIsDetailsCompleted = false;
		mSharedCover = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			mPoster.setTransitionName(null);
		}
	}

	public String getOwnerID()
	{

		return mOwnerID;
	}

	/**
	 * Updates the view with data from  mMovie. Should be called after a movie is loaded into the object.
	 */
	protected void updateView()
	{
		// Catchup state comes from bit 0x02 of mOwnerFlag and overrides whatever the loaded movie
		// held. It decides the related section title and whether season and episode are shown.
		mMovie.setIsCatchup((mOwnerFlag & 0x02) != 0);
		if (mMovie.isCatchup())
		{
			mRelatedSectionTitle.setText(R.string.related_catchup);
		}

		if (mMovie.getDescription() != null && mMovie.getTitle() != null)
		{
			mIsDetailsCompleted = true;
		}

		Resources res = getResources();

		// Update year
		if (mMovie.getYear() != 0)
		{
			mYear.setText("" + mMovie.getYear());
			mYear.setVisibility(View.VISIBLE);
		}
		else
		{
			mYear.setVisibility(View.GONE);
		}

		// Update duration
		if (mMovie.getDuration() != 0)
		{
			mDuration.setText(String.format(res.getString(R.string.vod_details_minutes), mMovie.getDuration()));
			mDuration.setVisibility(View.VISIBLE);
		}
		else
		{
			mDuration.setVisibility(View.GONE);
		}

		//Update genre
		if (mMovie.getSeasonNumber() != null && !mMovie.getSeasonNumber().isEmpty() && !mMovie.isCatchup())
		{
			// A season number wins over categories unless the movie is catchup; categories show
			// only when non-empty, and otherwise the line is hidden.
			mGenre.setText(getString(R.string.season) + ": " + mMovie.getSeasonNumber());
			mGenre.setVisibility(View.VISIBLE);
		}
		else if (mMovie.getCategories() != null && !mMovie.getCategories().isEmpty())
		{
			mGenre.setText(mMovie.getCategories());
			mGenre.setVisibility(View.VISIBLE);
		}
		else
		{
			mGenre.setVisibility(View.GONE);
		}

		// An episode of "0" counts as no episode, and catchup movies never show one.
		if (mMovie.getEpisode() != null && !mMovie.getEpisode().isEmpty() && !mMovie.getEpisode().equals("0") && !mMovie.isCatchup())
		{
			mEpisode.setText(getString(R.string.episode) + " " + mMovie.getEpisode());
			mEpisode.setVisibility(View.VISIBLE);
		}
		else
		{
			mEpisode.setVisibility(View.GONE);
		}

		if (mMovie.getAirDate() > 0)
		{
			// An air date of zero or less hides the line; the pattern writes the month out in full
			// in the default locale.
			mAirDate.setText(new SimpleDateFormat("dd-MMMM-yyyy").format(mMovie.getAirDateFormatted()));
			mAirDate.setVisibility(View.VISIBLE);
		}
		else
		{
			mAirDate.setVisibility(View.GONE);
		}

		TextViewHelper.setTextIfGone(mTextChildProtection, getString(R.string.child_protection_age) + mMovie.getMinAge(),
				false);

		// Update Rental
		if (mMovie.getRental() != 0)
		{
			mRetal.setText(String.format(res.getString(R.string.vod_details_rental_period),
					mMovie.getRental()));
			mRetal.setVisibility(View.VISIBLE);
		}
		else
		{
			mRetal.setVisibility(View.GONE);
		}

		// Update subtitles
		String subtitles = res.getString(R.string.vod_details_subtitles_no);
		// A null subtitle string falls back to the localized "no subtitles" text, so only an empty
		// string hides the line.
		if (mMovie.getSubtitlesString() != null)
		{
			subtitles = mMovie.getSubtitlesString();
		}
		if (subtitles != null && !subtitles.isEmpty())
		{
			mSubtitles.setText(String.format(res.getString(R.string.vod_details_subtitles),
					subtitles));
			mSubtitles.setVisibility(View.VISIBLE);
		}
		else
		{
			mSubtitles.setVisibility(View.GONE);
		}

		// Update description
		if (mMovie.getDescription() != null && !mMovie.getDescription().isEmpty())
		{
			mDescription.setText(Utils.getEllipsizedText(this, mMovie.getDescription(), false));
			mDescription.setVisibility(View.VISIBLE);
		}
		else
		{
			mDescription.setVisibility(View.GONE);
		}

		//Update price/free
		if (mPrice != null)
		{
			// Free and free-in-offer movies both show a single space, which keeps the price view
			// visible but blank; only other movies get a formatted price.
			if (mMovie.isFree())
			{
				mPrice.setVisibility(View.VISIBLE);
				mPrice.setText(" ");
			}
			else if (!mMovie.isFreeInOffer())
			{
				mPrice.setVisibility(View.VISIBLE);
				mPrice.setText(VodUtils.getPriceString(this, mMovie.getPrice(), mMovie.isFree()));
			}
			else
			{
				mPrice.setVisibility(View.VISIBLE);
				mPrice.setText(" ");
			}
		}

		//update price label on poster
		if (mPricePosterOverlay != null)
		{
			mPricePosterOverlay
					.setMoviePrice(mMovie.getPrice(), mMovie.getRegularPrice(), mMovie.isFree());
		}

		//fill other screenshots
		int resId = ImageArtHelper.resIdMultimedia(false);

		final String id = mMovie.getId();

		// Hidden before the request, so the previous movie's related posters stay out of view
		// until this movie's results decide visibility.
		mRelatedLayout.setVisibility(View.GONE);

		VodAqDataAccess
				.getVodRecommendations(this, id, mMovie.getOwnerId(), new VodAQueryOnCompleteListener<VODMovieBase, String>()
				{
					@Override
					public void onCompleted(List<VODMovieBase> results, List<String> nullResult)
					{
					}

					@Override
					public void onCompleted(List<VODMovieBase> results)
					{
						// Shows up to three related posters and hides views beyond the result
						// count; for example, two results show the first two views and hide the
						// third. Any exception, including one from a null result list, is printed
						// and leaves the section as it was.
						try
						{
							// Cleared so that the indices line up with mRelatedViews again for
							// this result set.
							mRelatedMovies.clear();
							for (int i = 0; i < mRelatedViews.length; i++)
							{
								if (results.size() <= i)
								{
									mRelatedViews[i].setVisibility(View.GONE);
								}
								else
								{
									mRelatedViews[i].setVisibility(View.VISIBLE);
									mRelatedMovies.add(results.get(i));
									mImageLoadHelper.image(mRelatedViews[i]).url(results.get(i).getPoster())
											.defaultResId(resId)
											.errorResId(resId).load(AbstractVodDetailsActivity.this);

									final int finalI = i;
									mRelatedViews[i].setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											// setOwnerId runs first, so the details request that
											// setVodID sends carries the related movie's owner.
											AbstractVodDetailsActivity.this
													.setOwnerId(mRelatedMovies.get(finalI).getOwnerId());
											AbstractVodDetailsActivity.this
													.setVodID(mRelatedMovies.get(finalI).getId());

											// Resets the toolbar fade and scrolls back to the top,
											// because the screen now shows a different movie.
											mToolbar.setTranslationY(0);
											mToolbar.getBackground().setAlpha(50);

											mScrollView.scrollTo(0, 0);
										}
									});
								}
							}


							if (mRelatedLayout != null)
							{
								// The section is visible only when at least one related movie
								// arrived.
								if (mRelatedMovies.size() == 0)
								{
									mRelatedLayout.setVisibility(View.GONE);
								}
								else
								{
									mRelatedLayout.setVisibility(View.VISIBLE);
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onCompleted(Object results)
					{
					}
				});


		// Rental time is looked up only when the layout provides the availability view.
		if (mAvailable != null)
		{
			lookupForRentalTime();
		}

		// Owner artwork comes from mOwnerID, with the multimedia placeholder used as the default
		// and on load failure.
		String url = Utils.getImageForOwnerPage(this, mOwnerID);
		mImageLoadHelper.image(mOwner).url(url).defaultResId(resId).errorResId(resId).load(this);
	}

	/**
	 * Fetches all rentals and matches them against the movie id captured when the request was
	 * made. A match with a positive availableTill enables watching; the availability text shows
	 * for any nonzero value and is hidden for zero.
	 */
	private void lookupForRentalTime()
	{
		final String id = mMovie.getId();
		VodAqDataAccess.getRentals(this, new VodAQueryOnCompleteListener<VODMovie, String>()
		{
			@Override
			public void onCompleted(List<VODMovie> results, List<String> nullResult)
			{
			}

			@Override
			public void onCompleted(List<VODMovie> results)
			{
				if (results != null)
				{
					for (VODMovie vodAqMovie : results)
					{
						if (vodAqMovie.getId().equals(id))
						{
							if (vodAqMovie.getAvailableTill() > 0)
							{
								mMovie.setCanWatch(true);
								setVisibilityWatchOnTV();
							}
							mMovie.setAvailableTill(vodAqMovie.getAvailableTill());
							String ava = vodAqMovie.getAvailableTillInHoursString(getString(R.string.hours_left));
							if (mMovie.getAvailableTill() != 0)
							{
								mAvailable.setText(ava);
								mAvailable.setVisibility(View.VISIBLE);
							}
							else
							{
								mAvailable.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			@Override
			public void onCompleted(Object results)
			{
			}
		});
	}

	public void onBtnRentClicked()
	{
		VodUtils.onBtnRentClicked(mMovie, this, mOwnerFlag, 0);
	}

	/**
	 * Marks the movie as a favourite when the id list contains mVodID and swaps the bookmark icon
	 * to match. invalidateOptionsMenu rebuilds the menu, which also attaches a share intent that
	 * was set after the menu was first created.
	 */
	public void checkResultForFav(List<String> results)
	{
		int res;
		if (results.contains(mVodID))
		{
			mMovie.setFav(true);
			res = R.drawable.ic_fav_on;
		}
		else
		{
			mMovie.setFav(false);
			res = R.drawable.ic_fav_off;
		}

		if (mBookmark != null)
		{
			mBookmark.setImageResource(res);
		}

		invalidateOptionsMenu();
	}

	/**
	 * Fetches favourite ids for the current owner and applies them through checkResultForFav; the
	 * favourites broadcast receiver also calls this.
	 */
	private void updateFav()
	{
		CatchupAqDataAccess.getFavoritesIds(this, mOwnerID, new AQueryOnCompleteListener<String>()
		{
			@Override
			public void onCompleted(Object results)
			{

			}

			@Override
			public void onCompleted(List<String> results)
			{
				checkResultForFav(results);
			}

		});
	}

	/**
	 * Requests the opposite of the current favourite state; the returned id list goes through
	 * checkResultForFav, so the icon follows the returned list rather than the tap.
	 */
	private void onFavClick()
	{
		FavouriteManager.updateFavVod(this, !mMovie.isFav(), mMovie.getId(), mMovie.getTitle(),
				new VodAQueryOnCompleteListener<String, String>()
				{
					@Override
					public void onCompleted(List<String> results, List<String> nullResult)
					{

					}

					@Override
					public void onCompleted(List<String> results)
					{
						checkResultForFav(results);
					}

					@Override
					public void onCompleted(Object results)
					{

					}
				});
	}

	/**
	 * Does nothing without the RateVod permission; the dialog starts at the user's own rating, and
	 * only OK sends a new one.
	 */
	public void openRatings(View v)
	{
		if (PermissionManager.isAllowed(this, PermissionManager.Action.RateVod))
		{
			View content = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_rating, null);
			final RatingBar ratings = (RatingBar) content.findViewById(R.id.movie_rating);
			ratings.setRating(mMyRating);
			ThemedAlertDialog dialog = new ThemedAlertDialog(this);
			dialog.setView(content);
			dialog.setTitle(R.string.rating);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					setRatings(ratings.getRating());
					dialog.dismiss();
				}
			});

			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			dialog.show();
		}
	}

	private void setRatings(final float rating)
	{
		mMyRating = rating;

		// Scores are sent as integers at twice the star count, truncated, so 3.5 stars sends 7;
		// the overall rating is fetched again once the call completes.
		RatingDataHelper.rateMovie(this, mMovie.getId(), (int) (rating * 2),
				new RatingDataHelper.RatingOnCompleteListener()
				{
					@Override
					public void onCompleted(Integer results)
					{
						getRating();
					}
				});
	}

	/**
	 * Hides the bar until the score arrives, then shows half the integer, so 7 becomes 3.5 stars.
	 */
	protected void getRating()
	{
		mRating.setVisibility(View.GONE);
		RatingDataHelper.getRating(this, mVodID, new RatingDataHelper.RatingOnCompleteListener()
		{
			@Override
			public void onCompleted(Integer results)
			{
				mRating.setRating(results / (float) 2);
				mRating.setVisibility(View.VISIBLE);
			}
		});
	}

	private void getMyRating()
	{
		// Uses the same halving as getRating, so 8 becomes 4 stars; the value is kept for the
		// rating dialog.
		RatingDataHelper.getMyMovieRate(this, mVodID, new RatingDataHelper.RatingOnCompleteListener()
		{
			@Override
			public void onCompleted(Integer results)
			{
				mMyRating = results / (float) 2;
			}
		});

	}

	/**
	 * Each tap recomputes the text from the full description; the flag passed is true only while
	 * the shown text is shorter than the full description, whereas updateView's first call passes
	 * false.
	 */
	protected void setEllipsizableTextView(final TextView tv)
	{
		tv.setClickable(true);
		tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean shorter = tv.getText() != null && mMovie.getDescription() != null &&
						tv.getText().length() < mMovie.getDescription().length();
				tv.setText(Utils.getEllipsizedText(AbstractVodDetailsActivity.this,
						mMovie.getDescription(), shorter));
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// The watch-on-TV, trailer and favourite items are always hidden here; sharing is the only
		// entry this method sets up.
		getMenuInflater().inflate(R.menu.menu_vod_details, menu);

		menu.findItem(R.id.menu_watch_on_tv).setVisible(false);
		menu.findItem(R.id.menu_watch_trailer).setVisible(false);
		menu.findItem(R.id.menu_fav).setVisible(false);

		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
		ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener()
		{
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent)
			{
				// Logs the package name of the chosen share target together with the movie title.
				StatisticsManager
						.getInstance(getApplication()).publishEvent(new ShareDictionary(intent.getComponent().getPackageName(),
						mMovie.getTitle(), ""));
				return true;
			}
		};
		mShareActionProvider.setOnShareTargetSelectedListener(listener);

		// The intent exists only once details have loaded; a later invalidateOptionsMenu from
		// checkResultForFav attaches it then.
		if (mIntentToShare != null)
		{
			mShareActionProvider.setShareIntent(mIntentToShare);
		}
		return true;
	}

	/**
	 * Re-reads favourites whenever a local "favouritesChanged" broadcast arrives.
	 */
	private final BroadcastReceiver favoritesChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateFav();
		}
	};


	@Override
	protected void onPause()
	{
		super.onPause();
		// Registered only between onResume and onPause, so favourite changes are picked up only
		// while the screen is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(favoritesChangedReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(favoritesChangedReceiver,
				new IntentFilter("favouritesChanged"));
	}

}
