/*
 * Creates the VodOwners table: an autoincrement _id, a text id, a name, an integer flag and an
 * imageUrl.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class VodOwnersTable {

    public static final String TABLE_NAME = "VodOwners";

    public static final String OWNER_ID_PK = "_id";
    public static final String OWNER_ID = "id";
    public static final String OWNER_FLAG = "flag";
    public static final String OWNER_NAME = "name";
    public static final String OWNER_IMG_URL = "imageUrl";

    public static void createTable(final SQLiteDatabase db) {

        // The owner id column has no UNIQUE clause, so owners inserted again are added as new rows
        // rather than merged.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + OWNER_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + OWNER_ID + " TEXT, "
                + OWNER_NAME + " TEXT, "
                + OWNER_FLAG + " INTEGER, "
                + OWNER_IMG_URL + " TEXT" +
                "); ");
    }


}
