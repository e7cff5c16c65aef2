/*
 * Turns an incoming Intent into at most one DataDownloaderHandler by testing boolean extras in a
 * fixed order; the first flag that is true picks the handler type, and further extras supply its
 * constructor arguments. The result is null when no flag matches or a guard rejects the request.
 * Catchup requests for days, feeds, series, channels and categories are deduplicated through
 * static lists and flags shared by every factory instance in the process, so a repeated request
 * yields null until resetCacheData clears them. The channel branch also depends on two static
 * flags held by DataDownloaderService.
 */
package tv.norvator.app.factories;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.services.handlers.DataChangeHandler;
import tv.norvator.app.services.handlers.DataDownloaderHandler;
import tv.norvator.app.services.handlers.DeleteImagesFromCacheHandler;
import tv.norvator.app.services.handlers.ImageFromWebHandler;
import tv.norvator.app.services.handlers.catchup.CatchupChannelsHandler;
import tv.norvator.app.services.handlers.catchup.CatchupDaysHandler;
import tv.norvator.app.services.handlers.catchup.CatchupFeedsHandler;
import tv.norvator.app.services.handlers.catchup.CatchupGenresHandler;
import tv.norvator.app.services.handlers.catchup.CatchupProgramDetailsHandler;
import tv.norvator.app.services.handlers.catchup.CatchupProgramsForCategoryHandler;
import tv.norvator.app.services.handlers.catchup.CatchupProgramsForChannelHandler;
import tv.norvator.app.services.handlers.catchup.CatchupProgramsForDayHandler;
import tv.norvator.app.services.handlers.catchup.CatchupProgramsForFeedHandler;
import tv.norvator.app.services.handlers.catchup.CatchupProgramsForSeriesHandler;
import tv.norvator.app.services.handlers.catchup.CatchupSeriesHandler;
import tv.norvator.app.services.handlers.epg.AddReminderHandler;
import tv.norvator.app.services.handlers.epg.ChannelsListHandler;
import tv.norvator.app.services.handlers.epg.FavChannelsListHandler;
import tv.norvator.app.services.handlers.epg.LoadRecordingsHandler;
import tv.norvator.app.services.handlers.epg.ProgramsForChannelsHandler;
import tv.norvator.app.services.handlers.epg.RecommendationsHandler;
import tv.norvator.app.services.handlers.epg.RemindersHandler;
import tv.norvator.app.services.handlers.epg.RemoveProgramFromRecordHandler;
import tv.norvator.app.services.handlers.epg.RemoveReminderHandler;
import tv.norvator.app.services.handlers.epg.SetLocalRemindersHandler;
import tv.norvator.app.services.handlers.epg.UpdateFavChannelsHandler;
import tv.norvator.app.services.handlers.replay.LoadReplayrecommendationshandler;
import tv.norvator.app.services.handlers.replay.LoadSupergenresHandler;
import tv.norvator.app.services.handlers.vod.AddVodToPreloadHandler;
import tv.norvator.app.services.handlers.vod.UpdateFavouritesVodHandler;
import tv.norvator.app.services.handlers.vod.Vod4FeedsHandler;
import tv.norvator.app.services.handlers.vod.VodAvailableMoviesHandler;
import tv.norvator.app.services.handlers.vod.VodCategoriesHandler;
import tv.norvator.app.services.handlers.vod.VodDetailsHandler;
import tv.norvator.app.services.handlers.vod.VodFavouritesListHandler;
import tv.norvator.app.services.handlers.vod.VodFavouritesMoviesHandler;
import tv.norvator.app.services.handlers.vod.VodFeedsHandler;
import tv.norvator.app.services.handlers.vod.VodHistoryMoviesHandler;
import tv.norvator.app.services.handlers.vod.VodNewestHandler;
import tv.norvator.app.services.handlers.vod.VodOwnersHandler;
import tv.norvator.app.services.handlers.vod.VodQueueMoviesHandler;
import tv.norvator.app.services.handlers.vod.VodRecommendationsHandler;
import tv.norvator.app.services.handlers.vod.VodRentalMoviesHandler;

public class DataDownloaderHandlersFactory {

	/**
	 * Passed unchanged into every handler constructor this factory creates.
	 */
	private Context mCtx;
	/**
	 * Keys already handed to a catchup handler; being static, they survive across factory
	 * instances and only grow until resetCacheData clears them.
	 */
	private static List<Long> mProgramDaysList = new ArrayList<Long>();
	private static List<String> mFeedsList = new ArrayList<String>();
	private static List<Integer> mSeriesList = new ArrayList<Integer>();
	private static List<String> mProgramsChannelsList = new ArrayList<String>();
	private static List<String> mProgramsCategoriesList = new ArrayList<String>();
	/**
	 * Guards for the two parameterless catchup loads; once set, later requests of that kind get
	 * null instead of a handler.
	 */
	private static boolean isSeriesLoaded = false;
	private static boolean isFeedsLoaded = false;

	/**
	 * Only stores the context; building a new factory does not reset the static dedup state.
	 */
	public DataDownloaderHandlersFactory(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Method creating DataDownloaderHandlers based on Intent passed to it
	 */
	public DataDownloaderHandler createhandler(Intent intent) {
		// Left null when no branch assigns it, which is how the caller learns there is nothing to
		// run.
		DataDownloaderHandler handler = null;
		// Branches are tested top-down and only the first true flag is acted on, so an intent
		// carrying both getDataGen and getChannels yields just a DataChangeHandler.
		if (intent.getBooleanExtra("getDataGen", false)) {
			handler = new DataChangeHandler(mCtx);
		} else if (intent.getBooleanExtra("getChannels", false)
				&& !DataDownloaderService.mIsChannelsLoaded
				&& !DataDownloaderService.mLoadingChannels) {
			// Reached only when the service reports channels neither loaded nor loading; otherwise
			// the chain goes on testing later flags, and a plain channel request ends with null.
			handler = new ChannelsListHandler(mCtx);
		} else if (intent.getBooleanExtra("getPrograms", false)
				&& intent.getStringArrayExtra("channelId") != null) {
			// Missing startTime, endTime or limit extras arrive as -1; a getPrograms intent
			// without a channelId array skips this branch entirely.
			long startTime = intent.getLongExtra("startTime",
					-1);
			long endTime = intent.getLongExtra("endTime",
					-1);
			int limit = intent.getIntExtra("limit", -1);
			handler = new ProgramsForChannelsHandler(mCtx, intent
					.getStringArrayExtra("channelId"), startTime, endTime,
					limit);
		} else if (intent.getBooleanExtra("getImage", false)) {
			// Width and height fall back to 0 when absent, and the URL may be null.
			String url = intent.getStringExtra("imageUrl");
			int width = intent.getIntExtra("imageWidth", 0);
			int height = intent.getIntExtra("imageHeight", 0);
			handler = new ImageFromWebHandler(mCtx, url, width, height);
		} else if (intent.getBooleanExtra("deleteImages", false)) {
			handler = new DeleteImagesFromCacheHandler(mCtx);
		} else if (intent.getBooleanExtra("getFavChannels", false)) {
			handler = new FavChannelsListHandler(mCtx);
		} else if (intent.getBooleanExtra("updateFavChannels", false)) {
			String channelName = intent.getStringExtra("channelName");
			// An absent addToFav reads as false, so the same handler type serves both adding and
			// removing a favourite channel.
			boolean add = intent.getBooleanExtra("addToFav", false);
			handler = new UpdateFavChannelsHandler(mCtx, channelName, add);
		} else if (intent.getBooleanExtra("getRecommendations", false)) {
			handler = new RecommendationsHandler(mCtx);
		} else if (intent.getBooleanExtra("getReminders", false)) {
			handler = new RemindersHandler(mCtx);
		} else if (intent.getBooleanExtra("addReminder", false)) {
			String channelName = intent.getStringExtra("channelName");
			String programTitle = intent.getStringExtra("programTitle");
			// Reads the same startTime key as the programs branch, defaulting to -1.
			long programStartTime = intent.getLongExtra("startTime",
					-1);
			String programLocId = intent.getStringExtra("locId");
			handler = new AddReminderHandler(mCtx, channelName, programTitle,
					programStartTime, programLocId);
		} else if (intent.getBooleanExtra("removeReminder", false)) {
			String lookupId = intent.getStringExtra("lookupId");
			handler = new RemoveReminderHandler(mCtx, lookupId);
		} else if (intent.getBooleanExtra("setLocalReminders", false)) {
			handler = new SetLocalRemindersHandler(mCtx);
		} else if (intent.getBooleanExtra("removeProgramFromRecord", false)) {
			// The DATA key is reused with different types across branches: a string here, a
			// Parcelable for preload, a boolean for updateFavVod, a long for days and an int for
			// series.
			handler = new RemoveProgramFromRecordHandler(mCtx,
					intent.getStringExtra("DATA"));
		} else if (intent.getBooleanExtra("getRecordings", false)) {
			handler = new LoadRecordingsHandler(mCtx);
		} else if (intent.getBooleanExtra("getVodNewest", false)) {
			handler = new VodNewestHandler(mCtx);
		} else if (intent.getBooleanExtra("getVodRecomm", false)) {
			handler = new VodRecommendationsHandler(mCtx);
		} else if (intent.getBooleanExtra("getVodDetails", false)) {
			String vodId = intent.getStringExtra("vodId");
			boolean insert = intent.getBooleanExtra("shouldInsert", false);
			// A missing vodId produces no handler, so the method returns null.
			handler = vodId != null ? new VodDetailsHandler(mCtx, vodId,
					insert) : null;
		} else if (intent.getBooleanExtra("getVodCategories", false)) {
			handler = new VodCategoriesHandler(mCtx);
		} else if (intent.getBooleanExtra("getVodFavouritesList", false)) {
			handler = new VodFavouritesListHandler(mCtx);
		} else if (intent.getBooleanExtra("getVodFavouritesMovies", false)) {
			handler = new VodFavouritesMoviesHandler(mCtx);
		} else if (intent.getBooleanExtra("getVodAvailableMovies", false)) {
			handler = new VodAvailableMoviesHandler(mCtx);
		} else if (intent.getBooleanExtra("getVodQueueMovies", false)) {
			handler = new VodQueueMoviesHandler(mCtx);
		} else if (intent.getBooleanExtra("getVodHistoryMovies", false)) {
			handler = new VodHistoryMoviesHandler(mCtx);
		} else if (intent.getBooleanExtra("getVodFeeds", false)) {
			handler = new VodFeedsHandler(mCtx);
		} else if (intent.getBooleanExtra("getVod4Feeds", false)) {
			// isFeed defaults to false when the extra is absent.
			handler = new Vod4FeedsHandler(mCtx,
					intent.getBooleanExtra("isFeed", false),
					intent.getStringExtra("DATA"));
		} else if (intent.getBooleanExtra("addVodToPreload", false)) {
			// DATA carries a Parcelable here; it is null when the extra is missing.
			handler = new AddVodToPreloadHandler(mCtx,
					intent.getParcelableExtra("DATA"));
		} else if (intent.getBooleanExtra("updateFavVod", false)) { // handler
																// for both
																// adding and
																// removing from
																// fav vod
			String vodId = intent.getStringExtra("vodId");
			boolean add = intent.getBooleanExtra("addToFav", false);
			// Here DATA is read as a boolean and passed to the handler as its download flag.
			boolean download = intent.getBooleanExtra("DATA", false);
			handler = new UpdateFavouritesVodHandler(mCtx, vodId, add, download);
		} else if (intent.getBooleanExtra("getVodRentalMovies", false)) {
			// ownerId is null when DATA is absent.
			String ownerId = intent.getStringExtra("DATA");
			handler = new VodRentalMoviesHandler(mCtx, ownerId);
		} else if (intent.getBooleanExtra("getVodOwners", false)) {
			handler = new VodOwnersHandler(mCtx);
		} else if (intent.getBooleanExtra("getSupergenres", false)) {
			handler = new LoadSupergenresHandler(mCtx);
		} else if (intent.getBooleanExtra("getReplayRecommendations", false)) {
			handler = new LoadReplayrecommendationshandler(mCtx);
		} else if (intent.getBooleanExtra("getCatchupCategories", false)) {
			handler = new CatchupGenresHandler(mCtx);
		} else if (intent.getBooleanExtra("getCatchupDays", false)) {
			handler = new CatchupDaysHandler(mCtx);
		} else if (intent.getBooleanExtra("getCatchupChannel", false)) {
			handler = new CatchupChannelsHandler(mCtx);
		} else if (intent.getBooleanExtra("getCatchupProgramForDay", false)) {
			// A missing DATA gives -1, which is recorded like any real day, so a second request
			// without DATA also gets null.
			long day = intent.getLongExtra("DATA",
					-1);
			// The long is boxed and compared by value: asking for day 5 twice adds 5 and creates a
			// handler the first time, then finds 5 and returns null the second time.
			if (!mProgramDaysList.contains(day)) {
				mProgramDaysList.add(day);
				handler = new CatchupProgramsForDayHandler(mCtx, day);
			}
		} else if (intent.getBooleanExtra("getCatchupFeeds", false)) {
			// The flag is set before the handler does any work, so whatever that work's outcome,
			// feeds are not requested again until resetCacheData.
			if (!isFeedsLoaded) {
				isFeedsLoaded = true;
				handler = new CatchupFeedsHandler(mCtx);
			}
		} else if (intent.getBooleanExtra("getCatchupProgramForFeed", false)) {
			String feedId = intent.getStringExtra("DATA");
			// A null feedId is recorded too, so only the first request lacking DATA gets a
			// handler.
			if (!mFeedsList.contains(feedId)) {
				mFeedsList.add(feedId);
				// DATA is read a second time here and gives the same value as feedId.
				handler = new CatchupProgramsForFeedHandler(mCtx,
						intent.getStringExtra("DATA"));
			}
		} else if (intent.getBooleanExtra("getCatchupProgramDetails", false)) {
			String movieId = intent.getStringExtra("DATA");
			// Program details are not deduplicated; every such request gets a fresh handler.
			handler = new CatchupProgramDetailsHandler(mCtx, movieId);
		} else if (intent.getBooleanExtra("getCatchupProgramForSeries", false)) {
			// seriesId falls back to -1 when absent and, once boxed, is compared by value in the
			// list.
			int seriesId = intent.getIntExtra("DATA", -1);
			if (!mSeriesList.contains(seriesId)) {
				mSeriesList.add(seriesId);
				handler = new CatchupProgramsForSeriesHandler(mCtx, seriesId);
			}
		} else if (intent.getBooleanExtra("getCatchupProgramForChannel", false)) {
			String channelName = intent.getStringExtra("DATA");
			// Names are matched with equals, so names differing only in letter case count as
			// separate keys.
			if (!mProgramsChannelsList.contains(channelName)) {
				mProgramsChannelsList.add(channelName);
				handler = new CatchupProgramsForChannelHandler(mCtx,
						channelName);
			}
		} else if (intent.getBooleanExtra("getCatchupProgramForCategory", false)) {
			String categoryName = intent.getStringExtra("DATA");
			// Same dedup rule as channels: exact string equality, with null recorded like any
			// other key.
			if (!mProgramsCategoriesList.contains(categoryName)) {
				mProgramsCategoriesList.add(categoryName);
				handler = new CatchupProgramsForCategoryHandler(mCtx,
						categoryName);
			}
		} else if (intent.getBooleanExtra("getCatchupSeries", false)) {
			// Set before the handler runs, exactly like the feeds guard, so series load once per
			// reset.
			if (!isSeriesLoaded) {
				isSeriesLoaded = true;
				handler = new CatchupSeriesHandler(mCtx);
			}
		}
		// Null here means no flag matched, a dedup guard skipped the request, or the vodId was
		// missing.
		return handler;
	}

	/**
	 * Clearing the cached request lists and loaded flags
	 */
	public static void resetCacheData() {
		// Clearing these lets the next request for any previously seen day, feed, series, channel
		// or category create a handler again.
		mProgramDaysList.clear();
		mFeedsList.clear();
		mSeriesList.clear();
		mProgramsChannelsList.clear();
		mProgramsCategoriesList.clear();
		// Resetting both flags re-enables the one-time feeds and series loads.
		isSeriesLoaded = false;
		isFeedsLoaded = false;
	}
}
