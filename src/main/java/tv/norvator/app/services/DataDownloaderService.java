/*
 * Runs background data requests: DataDownloaderHandlersFactory turns each incoming intent into a
 * DataDownloaderHandler, whose execute does the work, and intents with no matching handler are
 * dropped. As an IntentService it handles intents one at a time on a single worker thread and
 * stops itself when its queue is empty. The string constants are intent extra keys that name a
 * request or its parameters; DataChangeService, for example, sends GET_DATA_GEN. The public static
 * fields are process-wide state, and clearDB resets part of it together with the local provider
 * tables when stored data must be discarded.
 */
package tv.norvator.app.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.data.DbHelper;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.factories.DataDownloaderHandlersFactory;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class DataDownloaderService extends IntentService {

	public DataDownloaderService() {
		super("DataDownloaderService");
        // The factory gets this service as its Context; it is created once per service instance
        // and reused for every intent.
        mHandlersFactory = new DataDownloaderHandlersFactory(this);
	}	
	
	public static final String GET_DATA_GEN = "getDataGen";
	public static final String STATION_ID = "statiomId";
	public static final String GET_CHANNELS = "getChannels";
	public static final String GET_PROGRAMS = "getPrograms";
	public static final String GET_RECOMMENDATIONS = "getRecommendations";
	public static final String ADD_PROGRAM_TO_RECORD = "addProgramToRecord";
	public static final String REMOVE_PROGRAM_FROM_RECORD = "removeProgramFromRecord";
	public static final String ADD_REMINDER = "addReminder";
	public static final String REMOVE_REMINDER = "removeReminder";
	public static final String GET_SUPERGENRES = "getSupergenres";  
	public static final String GET_RECORDINGS = "getRecordings";
	public static final String GET_REMINDERS = "getReminders"; 
	public static final String GET_FAV_CHANNELS = "getFavChannels";
	public static final String UPDATE_FAV_CHANNELS = "updateFavChannels";
	public static final String SET_LOCAL_REMINDERS = "setLocalReminders";
	public static final String UPDATE_FAV_VOD = "updateFavVod";
	public static final String GET_IMAGE = "getImage";
	public static final String IMAGE_URL = "imageUrl";
	public static final String IMAGE_WIDTH = "imageWidth";
	public static final String IMAGE_HEIGHT = "imageHeight";
	public static final String SHOULD_INSERT = "shouldInsert";
	public static final String DATA = "DATA";
	public static final String GET_VOD_AVAILABLE_MOVIES = "getVodAvailableMovies";
	public static final String GET_VOD_HISTORY_MOVIES = "getVodHistoryMovies";
	public static final String GET_VOD_RENTAL_MOVIES = "getVodRentalMovies";
	public static final String GET_VOD_FAVOURITES_MOVIES = "getVodFavouritesMovies";
	public static final String GET_VOD_FAVOURITES_LIST = "getVodFavouritesList";
	public static final String GET_VOD_QUEUE_MOVIES = "getVodQueueMovies";
	public static final String GET_VOD_OWNERS = "getVodOwners";
	public static final String GET_VOD_CATEGORIES = "getVodCategories";
	public static final String GET_VOD_FEEDS = "getVodFeeds";
	public static final String GET_VOD_4_FEEDS = "getVod4Feeds";
	public static final String GET_VOD_DETAILS = "getVodDetails";
	public static final String GET_VOD_RECOMM = "getVodRecomm";
	public static final String GET_VOD_NEWEST = "getVodNewest";
	public static final String ADD_VOD_TO_PRELOAD = "addVodToPreload";
    public static final String GET_REPLAY_RECOMMENDATIONS = "getReplayRecommendations";
    public static final String DELETE_IMAGES = "deleteImages";
	public static final String GET_CATCHUP_DAYS = "getCatchupDays";
	public static final String GET_CATCHUP_CHANNELS = "getCatchupChannel";
	public static final String GET_CATCHUP_GENRES = "getCatchupCategories";
	public static final String GET_CATCHUP_PROGRAM_FOR_CHANNEL = "getCatchupProgramForChannel";
	public static final String GET_CATCHUP_PROGRAM_FOR_SERIES = "getCatchupProgramForSeries";
	public static final String GET_CATCHUP_PROGRAMS_FOR_DAY = "getCatchupProgramForDay";
	public static final String GET_CATCHUP_PROGRAMS_FOR_FEED = "getCatchupProgramForFeed";
	public static final String GET_CATCHUP_PROGRAM_FOR_CATEGORY ="getCatchupProgramForCategory";
	public static final String GET_CATCHUP_SERIES = "getCatchupSeries";
	public static final String GET_CATCHUP_FEEDS = "getCatchupFeeds";
	public static final String GET_CATCHUP_PROGRAM_DETAILS = "getCatchupProgramDetails";
	public static final String LOOKUP_ID = "lookupId";
	public static final String CATCHUP_ID = "catchupId";
	public static final String END_TIME = "endTime";
	public static final String START_TIME = "startTime";
    public static final String VOD_ID = "vodId";
    public static final String UPDATE_BOOKMARKS_CATCHUP = "updateBookmarksCatchup";
	public static final String GET_BOOKMARKS = "getBookmarks";
	public static final String IS_FEED = "isFeed";
	public static final String CHANNEL_NAME = "channelName";
	public static final String PROGRAM_TITLE = "programTitle";
	public static final String LOC_ID = "locId";
	public static final String LIMIT = "limit";
	public static final String ADD = "add";
	public static final String ADD_TO_FAV = "addToFav";
	public static final String CHANNELS_ID = "channelId";

	public static final List<String> mUrlToDownload = new LinkedList<String>();
	/**
	 * Cleared by clearDB and by DataChangeHandler when EPG tables are emptied, so any code reading
	 * it sees the channels as not loaded.
	 */
	public static boolean mIsChannelsLoaded = false;
	public static boolean mLoadingChannels = false;
	/**
	 * Maps string keys to lists of longs; clearDB empties it together with the channel and program
	 * tables.
	 */
	public final static Map<String, List<Long>> mChannelsWithPrograms = new HashMap<String, List<Long>>();
	public static int mProgramsLoading = 0;

    private DataDownloaderHandlersFactory mHandlersFactory;

    @Override
	protected void onHandleIntent(Intent intent) {

        // The factory chooses the handler from the intent's contents. execute runs synchronously
        // on the worker thread, so the next queued intent waits until it returns.
        DataDownloaderHandler handler = mHandlersFactory.createhandler(intent);

        if(handler != null){
            handler.execute();
        }
	}

	/**
	 * Resets the in-memory loading state first, then asks each provider to delete its rows, and
	 * ends with clearCatchupDB. The provider deletes run on the calling thread.
	 */
	public static void clearDB(Context ctx){
		Log.w("DataDownloaderService", "Clearing database!");
		mIsChannelsLoaded = false;
		mChannelsWithPrograms.clear();
		DbHelper.resetLoadedVar();

		// The selection "_id != ?" with "-1" asks each provider to remove every row whose _id is
		// not -1. This covers EPG channels, programs, recommendations, reminders, recordings and
		// supergenres, plus VOD movies.
		ctx.getContentResolver().delete(EpgDataAccess.CONTENT_CHANNELS_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(EpgDataAccess.CONTENT_PROGRAMS_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(EpgDataAccess.CONTENT_RECOMMENDATIONS_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(EpgDataAccess.CONTENT_REMINDERS_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(EpgDataAccess.CONTENT_RECORDINGS_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(EpgDataAccess.CONTENT_SUPERGENRES_URI, "_id != ? ", new String[] {"-1"});

		clearCatchupDB(ctx);
	}
	
	/**
	 * Uses the same _id != -1 selection on the catch-up channels, days, genres, programs, feeds
	 * and series, then calls resetCacheData so the factory's cache is cleared along with these
	 * tables.
	 */
	public static void clearCatchupDB(Context ctx){
		ctx.getContentResolver().delete(CatchupDataAccess.CONTENT_CHANNELS_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(CatchupDataAccess.CONTENT_DAYS_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(CatchupDataAccess.CONTENT_GENRES_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(CatchupDataAccess.CONTENT_PROGRAMS_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(CatchupDataAccess.CONTENT_FEEDS_URI, "_id != ? ", new String[] {"-1"});
		ctx.getContentResolver().delete(CatchupDataAccess.CONTENT_SERIES_URI, "_id != ? ", new String[] {"-1"});
		DataDownloaderHandlersFactory.resetCacheData();
	}
}
