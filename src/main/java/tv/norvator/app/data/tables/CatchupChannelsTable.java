/*
 * Holds the column names of the CatchupChannels table and creates it through createTable on the
 * SQLiteDatabase passed in. Only the autoincrement _id is unique, so inserting the same channel
 * twice adds two rows.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class CatchupChannelsTable {

    public static final String TABLE_NAME = "CatchupChannels";

    public static final String CATCHUP_CHANNELS_ID_PK = "_id";
    public static final String CHANNEL_INDEX = "channelIndex";
    public static final String NAME = "name";

    public static void createTable(final SQLiteDatabase db) {

        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + CATCHUP_CHANNELS_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + CHANNEL_INDEX + " INTEGER, "
                + NAME + " TEXT " +
                "); ");
    }


}
