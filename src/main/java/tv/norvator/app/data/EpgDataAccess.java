/*
 * Serves the programme guide tables (channels, programs, reminders, recommendations, recordings,
 * supergenres) behind content URIs under the "epg" path, for a provider that hands its calls to a
 * DbDataAccess. Each public method matches the incoming URI to an integer code with the shared
 * UriMatcher, then runs plain table operations or SQL joins built here on the DbHelper database.
 * Many reads also trigger downloads: when a query comes back empty, or a DbHelper flag shows a
 * data set was never loaded, they start DataDownloaderService with an extra naming what to fetch.
 * The service's later inserts come through bulkInsert, which notifies observers so cursors can
 * reload. The matcher is built in the constructor, before any other method can run.
 */
package tv.norvator.app.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import tr.ixvoza.app.R;

import tv.norvator.app.interfaces.DbDataAccess;
import tv.norvator.app.misc.ReminderManager;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.services.DataDownloaderService;

public class EpgDataAccess implements DbDataAccess {

	/**
	 * Built once by initMatcher, which maps each path below to one of the integer codes; every
	 * method here switches on its result, so a path not registered there always lands in that
	 * method's default branch.
	 */
	private UriMatcher mMatcher;
	private final DbHelper mDbHelper;
	private final Context mCtx;

	/**
	 * Match codes returned by mMatcher; they only need to be distinct from each other. CHANNEL_ID
	 * is never registered with addURI.
	 */
	private static final int CHANNEL = 0;
	private static final int CHANNEL_ID = 1;
	private static final int PROGRAM = 2;
	private static final int PROGRAM_ID = 3;
	private static final int CHANNEL_PROGRAM = 4;
	private static final int CHANNEL_FAV = 5;
	private static final int PROGRAM_CHANNEL_NAME = 6;
	private static final int RECOMMENDATIONS = 7;
	private static final int REMINDERS = 8;
	private static final int REMINDERS_LOCAL = 9;
	private static final int PROGRAMS_REMINDERS = 10;
	private static final int PROGRAM_CHANNEL_NUMBER = 11;
	private static final int PROGRAMS_NOW = 12;
	private static final int PROGRAMS_NOW_NEXT = 13;
	private static final int RECOMMENDATIONS_WITH_STREAM = 14;
	private static final int RECORDINGS = 15;
	private static final int PROGRAMS_REMINDERS_RECORDINGS = 16;
	private static final int SUPERGENRES = 17;
	private static final int REPLAY_CHANNELS_WITH_PROGRAMS = 18;
	private static final int REMINDERS_WITH_DETAILS = 19;

	public static final String BASE_PATH = "epg";
	public static final Uri CONTENT_CHANNELS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "Channels");
	public static final Uri CONTENT_PROGRAMS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "Programs");
	/**
	 * The "#" is kept as a literal character by Uri.parse; in the matcher the same "#" is a
	 * wildcard for one numeric segment, so a URI matching PROGRAM_ID looks like
	 * CONTENT_PROGRAMS_URI followed by a number, for example ".../Programs/42", and query uses 42
	 * as the locId.
	 */
	public static final Uri CONTENT_PROGRAMS_ID_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "Programs/#");
	public static final Uri CONTENT_CHANNELS_PROGRAMS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "ChannelsPrograms");
	public static final Uri CONTENT_CHANNELS_FAV_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "ChannelsFav");
	public static final Uri CONTENT_PROGRAM_CHANNEL_NAME_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "ProgramChannelName");
	public static final Uri CONTENT_PROGRAMS_NOW = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "ProgramsNow");
	public static final Uri CONTENT_RECOMMENDATIONS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "Recommendations");
	public static final Uri CONTENT_REMINDERS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "Reminders");
	public static final Uri CONTENT_REMINDERS_LOCAL_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "RemindersLocal");
	public static final Uri CONTENT_PROGRAMS_REMINDERS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "ProgramsReminders");
	public static final Uri CONTENT_PROGRAM_CHANNEL_NUMBER_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "ProgramChannelNumber");
	public static final Uri CONTENT_PROGRAMS_NOW_NEXT_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "ProgramsNowNext");
	public static final Uri CONTENT_RECOMMENDATIONS_WITH_STREAM_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "RecommendationsWithStream");
	public static final Uri CONTENT_RECORDINGS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "Recordings");
	public static final Uri CONTENT_PROGRAMS_REMINDERS_RECORDINGS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "ProgramsRemindersRecordings");
    public static final Uri CONTENT_SUPERGENRES_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "Supergenres");
    public static final Uri CONTENT_REPLAY_CHANNELS_WITH_PROGRAMS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "ReplayChannelsWithPrograms");
	public static final Uri CONTENT_REMINDERS_WITH_DETAILS_URI = Uri.parse("content://tr.ixvoza.app.data/" + BASE_PATH + "/" + "RemindersWithDetails");
	

	/**
	 * initMatcher runs before the constructor returns, so the matcher exists for every later call;
	 * the context is used for notifications, string resources, preferences and starting the
	 * downloader service.
	 */
	public EpgDataAccess(Context ctx, DbHelper dbHelper) {
		mDbHelper = dbHelper;
		mCtx = ctx;
		initMatcher();
	}

	private Context getContext() {
		return mCtx;
	}

	private void initMatcher() {
		// NO_MATCH makes match() return -1 for unknown paths, a value no case handles, so each
		// switch sends it to its default branch.
		mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "Channels", CHANNEL);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "Programs", PROGRAM);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "Programs/#", PROGRAM_ID);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "ChannelsPrograms", CHANNEL_PROGRAM);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "ChannelsFav", CHANNEL_FAV);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "ProgramChannelName", PROGRAM_CHANNEL_NAME);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "ProgramsNow", PROGRAMS_NOW);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "Recommendations", RECOMMENDATIONS);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "Reminders", REMINDERS);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "RemindersLocal", REMINDERS_LOCAL);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "ProgramsReminders", PROGRAMS_REMINDERS);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "ProgramChannelNumber", PROGRAM_CHANNEL_NUMBER);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "ProgramsNowNext", PROGRAMS_NOW_NEXT);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "RecommendationsWithStream", RECOMMENDATIONS_WITH_STREAM);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "Recordings", RECORDINGS);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "ProgramsRemindersRecordings", PROGRAMS_REMINDERS_RECORDINGS);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "Supergenres", SUPERGENRES);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "ReplayChannelsWithPrograms", REPLAY_CHANNELS_WITH_PROGRAMS);
		mMatcher.addURI("tr.ixvoza.app.data", BASE_PATH + "/" + "RemindersWithDetails", REMINDERS_WITH_DETAILS);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int affectedRows = 0;
		final int what = mMatcher.match(uri);
		SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
		switch (what) {
		case CHANNEL:
			affectedRows = sqlDB.delete("Channels", selection, selectionArgs);
			break;
		case PROGRAM:
			affectedRows = sqlDB.delete("Programs", selection, selectionArgs);
			break;
		case REMINDERS:
			// All local alarms are removed before any row goes, whatever the selection; the
			// "setLocalReminders" request that bulkInsert sends after a reminder batch sets them
			// again from the rows that remain.
			ReminderManager.removeAllLocalAlarms(getContext());
			affectedRows = sqlDB.delete("Reminders", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case RECOMMENDATIONS:
			affectedRows = sqlDB.delete("Recommendations", selection, selectionArgs);
			break;
		case RECORDINGS:
			//delete recordings
			mDbHelper.setIsRecommendsLoaded(false);
			affectedRows = sqlDB.delete("Recordings", selection, selectionArgs);
			break;
        case SUPERGENRES:
            affectedRows = sqlDB.delete("Supergenres", selection, selectionArgs);
            break;
		default:
			throw new IllegalArgumentException("Wrong EPG content URI(query): " + uri.toString());
		}

		return affectedRows;

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = mMatcher.match(uri);
		SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
		long id = 0;
		Uri lastUri = null;
		switch (uriType) {
		case CHANNEL:
			id = sqlDB.insert("Channels", null, values);
			lastUri = ContentUris.withAppendedId(CONTENT_CHANNELS_URI, id);
			getContext().getContentResolver().notifyChange(lastUri, null, false);
			break;
		case PROGRAM:
			id = sqlDB.insert("Programs", null, values);
			lastUri = ContentUris.withAppendedId(CONTENT_PROGRAMS_URI, id);
			getContext().getContentResolver().notifyChange(lastUri, null, false);
			break;
		case REMINDERS:
			id = sqlDB.insert("Reminders", null, values);
			lastUri = ContentUris.withAppendedId(CONTENT_REMINDERS_URI, id);
			getContext().getContentResolver().notifyChange(lastUri, null, false);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);

		// The returned URI is relative, "epg/<id>", for example "epg/17" for row 17, not one of
		// the content URIs above.
		return Uri.parse(BASE_PATH + "/" + id);

	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int uriType = mMatcher.match(uri);
		int numInsertedElements = 0;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		String sql;

		switch (uriType) {
		case CHANNEL:
			db.beginTransaction();
			try {
				sql = "INSERT INTO Channels (channelIdForStreamUrl, channelName, channelNumber, flags, iconURL, playable, stationId)"
						+ " values (?, ?, ?, ?, ?, ?, ?)";

				SQLiteStatement insert = db.compileStatement(sql);

				// Bind indices are 1-based and follow the column order in the INSERT text. A key
				// missing from a ContentValues makes getAsLong return null, whose unboxing throws
				// and rolls back the batch, and bindString rejects null with
				// IllegalArgumentException.
				for (ContentValues c : values) {

					insert.bindString(1, c.getAsString("channelIdForStreamUrl"));
					insert.bindString(2, c.getAsString("channelName"));
					insert.bindLong(3, c.getAsLong("channelNumber"));
					insert.bindLong(4, c.getAsLong("flags"));
					insert.bindString(5, c.getAsString("iconURL"));
					insert.bindLong(6, c.getAsLong("playable"));
					insert.bindString(7, c.getAsString("stationId"));

					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;
		case PROGRAM:
			db.beginTransaction();
			try {
				sql = "INSERT INTO Programs (channelId, cover, description, endTime, genre, locId, minAge, programId, startTime, title, sg, halfLocId)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				SQLiteStatement insert = db.compileStatement(sql);

				for (ContentValues c : values) {

					insert.bindLong(1, c.getAsLong("channelId"));
					insert.bindString(2, c.getAsString("cover"));
					insert.bindString(3, c.getAsString("description"));
					insert.bindLong(4, c.getAsLong("endTime"));
					// genre is the only column with a fallback: a missing genre is stored as an
					// empty string, so bindString never receives null for it.
					if (c.getAsString("genre") != null) {
						insert.bindString(5, c.getAsString("genre"));
					} else {
						insert.bindString(5, "");
					}
					insert.bindString(6, c.getAsString("locId"));
					insert.bindLong(7, c.getAsLong("minAge"));
					insert.bindString(8, c.getAsString("programId"));
					insert.bindLong(9, c.getAsLong("startTime"));
					insert.bindString(10, c.getAsString("title"));
					insert.bindString(11, c.getAsString("sg"));
					insert.bindString(12, c.getAsString("halfLocId"));

					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;
		case RECOMMENDATIONS:
			db.beginTransaction();
			try {
				sql = "INSERT INTO Recommendations (programName, channelName, iconUrl, endTime, startTime, type) values (?, ?, ?, ?, ?, ?)";

				SQLiteStatement insert = db.compileStatement(sql);

				for (ContentValues c : values) {

					insert.bindString(1, c.getAsString("programName"));
					insert.bindString(2, c.getAsString("channelName"));
					insert.bindString(3, c.getAsString("iconUrl"));
					insert.bindLong(4, c.getAsLong("endTime"));
					insert.bindLong(5, c.getAsLong("startTime"));
					insert.bindLong(6, c.getAsLong("type"));

					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;
		case REMINDERS:
			db.beginTransaction();
			try {
				sql = "INSERT INTO Reminders (channelName, date, lookupId, name) values (?, ?, ?, ?)";

				SQLiteStatement insert = db.compileStatement(sql);

				for (ContentValues c : values) {

					insert.bindString(1, c.getAsString("channelName"));
					insert.bindLong(2, c.getAsLong("date"));
					insert.bindString(3, c.getAsString("lookupId"));
					insert.bindString(4, c.getAsString("name"));

                    insert.executeInsert();
                    numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}

			// set all local reminders
			Intent i = new Intent(getContext(), DataDownloaderService.class);
			i.putExtra("setLocalReminders", true);
			getContext().startService(i);
			break;
		case RECORDINGS:
			db.beginTransaction();
			try {
				sql = "INSERT INTO Recordings (recName, recId, taskKey, recChannelName, recProgramTitle, cas, recStartTime, stopTime, recLocId,"
						+ " duration, stopMarker, watched) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				SQLiteStatement insert = db.compileStatement(sql);

				for (ContentValues c : values) {

					insert.bindString(1, c.getAsString("recName"));
					insert.bindString(2, c.getAsString("recId"));
					// taskKey here and supergenreId below are read with getAsInteger and widened
					// to long for binding.
					insert.bindLong(3, c.getAsInteger("taskKey"));
					insert.bindString(4, c.getAsString("recChannelName"));
					insert.bindString(5, c.getAsString("recProgramTitle"));
					insert.bindLong(6, c.getAsLong("cas"));
					insert.bindLong(7, c.getAsLong("recStartTime"));
					insert.bindLong(8, c.getAsLong("stopTime"));
					insert.bindString(9, c.getAsString("recLocId"));
					insert.bindLong(10, c.getAsLong("duration"));
					insert.bindLong(11, c.getAsLong("stopMarker"));
					insert.bindLong(12, c.getAsLong("watched"));

					insert.executeInsert();
					numInsertedElements++;
				}
				db.setTransactionSuccessful();
				insert.close();
			} finally {
				db.endTransaction();
			}
			break;

        case SUPERGENRES:
            db.beginTransaction();
            try {
                sql = "INSERT INTO Supergenres (supergenreId, supergenreName) values (?, ?)";

                SQLiteStatement insert = db.compileStatement(sql);

                for (ContentValues c : values) {

                    insert.bindLong(1, c.getAsInteger("supergenreId"));
                    insert.bindString(2, c.getAsString("supergenreName"));

                    insert.executeInsert();
                    numInsertedElements++;
                }
                db.setTransactionSuccessful();
                insert.close();
            } finally {
                db.endTransaction();
            }
            break;

		default:
			break;
		}
		Log.i(getClass().getSimpleName(), "Batch insert finished");
		// One change notification for the whole batch, on the collection URI and with
		// syncToNetwork false, instead of one per row.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return numInsertedElements;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int uriType = mMatcher.match(uri);
		String selectSql;
		Cursor cursor;

		switch (uriType) {

		case CHANNEL:

			Log.d(getClass().getSimpleName(), "Query for CHANNELS");
			cursor = mDbHelper.getReadableDatabase().query("Channels", projection, selection, selectionArgs, null, null, sortOrder);

			// only if not filtered request
			if (cursor.getCount() == 0 && selection == null) {

				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getChannels", true);
                getContext().startService(intent);
			}
			break;

		case CHANNEL_PROGRAM:
			// Expects selectionArgs[0] to be a time in milliseconds, [1] a category label compared
			// with string resources, [2] a time-mode label, and an optional [3] of "noEmpty".
			// Indexes 1 and 2 are read unconditionally, so fewer than three arguments throws
			// ArrayIndexOutOfBoundsException. The result has one row per channel, left-joined with
			// a program that fits the time window.
			long startDebug = System.currentTimeMillis();

			long tStart = System.currentTimeMillis();
			long tEnd = System.currentTimeMillis();
			if (selectionArgs.length > 0) {
				tStart = Long.parseLong(selectionArgs[0]);
				tEnd = Long.parseLong(selectionArgs[0]);
			}

			boolean favoritesOnly = false;
			int flagFilterId = -1;

			// Only one category applies: the favorites label sets favoritesOnly, the webcam and
			// radio labels select flag bit 128 or 16, and any other label leaves flagFilterId at
			// -1, which later excludes both bits.
			if (selectionArgs[1].equals(getContext().getString(R.string.favorites))) {
                //epg favorites
				favoritesOnly = true;

			} else if (selectionArgs[1].equals(getContext().getString(R.string.webcam))) {
				//epg webcams
				flagFilterId = 128;
			} else if (selectionArgs[1].equals(getContext().getString(R.string.radio))) {
                //epg radio
                flagFilterId = 16;
            }

			boolean tonightOnly = false;
			boolean startFromZero = false;

			// Tonight mode replaces tStart with Utils.getStartTimeForTonightPrograms(tStart), and
			// next mode flips the join test to startTime > tStart. Both set tEnd to 0, so the
			// join's "p.endTime > ?" accepts any program with a positive end time.
			if (selectionArgs[2].equals(getContext().getString(R.string.tonight))) {
                //epg tonight
				tonightOnly = true;
				tStart = Utils.getStartTimeForTonightPrograms(tStart);
				tEnd = 0;
			} else if (getContext().getString(R.string.next).equals(selectionArgs[2])) {
                //epg next
				startFromZero = true;
				tEnd = 0;
			}

			boolean onlyEnabledChannels = false;
			if (selectionArgs.length > 3 && "noEmpty".equals(selectionArgs[3])) {
				onlyEnabledChannels = true;
			}

			// 2,400,000 ms is 40 × 60,000 ms. The text built here is appended only in tonight
			// mode. It adds a test for programs longer than 40 minutes, plus an alternative clause
			// for a program that is on air at tStart + 40 minutes.
			long diffProgramsForToNights = 2400000; // 40 min 
			String andPosibleProgramCondition = " AND (p.endTime - p.startTime) > " + diffProgramsForToNights;

			andPosibleProgramCondition += " OR (p.startTime <= " + (tStart + diffProgramsForToNights) + " AND "
					+ "p.endTime >= " + (tStart + diffProgramsForToNights) + ")";

			// The time tests sit in the LEFT JOIN's ON clause, not in WHERE, so a channel with no
			// fitting program still appears, with null program columns. The two "?" are bound at
			// rawQuery, tStart first and then tEnd.
			selectSql = "Select c._id, c.channelName, c.channelFavourite, c.stationId, c.iconURL, c.flags, c.playable, c.channelFavourite, "
					+ "p._id, p.programId, p.locId, p.channelId, p.endTime, p.startTime, p.title, p.genre, p.cover "

					+ "FROM Channels c LEFT JOIN Programs p ON c.stationId=p.channelId AND ((p.startTime" + (startFromZero ? " > " : " < ")
					+ " ?" + " AND p.endTime > ?)" + (tonightOnly ? andPosibleProgramCondition : "") + ")";

			// for channelNumber order we need to add additional wrapper query for channels with programs
			if (startFromZero) {
                //epg next
				selectSql = "select * from (" + selectSql + "order by c.channelNumber, p.startTime DESC) AS total";

			}

			// The playable-only filter applies only for "noEmpty" in the plain mode; next and
			// tonight ignore it.
			boolean usePlayableOnlyFilter = false;
			if (onlyEnabledChannels && !startFromZero && !tonightOnly) {
				usePlayableOnlyFilter = true;
			}

			// WHERE is opened here only when at least one of the three filters applies; otherwise
			// the default radio/webcam exclusion below opens it itself. Example: "noEmpty" with no
			// category gives " WHERE c.playable > 0  AND (c.flags & 16 == 0) AND (c.flags & 128 ==
			// 0)", followed by the GROUP BY.
			if (favoritesOnly || usePlayableOnlyFilter || flagFilterId > 0) {
				selectSql += " WHERE ";
			}

			if (usePlayableOnlyFilter) {
				selectSql += "c.playable > 0 " + (favoritesOnly || flagFilterId > 0 ? "AND " : "");
			}

			if (favoritesOnly) {
                // Next mode filters the wrapped subquery, so its columns are named through the
                // alias total; other modes name Channels columns through c.
                selectSql += (startFromZero ? ("total.") : "c.") + "channelFavourite > 0" + (flagFilterId > 0 ? "AND " : "");
			}
			if (flagFilterId > 0) {
				selectSql += " (" + (startFromZero ? "total." : "c.") + "flags & " + flagFilterId + " != 0)";
			}
			// This block is skipped for favorites, so the favorites list can include radio and
			// webcam channels; every other list without a chosen category leaves out any channel
			// with bit 16 or 128 set.
			if (!favoritesOnly && flagFilterId == -1) {
				selectSql += (usePlayableOnlyFilter ? " AND " : " WHERE ");
				//show only channels that are neither radio nor webcam
				selectSql += startFromZero ? "(total.flags & 16 == 0) AND (total.flags & 128 == 0)" : "(c.flags & 16 == 0) AND (c.flags & 128 == 0)";
			}

			// Collapses the joined rows to one per channel; in next mode it groups the subquery
			// that is sorted by channelNumber and then by startTime, latest first.
			selectSql += " GROUP BY " + (startFromZero ? ("total.") : "c.") + "_id";

			Log.d(getClass().getSimpleName(), "DB QUERY: " + selectSql);

			// The formatted times feed only the debug log line and do not affect the query.
			SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			String st = df.format(new Date(tStart));
			String en = df.format(new Date(tEnd));
			Log.d(getClass().getSimpleName(), "DB QUERY params: " + st + ", " + en);

			// sortOrder is appended after GROUP BY, so in next mode it has to use column names
			// that the total subquery exposes.
			if (sortOrder != null) {
				selectSql += " ORDER BY " + sortOrder;
			}

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql, new String[] { tStart + "", tEnd + "" });

			// An empty favorites result never starts a download; any other empty result requests
			// the channel list again.
			if (cursor.getCount() == 0 && !favoritesOnly) {

				Intent intent = new Intent(getContext(), DataDownloaderService.class);
                intent.putExtra("getChannels", true);
				getContext().startService(intent);
			}

			long endDebug = System.currentTimeMillis();

			Log.d(getClass().getSimpleName(), "Query CHANNEL_PROGRAM: " + cursor.getCount() + " results in " + (endDebug - startDebug) + " ms");
			break;

		case CHANNEL_ID:
			cursor = null;
			break;

		case PROGRAM_CHANNEL_NAME:

			// With two arguments, they are a channelId and an exact startTime; any other count
			// uses the single LIKE placeholder, so selectionArgs must then hold exactly one
			// pattern, such as a locId, which may contain % wildcards. Both forms inner-join
			// Channels on stationId, so a program whose channel is not stored is never returned.
			if (selectionArgs.length == 2) {
				selectSql = "Select  p.channelId, p.cover, p.description, p.endTime, p.genre, p.locId, p.minAge, p.programId, p.startTime, "
						+ "p.title, p.halfLocId, c.channelName, c.channelNumber, c.iconURL, c.playable, c.flags, c.channelFavourite "
						+ "FROM Programs p INNER JOIN Channels c ON p.channelId = c.stationId"
						+ " WHERE channelId = ?  AND startTime = ? ";

			} else {
				selectSql = "Select  p.channelId, p.cover, p.description, p.endTime, p.genre, p.locId, p.minAge, p.programId, p.startTime, "
						+ "p.title, p.halfLocId, c.channelName, c.channelNumber, c.iconURL, c.playable, c.flags, c.channelFavourite "
						+ "FROM Programs p INNER JOIN Channels c ON p.channelId = c.stationId"
						+ " WHERE locId LIKE ? ";
			}

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql, selectionArgs);

			// start intent to get reminders
			if (!mDbHelper.isRemindersLoaded()) {
				// The flag is set before the service starts, so only the first query to find it
				// unset requests reminders, even when many queries arrive close together; the
				// other program branches repeat the same guard.
				mDbHelper.setReminderLoaded(true);
				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getReminders", true);
				getContext().startService(intent);
			}

			break;
		case PROGRAM:

			// Runs the caller's Programs query as given. On an empty result with more than two
			// arguments, it reads them as channel ids followed by a start time and an end time, to
			// build a download request.
			cursor = mDbHelper.getReadableDatabase().query("Programs", projection, selection, selectionArgs, null, null, sortOrder);

			// start service for programs
			boolean sendPrograms = true;
			if (cursor.getCount() == 0) {
				if (sendPrograms && selectionArgs != null && selectionArgs.length > 2) {

					// all but the last two arguments are channel ids, the last two are times
					int channelNumber = selectionArgs.length - 2;
					String[] channelsId = new String[channelNumber];
					long[] time = new long[2];

					for (int i = 0; i < channelsId.length; i++) {
						channelsId[i] = selectionArgs[i];
					}

					time[0] = Utils.getStartTimeForProgramList(Long.parseLong(selectionArgs[selectionArgs.length - 2]));
					time[1] = Utils.getStartTimeForProgramList(Long.parseLong(selectionArgs[selectionArgs.length - 1])) + 1000 * 60 * 60 * 24;

					Intent intent = new Intent(getContext(), DataDownloaderService.class);
					intent.putExtra("getPrograms", true);
					intent.putExtra("channelId", channelsId);
					intent.putExtra("startTime", time[0]);
					intent.putExtra("endTime", time[1]);
					getContext().startService(intent);
				}
			}

			// start intent to get reminders
			if (!mDbHelper.isRemindersLoaded()) {

				mDbHelper.setReminderLoaded(true);
				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getReminders", true);
				getContext().startService(intent);
			}

			break;
		case PROGRAM_ID:

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("Programs");
			// The matcher only admits digits in this segment. SQLiteQueryBuilder combines this
			// WHERE part with any caller selection using AND.
			queryBuilder.appendWhere("locId = " + uri.getLastPathSegment());
			cursor = queryBuilder.query(mDbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

			// start intent to get reminders
			if (!mDbHelper.isRemindersLoaded()) {
				mDbHelper.setReminderLoaded(true);
				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getReminders", true);
				getContext().startService(intent);
			}

			break;
		case PROGRAMS_NOW_NEXT:
			// selectionArgs[0] is a channel number, or a station id when a fifth argument equals
			// "id"; [1] is a time in milliseconds. Only these two are bound, because the SQL has
			// two markers. Ordering by startTime with LIMIT 2 returns the two earliest programs
			// that end after that time: the one on air and the one after it.
			boolean isIdPresentInSelelelection = false;
			if (selectionArgs != null && selectionArgs.length > 4 && "id".equals(selectionArgs[4])) {
				//search by station id
				isIdPresentInSelelelection = true;
			}

			String searchByField = "channelNumber";

			if (isIdPresentInSelelelection) {
				//channel id search
				searchByField = "stationId";
			}

			selectSql = "Select distinct p._id, p.programId, p.channelId, p.endTime, p.startTime, p.title, p.genre, p.cover, "
					+ "p.description, p.locId, c.channelNumber, c.channelFavourite, c.stationId, c.channelName, "
					+ "c.channelIdForStreamUrl, c.iconURL FROM Programs p LEFT JOIN Channels c ON p.channelId = c.stationId"
					+ " WHERE c." + searchByField + " = ?"
					+ " AND (p.endTime > ? )" + " ORDER BY p.startTime LIMIT 2";

			String[] selArgs = new String[2];
			selArgs[0] = selectionArgs[0];
			selArgs[1] = selectionArgs[1];

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql, selArgs);

			Log.d(getClass().getSimpleName(), "Query NOW_NEXT " + selectSql + ", params: " + selArgs[0] + ", " + selArgs[1]);

			break;
		case RECOMMENDATIONS: {
			// The cursor is returned in every case; the rest of this branch only decides whether
			// to start a refresh.
			cursor = mDbHelper.getReadableDatabase().query("Recommendations", projection, selection, selectionArgs, null, null,
					sortOrder);

			// get timestamp for rec data
			SharedPreferences preferences = getContext().getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
			// The saved load time is read from the "kSharedPref" preferences under "timestamp",
			// with -1 when it is missing; this method never writes it.
			long timestamp = preferences.getLong("timestamp", -1);

			// reload if table is empty and not yet loaded, or data is older than 2 minutes
			long rts = (1000 * 60 * 2);
			long tdiff = timestamp + rts;

			// The early break keeps the cached rows unless the table is empty while not yet
			// loaded, or timestamp + 120,000 ms has passed. Example: saved at T, a query at T +
			// 60,000 keeps them and one at T + 180,000 downloads. With no saved time, -1 + 120,000
			// is long past, so a download always starts.
			if (!(cursor.getCount() == 0 && !mDbHelper.isRecommendsLoaded()) && (tdiff >= System.currentTimeMillis())) {
				break;
			}

			mDbHelper.setIsRecommendsLoaded(true);

			Intent intent = new Intent(getContext(), DataDownloaderService.class);

			// A first argument of "1" requests replay recommendations; null arguments or any other
			// first value request the normal set.
			if (selectionArgs != null && selectionArgs[0].equals("1")) {
				// replay channels
				intent.putExtra("getReplayRecommendations", true);
			} else {
				intent.putExtra("getRecommendations", true);
			}

			getContext().startService(intent);

			break;
		}
		case REMINDERS:
			cursor = mDbHelper.getReadableDatabase().query("Reminders", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case REMINDERS_LOCAL: // hides _id field

			// The inner join keeps only reminders whose name equals a stored program's locId, and
			// returns that program's startTime and title with them.
			selectSql = "Select  r.channelName, r.name, p.startTime, p.locId, p.title "

					+ "FROM Reminders r INNER JOIN Programs p ON r.name = p.locId";

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql, selectionArgs);
			break;
		case PROGRAMS_REMINDERS:

			// Arguments are a channelId, a lower bound on start time and an upper bound on end
			// time; r.lookupId is null for programs that have no reminder.
			selectSql = "Select  p._id, p.channelId, p.cover, p.description, p.endTime, p.genre, p.locId, p.minAge, p.programId, "
					+ "p.startTime, p.title, r.lookupId"

					+ " FROM Programs p LEFT JOIN Reminders r ON p.locId = r.name"
					+ " WHERE channelId = ? AND startTime > ? AND endTime < ? ";

			// start intent to get reminders
			if (!mDbHelper.isRemindersLoaded()) {
				mDbHelper.setReminderLoaded(true);
				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getReminders", true);
				getContext().startService(intent);
			}

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql, selectionArgs);

			// start service if there is no data for reminders

			if (cursor.getCount() == 0) {
				String[] channelsId = new String[1];
				long[] time = new long[2];
				channelsId[0] = selectionArgs[0];

				time[0] = Utils.getStartTimeForProgramList(Long.parseLong(selectionArgs[1]));
				time[1] = Utils.getStartTimeForProgramList(Long.parseLong(selectionArgs[2])) + 1000 * 60 * 60 * 24;

				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getPrograms", true);
				intent.putExtra("channelId", channelsId);
				intent.putExtra("startTime", time[0]);
				intent.putExtra("endTime", time[1]);
				getContext().startService(intent);
			}
			break;
		case PROGRAM_CHANNEL_NUMBER:
			// Arguments are a channel number and then the same time twice, selecting the program
			// on air at that moment: started before it and ending after it.
			selectSql = "Select p._id, p.programId, p.channelId, p.endTime, p.startTime, p.title, p.genre, p.cover, "
					+ "c.channelNumber, c.stationId FROM Programs p LEFT JOIN Channels c ON p.channelId = c.stationId"
					+ " WHERE c.channelNumber = ? AND startTime < ? AND endTime > ? ";

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql, selectionArgs);

			break;

		case RECOMMENDATIONS_WITH_STREAM:
			// Recommendations are matched to channels by name, not station id, and only playable
			// channels are kept; ORDER BY RANDOM() gives a new order on every query.
			selectSql = "Select  c._id, c.channelName, c.stationId, c.channelFavourite, c.flags, "
					+ "r._id, r.channelName, r.programName, r.startTime, r.endTime, r.iconUrl "

					+ "FROM Recommendations r INNER JOIN Channels c ON c.channelName = r.channelName"
					+ " WHERE  c.playable != 0 ORDER BY RANDOM()";

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql, selectionArgs);
			break;

		case RECORDINGS:
			cursor = mDbHelper.getReadableDatabase().query("Recordings", projection, selection, selectionArgs, null, null, sortOrder);
			// The flag is set before the service starts, so a single download runs; after that an
			// empty table stays empty until setRecordingsLoaded(false) is called.
			if (cursor.getCount() == 0 && !mDbHelper.isRecordingsLoaded()) {
				mDbHelper.setRecordingsLoaded(true);
				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getRecordings", true);
				getContext().startService(intent);
			}
			break;

		case PROGRAMS_REMINDERS_RECORDINGS:

			// Needs five arguments in this order: a channelId, the range start and end for
			// programs inside the range, then two values for programs that span it. The left joins
			// add a reminder lookupId, recording ids and the channel's playable value, and GROUP
			// BY p._id keeps one row per program even when several reminders or recordings match.
			selectSql = "Select  p._id, p.channelId, p.cover, p.description, p.endTime, p.genre, p.locId, p.minAge, p.programId, "
					+ "p.startTime, p.title, " // program
					+ "rem.lookupId, " // reminders
					+ "rec.recId, rec.recLocId, " // recordings
					+ "ch.playable " // playable

					+ "FROM Programs p LEFT JOIN Reminders rem ON p.locId = rem.name "
					+ "LEFT JOIN Recordings rec ON p.locId = rec.recLocId "
					+ "LEFT JOIN Channels ch ON ch.stationId = p.channelId"
					+ " WHERE channelId = ? AND "
					+ "((startTime > ? AND endTime < ? ) OR " // program is inside range
					+ "(startTime < ? AND endTime > ? )) " // or range is inside program
					+ "GROUP BY p._id ORDER BY p.startTime ASC";

			// update reminders
			if (!mDbHelper.isRemindersLoaded()) {
				mDbHelper.setReminderLoaded(true);
				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getReminders", true);
				getContext().startService(intent);
			}

			// update recordings

			if (!mDbHelper.isRecordingsLoaded()) {
				mDbHelper.setRecordingsLoaded(true);
				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getRecordings", true);
				getContext().startService(intent);
			}

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql, selectionArgs);

			// if there are few programs, start service for downloading more
			if (cursor.getCount() <= 5) {
				String[] channelsId = new String[1];
				long[] time = new long[2];
				channelsId[0] = selectionArgs[0];

				time[0] = Utils.getStartTimeForProgramList(Long.parseLong(selectionArgs[1]));
				time[1] = Utils.getStartTimeForProgramList(Long.parseLong(selectionArgs[2])) + 1000 * 60 * 60 * 24;

				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getPrograms", true);
				intent.putExtra("channelId", channelsId);
				intent.putExtra("startTime", time[0]);
				intent.putExtra("endTime", time[1]);
				getContext().startService(intent);
			}

			break;
		case SUPERGENRES:
            Log.d(getClass().getSimpleName(), "Query for SUPERGENRES");
            cursor = mDbHelper.getReadableDatabase().query("Supergenres", projection, selection, selectionArgs, null, null,
                    sortOrder);
            // No loaded flag guards this download, so every query that finds the Supergenres table
            // empty starts the service again.
            if (cursor.getCount() == 0) {
                Intent intent = new Intent(getContext(),
                        DataDownloaderService.class);
                intent.putExtra("getSupergenres", true);
                getContext().startService(intent);
            }
            break;

		case REPLAY_CHANNELS_WITH_PROGRAMS:
			//selection args: 0 - "All", "Fav" or channel name, 1 - range start (kmin), 2 - range end (kmax), 3 - supergenre bit (negative for none)
			if (selectionArgs.length != 4) {
				throw new IllegalArgumentException("Wrong number args for URI(query): " + uri.toString());
			}
			//select all channels with their programs
			selectSql = "Select c._id, c.channelName, c.stationId, c.flags, "

					+ "c.channelFavourite, " // fav

					+ "p._id, p.title, p.programId, p.startTime, p.endTime, p.cover, "
					+ "p.locId, p.sg, p.halfLocId"
					+ " FROM Channels c LEFT JOIN Programs p ON c.stationId = p.channelId";

			//select startime (kmin) > x AND endTime (kmax) < y

			final String selectKmin = "startTime > ?";
			final String selectKmax = "endTime < ?";
			final String selectSgLocalNow = "startTime < ? AND p.endTime > ?";
			// Every returned row needs channel flags exactly equal to 2048; the channel and
			// supergenre filters below are appended to this with AND.
			String selectSupergenre = " c.flags = 2048 ";

			if (!selectionArgs[0].equals("All")) {
				//favorites or channel name
				if (selectionArgs[0].equals("Fav")) {
					selectSupergenre += " AND c.channelFavourite = 1 ";
				}
				else {
					// A channel name is inlined as a LIKE pattern with each single quote doubled,
					// so a name that contains ' stays one SQL string literal; % and _ in the name
					// still act as wildcards.
					selectSupergenre += " AND c.channelName LIKE '" + selectionArgs[0].replace("'", "''") + "' ";
				}
			}

            final int supergenreBit = Integer.parseInt(selectionArgs[3]);
            if (supergenreBit >= 0) {
                // Example: supergenreBit 3 adds "p.sg & (1<< 3) > 0", keeping programs whose sg
                // has the bit of value 8 set; a negative value such as -1 skips this filter.
                String selectSGFilter = " AND (p.sg & (1<< " + supergenreBit + ") > 0) ";
                selectSupergenre +=  selectSGFilter;
			}

			final String selectOrder = " ORDER BY endTime DESC ";

			//programs inside the range
			String sql1 = selectSql + " AND " + selectKmin + " AND " + selectKmax + " WHERE " + selectSupergenre;
			//programs running at the range start
			String sql2 = selectSql + " WHERE " + selectSgLocalNow + " AND " + selectSupergenre;

			// UNION merges both sets and drops rows that appear in both, and the outer ORDER BY
			// puts the latest endTime first. The four bindings fill the markers in text order:
			// kmin and kmax for sql1, then kmin twice for sql2, once for started before and once
			// for ending after.
			selectSql = "Select * FROM (" + sql1 + " UNION " + sql2 + " ) "
					+ selectOrder;

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql,
					new String[] { selectionArgs[1], selectionArgs[2], selectionArgs[1], selectionArgs[1] });
			break;

		case REMINDERS_WITH_DETAILS:

			selectSql = "SELECT  r._id, r.lookupId, r.name, r.date, r.channelName, "
					+ "p._id, p.title, p.programId, p.startTime, p.endTime, p.cover, p.locId, p.channelId"
					+ " FROM Reminders r LEFT JOIN Programs p ON r.name = p.locId";

			String w = "";
			// With exactly one argument, it is bound to "p.startTime > ?"; with null arguments,
			// every reminder is returned, with program columns filled where the name matches a
			// locId.
			if (selectionArgs != null && selectionArgs.length == 1) {
				//the argument is epg kmin
				w = " WHERE p.startTime > ?";
			}

			selectSql += w;

			cursor = mDbHelper.getReadableDatabase().rawQuery(selectSql, selectionArgs);

			if (!mDbHelper.isRemindersLoaded()) {
				mDbHelper.setReminderLoaded(true);
				Intent intent = new Intent(getContext(), DataDownloaderService.class);
				intent.putExtra("getReminders", true);
				getContext().startService(intent);
			}

			break;
		default:
			throw new IllegalArgumentException("Wrong EPG content URI(query): " + uri.toString());
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = mMatcher.match(uri);
		SQLiteDatabase sqlDB = mDbHelper.getReadableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case CHANNEL:
			rowsUpdated = sqlDB.update("Channels", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null, false);
			break;
		case CHANNEL_FAV:
			// mark the given channel names as favourites, all others as not
			if (selectionArgs.length > 0) {

				// Rewrites every row: the listed names become 1 and all others 0. Example:
				// arguments ["A", "B"] build "UPDATE Channels SET channelFavourite = CASE WHEN
				// channelName = 'A' OR channelName = 'B' THEN 1 ELSE 0 END", with single quotes
				// doubled as in the replay filter. An empty array instead sets every channel to 0.
				String selectSqlPart1 = " UPDATE Channels SET channelFavourite = CASE WHEN ";
				String selectSqlPart2 = " THEN 1 ELSE 0 END";
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < selectionArgs.length; i++) {
					sb.append("channelName = '" + String.valueOf(selectionArgs[i]).replace("'", "''") + "' ");
					if (i < selectionArgs.length - 1) {
						sb.append(" OR ");
					}
				}

				String sqlectFinal = selectSqlPart1 + " " + sb.toString() + " " + selectSqlPart2;
				mDbHelper.getReadableDatabase().execSQL(sqlectFinal);
			} else {
				String select = " UPDATE Channels SET channelFavourite = ? ";
				mDbHelper.getReadableDatabase().execSQL(select, new String[] { "0" });
			}
			getContext().getContentResolver().notifyChange(uri, null, false);
			// execSQL reports no row count, so -1 is returned for this branch.
			rowsUpdated = -1;
			break;
		case PROGRAM_ID:
		case CHANNEL_ID:
		case PROGRAM:
		case CHANNEL_PROGRAM:
			// These codes match real paths, but update has no support for them and always throws.
			throw new UnsupportedOperationException("Not yet implemented");
		default:
			throw new IllegalArgumentException("Wrong EPG content URI(query): " + uri.toString());
		}

		return rowsUpdated;
	}

	@Override
	public UriMatcher getUriMatcher() {
		return mMatcher;
	}
}
