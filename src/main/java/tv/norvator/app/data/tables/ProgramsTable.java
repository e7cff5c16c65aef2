/*
 * Creates the Programs table and five indexes: startTime, endTime, programId, locId and channelId.
 * locId is unique with REPLACE, so re-inserting a program with the same locId overwrites it under
 * a new _id. All statements run inside one try block, so the first statement that throws stops the
 * rest.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class ProgramsTable {

    public static final String TABLE_NAME = "Programs";

    public static final String PROGRAM_ID_PK = "_id";
    public static final String CHANNEL_ID = "channelId";
    public static final String TITLE = "title";
    public static final String DESCIPTION = "description";
    public static final String MIN_AGE = "minAge";
    public static final String COVER = "cover";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String GENRE = "genre";
    public static final String LOC_ID = "locId";
    public static final String SG = "sg";
    public static final String PROGRAM_ID = "programId";
    public static final String HALF_LOC_ID = "halfLocId";


    public static void createTable(final SQLiteDatabase db) {

        // An exception from any execSQL call is caught and discarded, and the method returns
        // normally. For example, if CREATE TABLE throws because the table exists, none of the
        // indexes are created and the caller is not told.
        try {
            // With UNIQUE(locId) ON CONFLICT REPLACE, inserting locId "x" again deletes the old
            // row and stores the new values with a new _id. Rows with a NULL locId all coexist.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                    + PROGRAM_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CHANNEL_ID + " INTEGER,"
                    + LOC_ID + " TEXT,"
                    + GENRE + " TEXT,"
                    + TITLE + " TEXT,"
                    + DESCIPTION + " INTEGER,"
                    + MIN_AGE + " INTEGER,"
                    + COVER + " TEXT,"
                    + START_TIME + " INTEGER,"
                    + END_TIME + " INTEGER,"
                    + PROGRAM_ID + " TEXT, "
                    + SG + " INTEGER,"
                    + HALF_LOC_ID + " TEXT " +
                    ", "
                    + "UNIQUE(" + LOC_ID + ")"
                    + " ON CONFLICT REPLACE" +
                    ");");

            //indexes
            db.execSQL("CREATE INDEX startTimeIndex ON " + ProgramsTable.TABLE_NAME + " (  " + ProgramsTable.START_TIME + " );");
            // The locId column already has an automatic index from its UNIQUE constraint, in
            // addition to the explicit locIdIndex created below.
            db.execSQL("CREATE INDEX endTimeIndex ON " + ProgramsTable.TABLE_NAME + " (  " + ProgramsTable.END_TIME + " );");
            db.execSQL("CREATE INDEX idIndex ON " + ProgramsTable.TABLE_NAME + " (  " + ProgramsTable.PROGRAM_ID + " );");
            db.execSQL("CREATE INDEX locIdIndex ON " + ProgramsTable.TABLE_NAME + " (  " + ProgramsTable.LOC_ID + " );");
            db.execSQL("CREATE INDEX chIdIndex ON " + ProgramsTable.TABLE_NAME + " (  " + ProgramsTable.CHANNEL_ID + " );");
        } catch (Exception e) {
        }

    }


}
