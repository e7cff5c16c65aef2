/*
 * Column names and the creation statement for the CatchupGenres table. The constants NAME and
 * NUM_PROGRAMS resolve to the identifiers genreName and genreNumPrograms, so queries built from
 * these constants refer to those prefixed columns.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class CatchupGenresTable {

    public static final String TABLE_NAME = "CatchupGenres";

    public static final String GENRES_ID_PK = "_id";
    public static final String NAME = "genreName";
    public static final String NUM_PROGRAMS = "genreNumPrograms";


    public static void createTable(final SQLiteDatabase db) {

        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + GENRES_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + NAME + " INTEGER, "
                + NUM_PROGRAMS + " INTEGER " +
                "); ");
    }


}
