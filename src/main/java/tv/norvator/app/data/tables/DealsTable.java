/*
 * Creates the Deals table, whose rows are unique per pair of vodId and dealName. vodId is
 * required, and price defaults to 0.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DealsTable {

    public static final String TABLE_NAME = "Deals";

    public static final String DEAL_ID = "_id";
    public static final String DEAL_VOD_ID = "vodId";
    public static final String DEAL_NAME = "dealName";
    public static final String DEAL_PRICE = "price";
    public static final String DEAL_START = "start";
    public static final String DEAL_END = "end";
    public static final String DEAL_TAGS = "tag";
    public static final String DEAL_OFFERS = "offers";


    public static void createTable(final SQLiteDatabase db) {

        Log.d("ChannelsTable", "create table " + TABLE_NAME);

        // The composite constraint replaces on conflict. Inserting vodId 7 with name "A" twice
        // leaves one row holding the second insert's values. Inserting vodId 7 with names "A" and
        // "B" leaves two rows. Rows whose dealName is NULL never conflict with each other.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + DEAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DEAL_VOD_ID + " INTEGER NOT NULL,"
                + DEAL_NAME + " TEXT,"
                + DEAL_PRICE + " INTEGER DEFAULT 0,"
                + DEAL_START + " INTEGER,"
                + DEAL_END + " INTEGER,"
                + DEAL_TAGS + " INTEGER, "
                + DEAL_OFFERS + " INTEGER, " +
                "CONSTRAINT unq UNIQUE (" + DEAL_VOD_ID + ", " + DEAL_NAME + ") ON CONFLICT REPLACE" +
                "); ");

    }
}
