/*
 * Builds the CatchupPrograms table, which stores one row per program together with its series,
 * season and episode text and two integer flags. The id column is deduplicated with ON CONFLICT
 * IGNORE, so the first row stored for a given id is the one that stays. createTable must run on a
 * database that does not yet hold this table.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class CatchupProgramsTable {

    public static final String TABLE_NAME = "CatchupPrograms";

    public static final String CATCHUP_PROGRAM_ID_PK = "_id";
    /**
     * Maps to the column "id", which is separate from the SQLite-managed primary key "_id".
     * Uniqueness is enforced only on this column.
     */
    public static final String PROGRAM_ID = "id";
    public static final String PROGRAM_BROADCASTER = "programBroadcaster";
    public static final String TITLE = "title";
    public static final String SHORT_DESC = "shortDescription";
    public static final String DESCRIPTON = "description";
    public static final String POSTER = "poster";
    public static final String CHANNEL_NAME = "channelName";
    public static final String AIRDATE = "airdate";
    public static final String DURATION = "duration";
    public static final String CATEGORIES = "categories";
    public static final String SERIES_ID = "seriesId";
    public static final String SERIES_NAME = "seriesName";
    public static final String SEASON_ID = "seasonId";
    public static final String SEASON_NAME = "seasonName";
    public static final String EPISODE_NO = "episodeNo";
    /**
     * RECOMMENDED and FAVOURITE both default to 0, so a row inserted without them reads back as 0
     * rather than NULL.
     */
    public static final String RECOMMENDED = "recommended";
    public static final String FAVOURITE = "favourite";


    public static void createTable(final SQLiteDatabase db) {

        // With ON CONFLICT IGNORE, inserting id "A" a second time is silently dropped: no error is
        // raised, and the first row keeps its _id and values. SQLite lets several rows with a NULL
        // id coexist, so rows without an id are never deduplicated.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + CATCHUP_PROGRAM_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + PROGRAM_ID + " TEXT, "
                + PROGRAM_BROADCASTER + " TEXT, "
                + TITLE + " TEXT, "
                + SHORT_DESC + " TEXT, "
                + DESCRIPTON + " TEXT, "
                + POSTER + " TEXT, "
                + CHANNEL_NAME + " TEXT, "
                + AIRDATE + " INTEGER, "
                + DURATION + " INTEGER, "
                + CATEGORIES + " TEXT, "
                + SERIES_ID + " INTEGER, "
                + SERIES_NAME + " TEXT, "
                + SEASON_ID + " TEXT, "
                + SEASON_NAME + " TEXT, "
                + EPISODE_NO + " TEXT, "
                + RECOMMENDED + " INTEGER DEFAULT 0, "
                + FAVOURITE + " INTEGER DEFAULT 0, " +

                //must be added to make sure no duplicate lines are added
                "UNIQUE(" + PROGRAM_ID + ") ON CONFLICT IGNORE" +
                ");");
    }
}
