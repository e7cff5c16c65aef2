/*
 * Creates the Reminders table: an integer date, a channel name, a lookupId and a name.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class RemindersTable {

    public static final String TABLE_NAME = "Reminders";

    public static final String REMINDER_ID = "_id";
    public static final String DATE = "date";
    public static final String CHANNEL_NAME = "channelName";
    public static final String LOOKUP_ID = "lookupId";
    public static final String NAME = "name";


    public static void createTable(final SQLiteDatabase db) {

        // No uniqueness is declared beyond _id, so setting the same reminder twice stores two
        // rows.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "" + "(" + REMINDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DATE + " INTEGER,"
                + CHANNEL_NAME + " TEXT,"
                + LOOKUP_ID + " TEXT,"
                + NAME + " TEXT);");
    }


}
