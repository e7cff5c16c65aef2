/*
 * Creates the VodQuality table, which holds per-vodId rows with a quality name and URL, trailer
 * flag, language, regular and promo price, subtitles and file size.
 */
package tv.norvator.app.data.tables;

import android.database.sqlite.SQLiteDatabase;

public class VodQualityTable {

    public static final String TABLE_NAME = "VodQuality";

    public static final String VOD_ID_PK = "_id";
    public static final String VOD_ID = "vodId";
    public static final String VOD_QUALITY_NAME = "vodQualityName";
    public static final String VOD_QUALITY_URL = "vodQualityUrl";
    public static final String VOD_TRAILER = "vodTrailer";
    public static final String VOD_LANGUAGE = "vodLanguage";
    public static final String VOD_PRICE = "vodQualityPrice";
    public static final String VOD_PROMO_PRICE = "vodQualityPromoPrice";
    public static final String VOD_SUBTITLES = "vodSubtitles";
    public static final String VOD_FILE_SIZE = "vodfileSize";

    public static void createTable(final SQLiteDatabase db) {

        // vodId is not unique, so several rows may share one vodId. vodTrailer defaults to 0 when
        // omitted, and all other columns are NULL when left out of an insert.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + VOD_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + VOD_ID + " TEXT, "
                + VOD_QUALITY_NAME + " TEXT, "
                + VOD_QUALITY_URL + " TEXT, "
                + VOD_TRAILER + " INTEGER DEFAULT 0, "
                + VOD_LANGUAGE + " TEXT, "
                + VOD_PRICE + " INTEGER, "
                + VOD_PROMO_PRICE + " INTEGER, "
                + VOD_SUBTITLES + " TEXT, "
                + VOD_FILE_SIZE + " INTEGER" +
                "); ");
    }


}
