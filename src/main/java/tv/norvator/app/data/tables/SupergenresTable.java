/*
 * Creates the Supergenres table with an autoincrement _id, an integer supergenreId and a
 * supergenreName.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class SupergenresTable {

    public static final String TABLE_NAME = "Supergenres";

    public static final String SUPERGENRE_ID_PK = "_id";
    public static final String SUPERGENRE_ID = "supergenreId";
    public static final String SUPERGENRE_NAME = "supergenreName";
    public static final String VOD_PRELOAD_STATUS = "preloadStatus";
    public static final String VOD_AVAILABLE = "available";
    public static final String VOD_RENTED = "rented";

    public static void createTable(final SQLiteDatabase db) {

        // supergenreId is not unique here, so loading the same list twice doubles the rows unless
        // the table is cleared first.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + SUPERGENRE_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + SUPERGENRE_ID + " INTEGER, "
                + SUPERGENRE_NAME + " TEXT " +
                "); ");
    }


}
