/*
 * Creates the Recordings table, which stores one row per recording with its name, recId, taskKey,
 * channel and program title, time span, locId, duration, stop marker and watched flag. Columns
 * other than _id have no uniqueness rule, so the same recording can be inserted more than once.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class RecordingsTable {

    public static final String TABLE_NAME = "Recordings";

    public static final String ID_PK = "_id";
    public static final String RECORDING_ID = "recId";
    public static final String STOP_MARKER = "stopMarker";
    public static final String CHANNEL_NAME = "recChannelName";
    public static final String PROGRAM_TITLE = "recProgramTitle";
    public static final String CAS = "cas";
    public static final String START_TIME = "recStartTime";
    public static final String STOP_TIME = "stopTime";
    public static final String LOC_ID = "recLocId";
    public static final String DURATION = "duration";
    public static final String NAME = "recName";
    public static final String TASK_KEY = "taskKey";
    public static final String WATCHED = "watched";

    public static void createTable(final SQLiteDatabase db) {

        // recId defaults to -1 when an insert leaves it out, so a row without an assigned
        // recording id reads back as -1 instead of NULL. The other columns have no default and are
        // NULL when omitted.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "

                + ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NAME + " TEXT,"
                + RECORDING_ID + " TEXT DEFAULT -1 ,"
                + TASK_KEY + " INTEGER,"
                + CHANNEL_NAME + " TEXT,"
                + PROGRAM_TITLE + " TEXT,"
                + CAS + " INTEGER,"
                + START_TIME + " INTEGER,"
                + STOP_TIME + " INTEGER,"
                + LOC_ID + " TEXT,"
                + DURATION + " INTEGER,"
                + STOP_MARKER + " INTEGER,"
                + WATCHED + " INTEGER" +
                ");");

    }
}
