/*
 * Names the columns of the Days table and creates it with a single execSQL call. SQLite assigns
 * _id, and date and numPrograms are plain integers with no default, so a value left out of an
 * insert is stored as NULL.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class CatchupDaysTable {

    public static final String TABLE_NAME = "Days";

    public static final String DAYS_ID_PK = "_id";
    public static final String DATE = "date";
    public static final String NUM_PROGRAMS = "numPrograms";

    public static void createTable(final SQLiteDatabase db) {

        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + DAYS_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + DATE + " INTEGER, "
                + NUM_PROGRAMS + " INTEGER " +
                "); ");
    }


}
