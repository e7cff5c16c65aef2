/*
 * Creates the Channels table and three secondary indexes on stationId, channelName and
 * channelFavourite. Rows are keyed for uniqueness by channelIdForStreamUrl with REPLACE. stationId
 * must be supplied on every insert because it is NOT NULL. flags, channelFavourite, playable and
 * genres all default to 0.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ChannelsTable {

    public static final String TABLE_NAME = "Channels";

    /**
     * Despite the constant's name, this is the SQLite-managed "_id" primary key, not an id taken
     * from a channel feed.
     */
    public static final String CHANNEL_ID = "_id";
    public static final String CHANNEL_NUMBER = "channelNumber";
    public static final String STATION_ID = "stationId";
    public static final String CHANNEL_NAME = "channelName";
    public static final String ICON_URL = "iconURL";
    public static final String FLAGS = "flags";
    public static final String CHANNEL_ID_FOR_STREAM_URL = "channelIdForStreamUrl";
    public static final String CHANNEL_FAVOURITTE = "channelFavourite";
    public static final String PLAYABLE = "playable";
    public static final String GENRES = "genres";

    public static void createTable(final SQLiteDatabase db) {

        Log.d("ChannelsTable", "create table " + TABLE_NAME);

        // ON CONFLICT REPLACE deletes the existing row with the same channelIdForStreamUrl and
        // inserts the new one. A re-inserted channel therefore gets a fresh, higher _id, and a
        // favourite flag it had is lost unless the new row sets it. A NULL stationId still fails,
        // because the NOT NULL rule keeps its default ABORT behaviour.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + CHANNEL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CHANNEL_NUMBER + " INTEGER,"
                + STATION_ID + " Integer NOT NULL,"
                + CHANNEL_NAME + " TEXT,"
                + ICON_URL + " TEXT,"
                + FLAGS + " INTEGER DEFAULT 0,"
                + CHANNEL_ID_FOR_STREAM_URL + " TEXT, "
                + CHANNEL_FAVOURITTE + " INTEGER DEFAULT 0, "
                + PLAYABLE + " INTEGER DEFAULT 0,"
                + GENRES + " INTEGER DEFAULT 0, " +
                //must be added to make sure no duplicate lines are added
                "UNIQUE(" + CHANNEL_ID_FOR_STREAM_URL + ") ON CONFLICT REPLACE" +
                ");");

        // The index statements come after CREATE TABLE because they reference the table. Index
        // names are database-wide, so no other table may already use these names.
        db.execSQL("CREATE INDEX stationIdIndex ON " + ChannelsTable.TABLE_NAME + " (  " + ChannelsTable.STATION_ID + " );");
        db.execSQL("CREATE INDEX chNameIndex ON " + ChannelsTable.TABLE_NAME + " (  " + ChannelsTable.CHANNEL_NAME + " );");
        db.execSQL("CREATE INDEX chFavIndex ON " + ChannelsTable.TABLE_NAME + " (  " + ChannelsTable.CHANNEL_FAVOURITTE + " );");
    }
}
