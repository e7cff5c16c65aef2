/*
 * Creates the Recommendations table: a channel name, a program name, start and end times as
 * integers, an icon URL and an integer type.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class RecommendationsTable {

    public static final String TABLE_NAME = "Recommendations";

    public static final String RECOMMENDATION_ID = "_id";
    public static final String CHANNEL_NAME = "channelName";
    public static final String PROGRAM_NAME = "programName";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String ICON_URL = "iconUrl";
    public static final String TYPE = "type";


    public static void createTable(final SQLiteDatabase db) {

        // No UNIQUE constraint is declared, so repeated inserts of the same recommendation produce
        // separate rows, and removing stale entries is left to whoever writes the table.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "" + "(" + RECOMMENDATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CHANNEL_NAME + " TEXT,"
                + PROGRAM_NAME + " TEXT,"
                + START_TIME + " INTEGER,"
                + END_TIME + " INTEGER,"
                + ICON_URL + " TEXT, "
                + TYPE + " INTEGER);");
    }


}
