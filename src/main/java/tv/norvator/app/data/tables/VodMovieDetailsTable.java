/*
 * Creates the VodMovieDetails table, which stores one row per vodId with its title, description,
 * icon, prices, genre, year, duration, director, actors, flags, subtitles, offers and owner. The
 * vodId column is unique with IGNORE, so only the first insert for a given vodId is kept.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class VodMovieDetailsTable {

    /**
     * Integer constants 0, 1 and 2 named for default, newest and recommended video-on-demand
     * lists.
     */
    public static final int VOD_TYPE_DEFAULT = 0;
    public static final int VOD_TYPE_NEWEST = 1;
    public static final int VOD_TYPE_RECOMM = 2;

    public static final String TABLE_NAME = "VodMovieDetails";

    public static final String VOD_ID_PK = "_id";
    public static final String VOD_PRELOAD_STATUS = "preloadStatus";
    public static final String VOD_ID = "vodId";
    public static final String VOD_TITLE = "vodTitle";
    public static final String VOD_DESCRIPTION = "vodDesc";
    public static final String VOD_ICON_URL = "vodIconUrl";
    public static final String VOD_RENTAL = "vodRental";
    public static final String VOD_PRICE = "vodPrice";
    public static final String VOD_GENRE = "vodGenre";
    public static final String VOD_YEAR = "vodYear";
    public static final String VOD_DURATION = "vodDuration";
    public static final String VOD_MIN_YEAR = "vodMinYear";
    public static final String VOD_REGULAR_PRICE = "vodRegularPrice";
    public static final String VOD_IS_PROMO = "vodIsPromo";
    /**
     * SQLite compares column names case-insensitively, so the leading capital in "VodPgCategories"
     * does not affect queries that spell it in lower case.
     */
    public static final String VOD_PG_CATEGORIES = "VodPgCategories";
    public static final String VOD_FLAGS = "vodFlags";
    public static final String VOD_SUBTITLES = "vodSubtitles";
    public static final String VOD_OFFERS = "vodOffers";
    public static final String VOD_RENTED = "rented";
    public static final String VOD_CAN_WATCH = "vodCanWatch";
    public static final String VOD_AVAILABLE = "available";
    public static final String VOD_OWNER = "vodOwner";

    public static final String VOD_DIRECTOR = "director";
    public static final String VOD_ACTORS = "actors";


    public static void createTable(final SQLiteDatabase db) {

        // UNIQUE ON CONFLICT IGNORE on vodId means a second insert for vodId "42" is skipped
        // silently and the stored details keep their old values, so refreshed data needs an
        // update. vodSubtitles is declared VARCHAR(200), which SQLite treats as TEXT affinity
        // without enforcing the length.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + VOD_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + VOD_ID + " TEXT UNIQUE ON CONFLICT IGNORE, "
                + VOD_ICON_URL + " TEXT, "
                + VOD_TITLE + " TEXT, "
                + VOD_PRICE + " INTEGER, "
                + VOD_GENRE + " TEXT, "
                + VOD_YEAR + " INTEGER, "
                + VOD_DESCRIPTION + " TEXT, "
                + VOD_RENTAL + " INTEGER, "
                + VOD_DURATION + " INTEGER, "
                + VOD_MIN_YEAR + " INTEGER, "
                + VOD_DIRECTOR + " TEXT, "

                + VOD_ACTORS + " INTEGER, "
                + VOD_REGULAR_PRICE + " INTEGER, "
                + VOD_IS_PROMO + " INTEGER, "
                + VOD_PG_CATEGORIES + " INTEGER, "
                + VOD_FLAGS + " INTEGER, "
                + VOD_CAN_WATCH + " INTEGER, "
                + VOD_SUBTITLES + " VARCHAR(200), "
                + VOD_OFFERS + " INTEGER, " +
                VOD_OWNER + " TEXT" +
                "); ");
    }
}
