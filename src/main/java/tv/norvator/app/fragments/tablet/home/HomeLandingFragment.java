/*
 * Fills a home screen with three newest VOD movie cards and one live TV program view, each kept
 * current by content observers on provider URIs. onResume registers the observers and starts the
 * newest and favourite downloads. While the live view has no channel, onResume also starts the
 * channels loader; when it finishes, the programs loader is started, and creating it runs
 * loadPrograms directly. Newest-movie changes fill mNewestMoviesIds and request details. The
 * details observer renders the cards once every slot holds an id, and the favourites observer
 * repaints the like icons.
 */
package tv.norvator.app.fragments.tablet.home;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import tr.ixvoza.app.R;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.listeners.HomeListener;
import tv.norvator.app.listeners.ProgramFinishListener;
import tv.norvator.app.misc.FavouriteManager;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.ProgramForProgressShow;
import tv.norvator.app.statistics.LiveDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.ui.BitmapCookieAjaxCallback;
import tv.norvator.app.views.ProgramView;
import tv.norvator.app.vod.VodDataHelper;

/**
 * Home fragment with Landing - New in TV / VOD / Newest
 */
public class HomeLandingFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "HomeLandingFragment";

    /**
     * IDs on the activity's loader manager, not the fragment's, so they must not clash with other
     * loaders the activity starts.
     */
    private final int LOADER_CHANNELS = 100, LOADER_PROGRAMS = 101;

	private View mRoot;

	/**
	 * Parallel to mNewestMoviesIds: slot i of that array holds the id shown by card i.
	 */
	private MovieHolder[] mNewestViews;
	/**
	 * Null means not yet known; an empty string marks a newest row without an id.
	 */
	private String[] mNewestMoviesIds;
	private AQuery mAq;
    private ProgramView[] mLiveTv;

    /**
     * Observers built on this handler deliver onChange on the thread that created the fragment, so
     * they may update views.
     */
    private final Handler mHandler = new Handler();

    /**
     * Set after the first forced program download and never cleared here, so loadPrograms forces a
     * download at most once per fragment instance.
     */
    private boolean mShouldLoadPrograms = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.home_fragment_landing, container, false);
		mAq = new AQuery(getSherlockActivity());
		
		mNewestViews = new MovieHolder[]{
				new MovieHolder(mRoot.findViewById(R.id.home_vod_1)),
				new MovieHolder(mRoot.findViewById(R.id.home_vod_2)),
				new MovieHolder(mRoot.findViewById(R.id.home_vod_3))
		};
		// All null until the newest query fills them, which holds back updateNewestView.
		mNewestMoviesIds = new String[mNewestViews.length];

        // Only one live slot; updateLiveTv fills at most mLiveTv.length rows.
        mLiveTv = new ProgramView[] {
                (ProgramView) mRoot.findViewById(R.id.home_tv_1)
        };

		return mRoot;
	}

    @Override
    public void onResume() {
        super.onResume();
        // One observer watches both programs and channels, so a change to either reloads the live
        // view.
        getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_PROGRAMS_URI, true, mProgramsObserver);
        getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_CHANNELS_URI, true, mProgramsObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_NEWEST, true, mVodNewestObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, true, mVodFavObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, true, mVodDetailsObserver);

		// Registration comes first so the provider changes these downloads cause are delivered to
		// the observers.
		VodDataHelper.startDownloadNewestMovies(getSherlockActivity());
		VodDataHelper.startDownloadFavMovies(getSherlockActivity());

        // Channels load only while the live view shows no channel; after that, updates arrive
        // through mProgramsObserver and the program finish listener.
        if (mLiveTv[0].getProgram() == null || mLiveTv[0].getProgram().getChannelName() == null) {
            Log.i(TAG, "Fetching channels...");
            getSherlockActivity().getSupportLoaderManager().initLoader(LOADER_CHANNELS, null, HomeLandingFragment.this);
        }
    }

	

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registrations in onResume so the observers stop updating views while
		// paused.
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodNewestObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodFavObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodDetailsObserver);
        getSherlockActivity().getContentResolver().unregisterContentObserver(mProgramsObserver);
	}
	
	private final ContentObserver mProgramsObserver = new ContentObserver(mHandler) {

        @Override
        public void onChange(boolean selfChange) {
            loadPrograms();
        }
	};

	private final ContentObserver mVodNewestObserver = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Fills the slot ids and requests their details; rendering waits for the details
			// observer.
			goGetNewestDetails();
		}
	};
	private final ContentObserver mVodFavObserver = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);
			updateFavMovies();
		}
	};

    private final ContentObserver mVodDetailsObserver = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// update only once every newest movie id is known
			boolean isReady = true;
			// An empty string counts as known, so a newest row without an id does not stall
			// rendering.
			for (String url : mNewestMoviesIds){
				if (url == null){
					isReady = false;
				}
			}
			if (isReady){
				updateNewestView();
			}
		}
	};
	
	/**
	 * Resets every card to not-favourite first, so a movie removed from favourites loses the
	 * selected icon, then marks each favourite vodId through setFav; ids not on any card are
	 * ignored.
	 */
	private void updateFavMovies() {
		Cursor cur = getSherlockActivity().getContentResolver().query(VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, null, null, null, null);
        int i = 0;
        for (i = 0; i < mNewestViews.length; i++) {
            mNewestViews[i].isFav = false;
            mNewestViews[i].mMovieFavImageView.setImageResource(R.drawable.btn_like_overlay_normal);
        }

		for (i = 0; i < cur.getCount() ; i++){
			cur.moveToPosition(i);
			String vodId = cur.getString(cur.getColumnIndex("vodId"));
			setFav(vodId, true);
		}
		cur.close();
	}
	
	protected void goGetNewestDetails() {
		// The sort order carries a Limit clause so at most one row per card comes back. Rows map
		// to slots by position: with two rows, slot 2 keeps its earlier id or null.
		Cursor cur = getSherlockActivity().getContentResolver().query(VodContentProvider.CONTENT_VOD_NEWEST, null, null, null , "Limit " + mNewestViews.length);
		for (int i = 0; i < Math.min(cur.getCount(), mNewestMoviesIds.length); i++){
			cur.moveToPosition(i);
			String vodId = cur.getString(cur.getColumnIndex("vodId"));
			
			if (vodId != null){
				VodDataHelper.startDownloadDetails(getActivity(), vodId);
				mNewestMoviesIds[i] = vodId;
			} else {
				// An empty string rather than null, so the details observer still sees every slot
				// as known.
				mNewestMoviesIds[i] = "";
			}
		}
		cur.close();
	}

	/**
	 * The icon is not changed here; it changes only when mVodFavObserver fires and updateFavMovies
	 * runs.
	 */
	private void updateVodFavoritesOnDB(String newVodId, boolean isFav, String newVodTitle) {
		FavouriteManager.updateFavVod(getActivity(), isFav, newVodId, newVodTitle, true);
	}
	
	/**
	 * Marks only the first card whose id matches. With isFav false it clears the flag but leaves
	 * the icon, which updateFavMovies has already reset.
	 */
	private void setFav(String vodId, boolean isFav) {
		for (int i = 0; i < mNewestViews.length ; i++) {
			if (mNewestViews[i] != null && mNewestMoviesIds[i] != null && mNewestMoviesIds[i].equals(vodId)) {
				mNewestViews[i].isFav = isFav;
				if (isFav) {
					mNewestViews[i].mMovieFavImageView.setImageResource(R.drawable.btn_like_overlay_selected);
				}
				break;
			}
		}
	}

	public void updateNewestView(){
        // The selection has three placeholders, one per slot of mNewestMoviesIds, so that array
        // must stay three long. Rows come back in provider order and are matched to slots by vodId
        // below.
        Cursor movies = getSherlockActivity().getContentResolver().query(VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, null, "vodId IN (?,?,?)", mNewestMoviesIds, null);
        for (int j = 0; j < movies.getCount(); j++) {
            movies.moveToPosition(j);
            final String vodId = movies.getString(movies.getColumnIndex("vodId"));
            String title = movies.getString(movies.getColumnIndex("vodTitle"));
            String year = movies.getString(movies.getColumnIndex("vodYear"));
            String desc = movies.getString(movies.getColumnIndex("vodDesc"));
            int duration = movies.getInt(movies.getColumnIndex("vodDuration"));
            // Stays 0 if the row's vodId matches no slot. Every id must be non-null here, as the
            // details observer checks before calling.
            int index = 0;
            for (int i = 0; i < mNewestMoviesIds.length; i++) {
                if (mNewestMoviesIds[i].equals(vodId)) {
                    index = i;
                    break;
                }
            }
            // Final copy for the listeners. They read mNewestMoviesIds[x] at click time, so a
            // later newest update changes which movie a click opens.
            final int x = index;
            mNewestViews[x].mTitle = title;
            mNewestViews[x].mImageUrl = movies.getString(movies.getColumnIndex("vodIconUrl"));

            mNewestViews[x].mMovieTitleView.setText(mNewestViews[x].mTitle);
            mNewestViews[x].mMovieDuration.setText(year + " | " + String.format(getString(R.string.minutes), "" + duration));
            mNewestViews[x].mMovieDesc.setText(desc);
            // Loads the poster with memory and file caching, a 200 px target width and the default
            // image as fallback.
            mAq.id(mNewestViews[x].mMovieImageView).image(mNewestViews[x].mImageUrl, true, true, 200, R.drawable.default_multimedia_img60x80, null, 0);
            mNewestViews[x].mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getSherlockActivity() instanceof HomeListener) {
                        HomeListener homeListener = (HomeListener) getSherlockActivity();
                        homeListener.onVodClick(mNewestMoviesIds[x]);
                    }
                }
            });
            mNewestViews[x].mMovieFavImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Toggles from the card's current flag, e.g. a card marked favourite sends
                    // false.
                    updateVodFavoritesOnDB(mNewestMoviesIds[x], !mNewestViews[x].isFav, mNewestViews[x].mTitle);
                }
            });
        }
        movies.close();
	}

    private void updateLiveTv(Cursor c) {
        Log.d(TAG, "Updating Live TV, cursor length: " + c.getCount());
        // Cursor row i feeds live view i; with one view, only the first row is shown.
        for (int i = 0; i < Math.min(c.getCount(), mLiveTv.length); i++) {
            c.moveToPosition(i);

            final String programTitle = c.getString(c.getColumnIndex("title"));
            String channelName = c.getString(c.getColumnIndex("channelName"));
            long startTime = c.getLong(c.getColumnIndex("startTime"));
            long endTime = c.getLong(c.getColumnIndex("endTime"));
            CharSequence timeStr = ProgramUtils.getTimeString(startTime, endTime);
            final long stationId = c.getLong(c.getColumnIndex("channelId"));
            String imageUrl = ProgramUtils.getLiveImageUrl(getActivity(), stationId);
            String channelIconUrl = Utils.getUrlToImageForChannel(channelName);
            String locId = c.getString(c.getColumnIndex("locId"));

            ProgramView liveTvView = mLiveTv[i];
            ((TextView) liveTvView.findViewById(R.id.streamProgramTitle)).setText(programTitle);
            ((TextView) liveTvView.findViewById(R.id.streamProgramDate)).setText(channelName);
            ((TextView) liveTvView.findViewById(R.id.streamProgramMisc)).setText(timeStr);

            BitmapCookieAjaxCallback bitmapCookieAjaxCb = new BitmapCookieAjaxCallback(R.drawable.default_watchtv_img200x120);
            bitmapCookieAjaxCb.imageView((ImageView) liveTvView.findViewById(R.id.streamProgramIcon)).url(imageUrl).async(getSherlockActivity());

            ImageView channelIcon = ((ImageView) liveTvView.findViewById(R.id.streamChannelIcon));

            mAq.id(channelIcon).image(channelIconUrl, true, true, 120, R.drawable.def_channel_img);

            // onResume checks this program and its channel name to decide whether channels still
            // need loading.
            liveTvView.setProgram(new ProgramForProgressShow(stationId, locId, startTime, endTime, channelName));
            liveTvView.setProgramFinishListener(new ProgramFinishListener() {
                @Override
                public void onProgramFinished(long channelId, String locId) {
                    // When the program ends, a fresh query picks up whatever airs now.
                    loadPrograms();
                }
            });
            // play this channel on click

            liveTvView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action and extra names must match what the playback component in this
                    // package expects.
                    Intent intent = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
                    intent.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", stationId);

                    StatisticsManager.getInstance(getActivity()).publishEvent(
                            new LiveDictionary(programTitle, "homePage"));

                    IntentHelper.sendIntentInApplicationPackage(intent, getSherlockActivity());
                }
            });

        }
        // The cursor is closed here, so callers must not use it afterwards.
        c.close();
    }

    private void fetchNowPrograms() {
        Log.d(TAG, "Fetching programs after channels load");
        // initLoader reuses an existing loader with this id, so onCreateLoader runs for it only
        // once per activity loader manager.
        getSherlockActivity().getSupportLoaderManager().initLoader(LOADER_PROGRAMS, null, HomeLandingFragment.this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Loader<Cursor> loader = null;
        if (loaderId == LOADER_CHANNELS) {
            Log.i(TAG, "Running channels loader");
            loader = new CursorLoader(getActivity(), EpgDataAccess.CONTENT_CHANNELS_URI, null, null, null, null);
        } else if (loaderId == LOADER_PROGRAMS) {
            // For this id the programs query runs synchronously inside loadPrograms, which fills
            // the live view itself, and the method returns null.
            loadPrograms();
        }
        return loader;
    }

    private void loadPrograms() {
        Uri uri = EpgDataAccess.CONTENT_CHANNELS_PROGRAMS_URI;

        long currentTime = System.currentTimeMillis();
        // These values are passed as selection arguments with a null selection, so the provider
        // interprets them; the first is the current time in milliseconds.
        String[] selectionArgs = new String[]{currentTime + "", "0", "", "noEmpty", "-1"};

        String sortOrder = null;
        Cursor c = getActivity().getContentResolver().query(uri, null, null, selectionArgs, sortOrder);
        // An empty result only closes the cursor; otherwise updateLiveTv closes it.
        if (c.getCount() != 0) {
            String[] idsToFetch = checkIfProgramInCursor(c);
            // A forced download happens only when one of the first two rows lacks a locId, and
            // only once per instance.
            if (idsToFetch != null && (idsToFetch[0] != null || idsToFetch[1] != null)) {
                if (!mShouldLoadPrograms) {
                    EpgProviderHelper.forceDownloadPrograms(getActivity(), idsToFetch);
                    mShouldLoadPrograms = true;
                }
            }
            updateLiveTv(c);
        } else {
            c.close();
        }
    }

    /**
     * Scans the first two rows and records the stationId of each row without a locId, leaving null
     * for rows that have one. For example, rows with a locId and then none give {null,
     * secondStationId}. moveToNext runs before the i < 2 test, so the cursor may advance a third
     * time; updateLiveTv repositions with moveToPosition.
     */
    private String[] checkIfProgramInCursor(Cursor c) {
        String[] result = new String[2];
        int i = 0;
        if (c != null && c.getCount() > 0) {
            for (; c.moveToNext() && i < 2; i++) {
                String locId = c.getString(c.getColumnIndex("locId"));
                if (locId == null) {
                    result[i] = c.getString(c.getColumnIndex("stationId"));
                }
            }
        }
        if (i != 2) {
            // fewer than two rows could be checked
            result = null;
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_CHANNELS) {
            // Fetch programs after channels load
            Log.i(TAG, "Channels loader finished; fetching programs");
            fetchNowPrograms();
        } else if (loader.getId() == LOADER_PROGRAMS) {
            // Update view
            Log.i(TAG, "Programs fetched! Updating view");
            updateLiveTv(cursor);
        }
    }

    /**
     * Nothing to release: updateLiveTv closes the cursors it receives, and the channels cursor is
     * never read.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
