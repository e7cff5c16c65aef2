/*
 * Serves the six catchup tables (days, genres, channels, programs, feeds, series) behind content
 * URIs under the "catchup" path, for DbContentProvider to delegate to. A UriMatcher built in the
 * constructor turns each URI into a code, and every operation switches on that code to pick a
 * table in the shared DbHelper database. Inserts and updates notify the content resolver after
 * writing. Queries on four of the tables start DataDownloaderService when an unfiltered read finds
 * nothing. Bulk inserts run one transaction per call with a precompiled statement.
 */
package tv.norvator.app.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import tv.norvator.app.interfaces.DbDataAccess;
import tv.norvator.app.services.DataDownloaderService;

/**
 * Data model location for catchup related database operations
 */
public class CatchupDataAccess implements DbDataAccess {
	/**
	 * Every URI below and every matcher entry shares this prefix, so changing it moves all six
	 * endpoints together.
	 */
	public static final String BASE_PATH = "catchup";
	
	public static final Uri CONTENT_DAYS_URI = Uri.parse("content://"
			+ DbContentProvider.AUTHORITY + "/" + BASE_PATH + "/Days");
	public static final Uri CONTENT_GENRES_URI = Uri.parse("content://"
			+ DbContentProvider.AUTHORITY + "/" + BASE_PATH + "/Genres");
	public static final Uri CONTENT_CHANNELS_URI = Uri.parse("content://"
			+ DbContentProvider.AUTHORITY + "/" + BASE_PATH + "/Channels");
	public static final Uri CONTENT_PROGRAMS_URI = Uri.parse("content://"
			+ DbContentProvider.AUTHORITY + "/" + BASE_PATH + "/Programs");
	public static final Uri CONTENT_FEEDS_URI = Uri.parse("content://"
			+ DbContentProvider.AUTHORITY + "/" + BASE_PATH + "/Feeds");
public static final Uri CONTENT_SERIES_URI = Uri.parse("content://"
			+ DbContentProvider.AUTHORITY + "/" + BASE_PATH + "/Series");
	
	/**
	 * These are the codes returned by the matcher, and they only need to be distinct from each
	 * other and from UriMatcher.NO_MATCH.
	 */
	private static final int DAYS = 0;
	private static final int GENRES = 1;
	private static final int CHANNELS = 2;
	private static final int PROGRAMS = 3;
	private static final int FEEDS = 4;
	private static final int SERIES = 5;
	
	private final Context mCtx;
	private UriMatcher mMatcher;
	/**
	 * This helper is shared with the other data-access classes through DbContentProvider, and this
	 * class never closes it.
	 */
	private final DbHelper mDbHelper;
	
	public CatchupDataAccess(Context ctx, DbHelper dbHelper) {
		mDbHelper = dbHelper;
		mCtx = ctx;
		// getUriMatcher returns mMatcher as-is, so it would be null if initMatcher were not run
		// here.
		initMatcher();
	}
	
	/**
	 * Initialize domain specific uri matcher and register uri's
	 */
	private void initMatcher() {
		// Paths are registered without an id segment, so a URI such as catchup/Days/5 gives
		// NO_MATCH and is rejected by delete, insert, query and update.
		mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// to get catchup days
		mMatcher.addURI(DbContentProvider.AUTHORITY, BASE_PATH + "/Days", DAYS);
		// to get genres
		mMatcher.addURI(DbContentProvider.AUTHORITY, BASE_PATH + "/Genres", GENRES);
		// to get channels
		mMatcher.addURI(DbContentProvider.AUTHORITY, BASE_PATH + "/Channels", CHANNELS);
		// to get programs
		mMatcher.addURI(DbContentProvider.AUTHORITY, BASE_PATH + "/Programs", PROGRAMS);
		// to get featured feeds
		mMatcher.addURI(DbContentProvider.AUTHORITY, BASE_PATH + "/Feeds", FEEDS);
		// to get series
		mMatcher.addURI(DbContentProvider.AUTHORITY, BASE_PATH + "/Series", SERIES);
	}
	
	/* (non-Javadoc)
	 * @see tv.norvator.app.interfaces.DbDataAccess#getUriMatcher()
	 */
	@Override
	public UriMatcher getUriMatcher() {
		return mMatcher;
	}
	
	/* (non-Javadoc)
	 * @see tv.norvator.app.interfaces.DbDataAccess#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The table comes only from the URI, while selection and selectionArgs pass straight to
		// SQLiteDatabase.delete. No change notification is sent after deleting.
		int uriType = mMatcher.match(uri);

		SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
		case DAYS:
			rowsDeleted = sqlDB.delete("Days", selection,
					selectionArgs);
			break;
		
		case GENRES:
			rowsDeleted = sqlDB.delete("CatchupGenres", selection,
					selectionArgs);
			break;
		case CHANNELS:
			rowsDeleted = sqlDB.delete("CatchupChannels", selection,
					selectionArgs);
			break;
		case PROGRAMS:
			rowsDeleted = sqlDB.delete("CatchupPrograms", selection,
					selectionArgs);
			break;
		case FEEDS:
			rowsDeleted = sqlDB.delete("CatchupFeeds", selection,
					selectionArgs);
			break;
		case SERIES:
			rowsDeleted = sqlDB.delete("CatchupSeries", selection,
					selectionArgs);
			break;
		default:
			// Do not authorize at root level deletion
			// to avoid unwanted "delete all"
			throw new IllegalArgumentException("Wrong Catchup content URI(query): " +  uri.toString());
		}
		return rowsDeleted;
	}
	
	/* (non-Javadoc)
	 * @see tv.norvator.app.interfaces.DbDataAccess#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = mMatcher.match(uri);

		SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();

		long id = 0;
		Uri tmpUri = null;
		switch (uriType) {
		case DAYS:
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
			// appended to the notified URI as-is.
			id = sqlDB.insert("Days", null, values);
			tmpUri = ContentUris.withAppendedId(CONTENT_DAYS_URI, id);
			// Notifies the single-row URI without requesting a network sync, and the collection
			// URI is notified once more after the switch.
			mCtx.getContentResolver().notifyChange(tmpUri, null, false);
			break;
		case GENRES:
			id = sqlDB.insert("CatchupGenres", null, values);
			tmpUri = ContentUris.withAppendedId(CONTENT_GENRES_URI, id);
			mCtx.getContentResolver().notifyChange(tmpUri, null, false);
			break;
		case CHANNELS:
			id = sqlDB.insert("CatchupChannels", null, values);
			tmpUri = ContentUris.withAppendedId(CONTENT_CHANNELS_URI, id);
			mCtx.getContentResolver().notifyChange(tmpUri, null, false);
			break;
		case PROGRAMS:
			id = sqlDB.insert("CatchupPrograms", null, values);
			tmpUri = ContentUris.withAppendedId(CONTENT_PROGRAMS_URI, id);
			mCtx.getContentResolver().notifyChange(tmpUri, null, false);
			break;
		case FEEDS:
			id = sqlDB.insert("CatchupFeeds", null, values);
			tmpUri = ContentUris.withAppendedId(CONTENT_FEEDS_URI, id);
			mCtx.getContentResolver().notifyChange(tmpUri, null, false);
			break;
		case SERIES:
			id = sqlDB.insert("CatchupSeries", null, values);
			tmpUri = ContentUris.withAppendedId(CONTENT_SERIES_URI, id);
			mCtx.getContentResolver().notifyChange(tmpUri, null, false);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// This second notification, on the URI the caller passed, fires after the per-row one and
		// uses the default sync behaviour.
		mCtx.getContentResolver().notifyChange(uri, null);
		return Uri.parse(BASE_PATH + "/" + id);

	}
	
	/* (non-Javadoc)
	 * @see tv.norvator.app.interfaces.DbDataAccess#bulkInsert(android.net.Uri, android.content.ContentValues[])
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		Log.d(getClass().getSimpleName(), "Batch insert for URI: " + uri.toString() + ", " + values.length + " items");
		int uriType = mMatcher.match(uri);

		int numInsertedElements = 0;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String sql = null;
		// An empty array returns 0 before any transaction is opened or any notification is sent.
		if (values == null || values.length == 0) {
			Log.w("CatchupDataAcess", "No values to insert, aborting");
			return 0;
		}
		// There is no default branch, so an unmatched URI opens no transaction, still notifies the
		// URI and returns 0.
		switch (uriType) {
		case DAYS:
			// Each branch runs all rows in one transaction. setTransactionSuccessful is reached
			// only if every row inserts, so one failing row makes endTransaction roll back the
			// whole batch and the exception reaches the caller.
			db.beginTransaction();
			try {
				sql = "INSERT INTO Days (date, numPrograms) values (?, ?)";
				SQLiteStatement insert = db.compileStatement(sql);
				for (ContentValues c : values) {
					// getAsLong and getAsInteger return boxed values, so a missing key gives null
					// and unboxing it throws, aborting the batch.
					insert.bindLong(1, c.getAsLong("date"));
					insert.bindLong(2, c.getAsInteger("numPrograms"));
					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;
		
		case GENRES:
			db.beginTransaction();
			try {
				sql = "INSERT INTO CatchupGenres (genreName, genreNumPrograms) values (?, ?)";
				SQLiteStatement insert = db.compileStatement(sql);
				for (ContentValues c : values) {
					// bindString rejects null, so every row must carry a genreName value.
					insert.bindString(1, c.getAsString("genreName"));
					insert.bindLong(2, c.getAsInteger("genreNumPrograms"));
					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;
		case CHANNELS:
			db.beginTransaction();
			try {
				sql = "INSERT INTO CatchupChannels (channelIndex, name) values (?, ?)";
				SQLiteStatement insert = db.compileStatement(sql);
				for (ContentValues c : values) {
					insert.bindString(1, c.getAsString("channelIndex"));
					insert.bindString(2, c.getAsString("name"));
					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;
		case PROGRAMS:
			db.beginTransaction();
			try {
				// The fifteen placeholders map one-to-one to the bind indexes below. Adding a
				// column means updating the column list, the placeholder count and the binds
				// together.
				sql = "INSERT INTO CatchupPrograms (id, title, shortDescription, description, poster, channelName, airdate, duration, categories, seriesId, seriesName, seasonId, seasonName, episodeNo, recommended) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				SQLiteStatement insert = db.compileStatement(sql);
				for (ContentValues c : values) {
					insert.bindString(1, c.getAsString("id"));
					insert.bindString(2, c.getAsString("title"));
					insert.bindString(3, c.getAsString("shortDescription"));
					insert.bindString(4, c.getAsString("description"));
					insert.bindString(5, c.getAsString("poster"));
					insert.bindString(6, c.getAsString("channelName"));
					insert.bindLong(7, c.getAsLong("airdate"));
					insert.bindLong(8, c.getAsInteger("duration"));
					insert.bindString(9, c.getAsString("categories"));
					insert.bindLong(10, c.getAsInteger("seriesId"));
					insert.bindString(11, c.getAsString("seriesName"));
					insert.bindString(12, c.getAsString("seasonId"));
					insert.bindString(13, c.getAsString("seasonName"));
					insert.bindString(14, c.getAsString("episodeNo"));
					insert.bindLong(15, c.getAsInteger("recommended"));
					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;
		case FEEDS:
			db.beginTransaction();
			try {
				sql = "INSERT INTO CatchupFeeds (feedId, description, published) values (?, ?, ?)";
				SQLiteStatement insert = db.compileStatement(sql);
				for (ContentValues c : values) {
					insert.bindString(1, c.getAsString("feedId"));
					insert.bindString(2, c.getAsString("description"));
					insert.bindLong(3, c.getAsInteger("published"));
					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;
			case SERIES:
			db.beginTransaction();
			try {
				sql = "INSERT INTO CatchupSeries (seriesId, seriesName, seriesNumPrograms, posterUrl, channelName, categories) values (?, ?, ?, ?, ?, ?)";
				SQLiteStatement insert = db.compileStatement(sql);			
				
				for (ContentValues c : values) {
					insert.bindString(1, c.getAsString("seriesId"));
					insert.bindString(2, c.getAsString("seriesName"));
					insert.bindLong(3, c.getAsInteger("seriesNumPrograms"));
					insert.bindString(4, c.getAsString("posterUrl"));
					insert.bindString(5, c.getAsString("channelName"));
					insert.bindString(6, c.getAsString("categories"));
					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;
		}
		Log.i(getClass().getSimpleName(), "Batch insert finished");
		
		
		// Notifies the collection URI once for the whole batch rather than once per row, without
		// requesting a network sync.
		mCtx.getContentResolver().notifyChange(uri, null, false);
		return numInsertedElements;
	}
	
	/* (non-Javadoc)
	 * @see tv.norvator.app.interfaces.DbDataAccess#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int what = mMatcher.match(uri);
		Cursor c = null;
		Intent intent = null;
		
		switch(what) {
			case DAYS:
				Log.d(getClass().getSimpleName(), "Query for DAYS");
				// An empty result with no selection means the table itself is empty, so
				// DataDownloaderService is started with the getCatchupDays flag. A filtered query
				// that matches nothing does not trigger a download.
				c = mDbHelper.getReadableDatabase().query("Days", projection, selection, selectionArgs, null, null, sortOrder);
				if( c.getCount() == 0 && selection == null) {
					intent = new Intent(mCtx, DataDownloaderService.class);
					intent.putExtra("getCatchupDays", true);
					// The empty cursor is still returned, because startService only queues the
					// download.
					mCtx.startService(intent);
				} 
				break;
			
			case GENRES:
				Log.d(getClass().getSimpleName(), "Query for GENRES");
				c = mDbHelper.getReadableDatabase().query("CatchupGenres", projection, selection, selectionArgs, null, null, sortOrder);
				if( c.getCount() == 0 && selection == null) {
					intent = new Intent(mCtx, DataDownloaderService.class);
					// Each table sets a different boolean extra on the same service intent to say
					// which list to fetch.
					intent.putExtra("getCatchupCategories", true);
					mCtx.startService(intent);
				}
				break;
			case CHANNELS:
				Log.d(getClass().getSimpleName(), "Query for CHANNELS");
				c = mDbHelper.getReadableDatabase().query("CatchupChannels", projection, selection, selectionArgs, null, null, sortOrder);
				if( c.getCount() == 0 && selection == null) {
					intent = new Intent(mCtx, DataDownloaderService.class);
					intent.putExtra("getCatchupChannel", true);
					mCtx.startService(intent);
				}
				break;
			case PROGRAMS:
				Log.d(getClass().getSimpleName(), "Query for PROGRAMS");
				c = mDbHelper.getReadableDatabase().query("CatchupPrograms", projection, selection, selectionArgs, null, null, sortOrder);
				// Programs and series never start a download from here, even when their tables are
				// empty.
				break;
			case FEEDS:
				Log.d(getClass().getSimpleName(), "Query for FEEDS");
				c = mDbHelper.getReadableDatabase().query("CatchupFeeds", projection, selection, selectionArgs, null, null, sortOrder);
				if( c.getCount() == 0 && selection == null) {
					intent = new Intent(mCtx, DataDownloaderService.class);
					intent.putExtra("getCatchupFeeds", true);
					mCtx.startService(intent);
				}
				break;
			case SERIES:
				Log.d(getClass().getSimpleName(), "Query for SERIES");
				c = mDbHelper.getReadableDatabase().query("CatchupSeries", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Wrong Catchup content URI(query): " +  uri.toString());
		}
		return c;
		
	}
	
	/* (non-Javadoc)
	 * @see tv.norvator.app.interfaces.DbDataAccess#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int what = mMatcher.match(uri);
		// Only DAYS and PROGRAMS can be updated, and the other four codes fall to the default
		// branch and throw.
		SQLiteDatabase sqlDB = mDbHelper.getReadableDatabase();
		int rowsUpdated = 0;
		switch(what) {
			case DAYS:
				rowsUpdated = sqlDB.update("Days", values, selection, selectionArgs);
				mCtx.getContentResolver().notifyChange(uri, null, false);
				break;
			case PROGRAMS:
				rowsUpdated = sqlDB.update("CatchupPrograms", values, selection, selectionArgs);
				mCtx.getContentResolver().notifyChange(uri, null, false);
				break;
			default:
				throw new IllegalArgumentException("Wrong Catchup content URI(query): " +  uri.toString());
		}
		
		return rowsUpdated;
		
	}
}
