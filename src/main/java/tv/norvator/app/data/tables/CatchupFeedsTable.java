/*
 * Defines the CatchupFeeds table: an autoincrement _id, a text feedId, a text description and an
 * integer published column, all created by one CREATE TABLE statement.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class CatchupFeedsTable {

    public static final String TABLE_NAME = "CatchupFeeds";

    public static final String FEEDS_ID_PK = "_id";
    public static final String FEEDS_ID = "feedId";
    public static final String DESCRIPTION = "description";
    public static final String PUBLISHED = "published";


    public static void createTable(final SQLiteDatabase db) {

        // feedId has no UNIQUE clause, so the same feed inserted twice gives two rows with
        // different _id values. Without IF NOT EXISTS, the statement throws if the table is
        // already there.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + FEEDS_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + FEEDS_ID + " TEXT, "
                + DESCRIPTION + " TEXT, "
                + PUBLISHED + " INTEGER " +
                "); ");
    }


}
