/*
 * Creates the CatchupSeries table, which holds one row per seriesId with its name, program count,
 * channel name, categories and the poster column named posterUrl. A UNIQUE clause with IGNORE on
 * seriesId keeps the first stored row for each series and skips later inserts of the same series.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class CatchupSeriesTable {

    public static final String TABLE_NAME = "CatchupSeries";

    public static final String SERIES_ID_PK = "_id";
    public static final String NAME = "seriesName";
    public static final String NUM_PROGRAMS = "seriesNumPrograms";
    public static final String CHANNEL_NAME = "channelName";
    public static final String POSTER = "posterUrl";
    public static final String CATEGORIES = "categories";
    /**
     * This is the deduplication key. It is an integer column, while CatchupPrograms stores its own
     * SERIES_ID column with the identifier seriesId as INTEGER too.
     */
    public static final String SERIES_ID = "seriesId";

    public static void createTable(final SQLiteDatabase db) {

        // An insert with seriesId 5 when a row for 5 already exists is ignored, so its name, count
        // and poster stay unchanged. Changing them needs an update, not another insert.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + SERIES_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + SERIES_ID + " INTEGER, "
                + NAME + " TEXT, "
                + NUM_PROGRAMS + " INTEGER, "
                + CHANNEL_NAME + " TEXT, "
                + CATEGORIES + " TEXT, "
                + POSTER + " TEXT, " +

                //must be added to make sure no duplicate lines are added
                "UNIQUE(" + SERIES_ID + ") ON CONFLICT IGNORE" +
                ");");
    }


}
