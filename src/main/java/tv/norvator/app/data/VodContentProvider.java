/*
 * Serves video-on-demand data behind content URIs through the DbDataAccess interface, routing
 * every call by a UriMatcher built in the constructor. Movie lists, newest titles, rentals,
 * recommendations, feeds, categories and favourites live only in static in-memory arrays:
 * bulkInsert replaces them wholesale, delete empties them, and query rebuilds a MatrixCursor from
 * them on each call. Movie details, qualities, owners and deals are SQLite tables reached through
 * DbHelper, where bulkInsert appends rows inside a transaction. A query that finds no cached
 * details or owners starts a download through VodDataHelper, and several writes post change
 * notifications on their URI so observers can reload.
 */
package tv.norvator.app.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.norvator.app.interfaces.DbDataAccess;
import tv.norvator.app.misc.QueryParametersHelper;
import tv.norvator.app.vod.VodDataHelper;

/**
 * Acts as the single dispatcher for VOD URIs: each public method matches the URI first and then
 * either touches a static array or a DbHelper table, so the same URI can mean memory for one
 * operation and SQLite for another.
 */
public class VodContentProvider implements DbDataAccess {

    /**
     * Both the public URIs below and the matcher entries are built from this authority, so a URI
     * with any other authority gets NO_MATCH and makes query, delete and insert throw
     * IllegalArgumentException.
     */
    public static final String AUTHORITY = "tr.ixvoza.app.data";
    private static final String BASE_PATH = "vod";
    public static final Uri CONTENT_VOD_MOVIES_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodMovies");
    public static final Uri CONTENT_VOD_NEWEST = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodNewest");
    public static final Uri CONTENT_VOD_CATEGORIES_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodCategories");
    public static final Uri CONTENT_VOD_MOVIES_LIMIT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodMoviesLimit");
    public static final Uri CONTENT_VOD_MOVIES_FAVOURITES_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodMoviesFavourites");
    public static final Uri CONTENT_VOD_FEEDS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodFeeds");
    public static final Uri CONTENT_VOD_MOVIE_DETAILS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodMovieDetails");
    public static final Uri CONTENT_VOD_QUALITIES = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodQualities");
    public static final Uri CONTENT_VOD_RECOMMENDATIONS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodRecommendations");
    public static final Uri CONTENT_VOD_RENTALS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodRentals");
    public static final Uri CONTENT_VOD_OWNERS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodOwners");
    public static final Uri CONTENT_VOD_DEALS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/VodDeals");

    /**
     * Match codes returned by mMatcher; every switch in this class branches on these values, so a
     * new path needs a code here, an entry in initMatcher and a case in each operation that should
     * support it.
     */
    private static final int VOD_MOVIES = 0;
    private static final int VOD_NEWEST = 1;
    private static final int VOD_CATEGORIES = 2;
    private static final int VOD_MOVIES_LIMIT = 3;
    private static final int VOD_MOVIES_FAVOURITES = 4;
    private static final int VOD_FEEDS = 6;
    private static final int VOD_MOVIE_DETAILS = 7;
    private static final int VOD_QUALITIES = 8;
    private static final int VOD_RECOMMENDATIONS = 9;
    private static final int VOD_RENTALS = 10;
    private static final int VOD_OWNERS = 11;
    private static final int VOD_DEALS = 12;

    /**
     * Rows built from the in-memory arrays use their position in the array as this id, so it is
     * not stable across a bulkInsert or a shuffle.
     */
    public static final String COLUMN_ID = "_id";

    public static final String VOD_ID = "vodId";
    public static final String VOD_FLAG = "vodFlag";

    public static final String FEED_NAME = "feedName";
    public static final String FEED_ID = "feedId";

    public static final String CATEGORY_NAME = "categoryName";
    public static final String CATEGORY_NAME_SECOND = "categoryNameSecond";
    public static final String CATEGORY_ID = "categoryId";

    public static final String VOD_GENRE = "vodGenre";
    public static final String VOD_TITLE = "vodTitle";
    public static final String VOD_YEAR = "vodYear";
    public static final String VOD_ICON_URL = "vodIconUrl";
    public static final String VOD_DURATION = "vodDuration";
    public static final String VOD_PRICE = "vodPrice";
    public static final String VOD_REGULAR_PRICE = "vodRegularPrice";
    public static final String VOD_IS_PROMO = "vodIsPromo";
    public static final String VOD_VALID = "vodValid";
    public static final String VOD_DEAL = "vodDeal";
    public static final String VOD_FAV = "vodFav";


    /**
     * Static, so every instance of this provider sees and replaces the same lists; they start
     * empty so a query before any bulkInsert yields an empty cursor rather than null.
     */
    private static ContentValues[] mFeeds = new ContentValues[0];
    private static ContentValues[] mCategories = new ContentValues[0];
    /**
     * Holds the array reference passed to bulkInsert, not a copy, and also serves as the lookup
     * source for favourite titles and icons.
     */
    private static ContentValues[] mMovies = new ContentValues[0];
    private static ContentValues[] mFav = new ContentValues[0];
    private static ContentValues[] mRecommendations = new ContentValues[0];
    private static ContentValues[] mNewest = new ContentValues[0];
    private static ContentValues[] mRentals = new ContentValues[0];
    /**
     * Built once in initMatcher and handed out by getUriMatcher, so callers share this exact
     * instance.
     */
    private UriMatcher mMatcher;

    private DbHelper mDbHelper;
    private final Context mCtx;

    public static final int VOD_OWNERS_FLAG = 1;
    public static final int VOD_ADULT_FLAG = 4;

    /**
     * The matcher must exist before any operation is called, which is why it is built here rather
     * than lazily.
     */
    public VodContentProvider(Context ctx, DbHelper dbHelper) {
        mDbHelper = dbHelper;
        mCtx = ctx;
        initMatcher();
    }

    /**
     * Each path maps to one code and must match exactly: a URI with an extra segment such as
     * vod/VodMovies/5 gets NO_MATCH and is rejected by the operations.
     */
    private void initMatcher() {
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodMovies", VOD_MOVIES);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodNewest", VOD_NEWEST);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodCategories", VOD_CATEGORIES);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodMoviesLimit", VOD_MOVIES_LIMIT);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodMoviesFavourites", VOD_MOVIES_FAVOURITES);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodFeeds", VOD_FEEDS);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodMovieDetails", VOD_MOVIE_DETAILS);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodQualities", VOD_QUALITIES);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodRecommendations", VOD_RECOMMENDATIONS);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodRentals", VOD_RENTALS);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodOwners", VOD_OWNERS);
        mMatcher.addURI(AUTHORITY, BASE_PATH + "/VodDeals", VOD_DEALS);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int what = mMatcher.match(uri);
        // A writable database is opened even when the matched case only clears an array.
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        int rows;
        switch (what) {
            case VOD_MOVIES:
                // Reports the old array length as the deleted row count, e.g. 30 stored movies
                // return 30, and ignores any selection, so a delete always clears the whole list.
                rows = mMovies.length;
                mMovies = new ContentValues[0];
                // Only the movies, categories and feeds cases notify observers; clearing newest,
                // recommendations, rentals or favourites is silent.
                mCtx.getContentResolver().notifyChange(uri, null, false);
                break;
            case VOD_MOVIE_DETAILS:
                // Passes the selection straight to SQLiteDatabase.delete; with a null selection
                // every row in the table is removed and counted.
                rows = sqlDB.delete("VodMovieDetails", selection, selectionArgs);
                break;
            case VOD_NEWEST:
                rows = mNewest.length;
                mNewest = new ContentValues[0];
                break;
            case VOD_RECOMMENDATIONS:
                rows = mRecommendations.length;
                mRecommendations = new ContentValues[0];
                break;
            case VOD_RENTALS:
                rows = mRentals.length;
                mRentals = new ContentValues[0];
                break;
            case VOD_CATEGORIES:
                rows = mCategories.length;
                mCategories = new ContentValues[0];
                mCtx.getContentResolver().notifyChange(uri, null, false);
                break;
            case VOD_FEEDS:
                rows = mFeeds.length;
                mFeeds = new ContentValues[0];
                mCtx.getContentResolver().notifyChange(uri, null, false);
                break;
            case VOD_MOVIES_FAVOURITES:
                rows = mFav.length;
                mFav = new ContentValues[0];
                break;
            case VOD_OWNERS:
                rows = sqlDB.delete("VodOwners", selection, selectionArgs);
                break;
            case VOD_DEALS:
                rows = sqlDB.delete("Deals", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Wrong Vod content URI(query): " + uri.toString());
        }

        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor result;
        MatrixCursor c;
        int what = mMatcher.match(uri);
        Log.d("VOD provider", toString());
        switch (what) {
            case VOD_MOVIES:
                c = new MatrixCursor(new String[]{COLUMN_ID, VOD_ID, VOD_TITLE, VOD_ICON_URL,
                        VOD_DURATION, VOD_PRICE, VOD_GENRE,
                        VOD_REGULAR_PRICE, VOD_IS_PROMO, VOD_FLAG});
                result = c;
                for (int i = 0; i < mMovies.length; i++) {
                    // An exception while reading one movie entry is printed and only that row is
                    // skipped, so the remaining movies still reach the cursor.
                    try {
                        Object[] vals = new Object[c.getColumnCount()];
                        // Each value is written by position, so this order must stay in step with
                        // the column array passed to the MatrixCursor above.
                        vals[0] = i;
                        vals[1] = mMovies[i].getAsString(VOD_ID);
                        vals[2] = mMovies[i].getAsString(VOD_TITLE);
                        vals[3] = mMovies[i].getAsString(VOD_ICON_URL);
                        vals[4] = mMovies[i].getAsInteger(VOD_DURATION);
                        vals[5] = mMovies[i].getAsInteger(VOD_PRICE);
                        vals[6] = mMovies[i].getAsString(VOD_GENRE);
                        vals[7] = mMovies[i].getAsInteger(VOD_REGULAR_PRICE);
                        vals[8] = mMovies[i].getAsInteger(VOD_IS_PROMO);
                        vals[9] = mMovies[i].getAsInteger(VOD_FLAG);

                        c.addRow(vals);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case VOD_MOVIE_DETAILS:
                SQLiteDatabase db = mDbHelper.getReadableDatabase();
                result = db.query("VodMovieDetails", projection, selection, selectionArgs, null, null, sortOrder);
                // Details not cached yet: request them for every given id
                if (selection != null && selectionArgs != null && result.getCount() == 0) {
                    if (selectionArgs.length > 0) {
                        for (String vodId : selectionArgs) {
                            // Blank ids are skipped so no download is started for an empty
                            // argument.
                            if (!vodId.equals("")) {
                                VodDataHelper.startDownloadDetails(mCtx, vodId);
                            }
                        }
                    }
                }
                break;
            case VOD_NEWEST:
                c = new MatrixCursor(new String[]{COLUMN_ID, VOD_ID, VOD_ICON_URL, VOD_TITLE, VOD_PRICE,
                        VOD_YEAR, VOD_DURATION, VOD_REGULAR_PRICE});
                result = c;
                Object[] vals;
                // Arrays.asList is backed by mNewest, so shuffling the list reorders the stored
                // array itself and each query returns the titles in a new random order.
                List<ContentValues> lst = Arrays.asList(mNewest);
                Collections.shuffle(lst);
                // The row cap comes from sortOrder through QueryParametersHelper, with the array
                // length passed in; e.g. 20 stored titles and a limit of 5 give five random rows
                // with ids 0 to 4.
                int limit = QueryParametersHelper.getLimit(sortOrder, mNewest.length);
                for (int i = 0; i < mNewest.length && i < limit; i++) {

                    ContentValues val = lst.get(i);
                    vals = new Object[c.getColumnCount()];

                    vals[0] = i;
                    vals[1] = val.getAsString(VOD_ID);
                    vals[2] = val.getAsString(VOD_ICON_URL);
                    vals[3] = val.getAsString(VOD_TITLE);
                    vals[4] = val.getAsInteger(VOD_PRICE);
                    vals[5] = val.getAsInteger(VOD_YEAR);
                    vals[6] = val.getAsString(VOD_DURATION);
                    vals[7] = val.getAsString(VOD_REGULAR_PRICE);

                    c.addRow(vals);
                }
                break;
            case VOD_RECOMMENDATIONS:
                c = new MatrixCursor(new String[]{COLUMN_ID, VOD_ID, VOD_ICON_URL, VOD_TITLE, VOD_PRICE,
                        VOD_YEAR, VOD_DURATION, VOD_REGULAR_PRICE});
                result = c;
                List<ContentValues> recommendations = Arrays.asList(mRecommendations);
                // Unlike newest, recommendations keep their stored order and are never capped.
                for (int i = 0; i < mRecommendations.length; i++) {
                    ContentValues val = recommendations.get(i);
                    vals = new Object[c.getColumnCount()];
                    vals[0] = i;
                    vals[1] = val.getAsString(VOD_ID);
                    vals[2] = val.getAsString(VOD_ICON_URL);
                    vals[3] = val.getAsString(VOD_TITLE);
                    vals[4] = val.getAsInteger(VOD_PRICE);
                    vals[5] = val.getAsInteger(VOD_YEAR);
                    vals[6] = val.getAsString(VOD_DURATION);
                    vals[7] = val.getAsString(VOD_REGULAR_PRICE);

                    c.addRow(vals);
                }
                break;
            case VOD_RENTALS:
                c = new MatrixCursor(new String[]{COLUMN_ID, VOD_ID, VOD_TITLE, VOD_ICON_URL,
                        VOD_DURATION, VOD_GENRE, VOD_VALID, VOD_DEAL});
                result = c;
                for (int i = 0; i < mRentals.length; i++) {
                    vals = new Object[c.getColumnCount()];

                    vals[0] = i;
                    vals[1] = mRentals[i].getAsString(VOD_ID);
                    vals[2] = mRentals[i].getAsString(VOD_TITLE);
                    vals[3] = mRentals[i].getAsString(VOD_ICON_URL);
                    vals[4] = mRentals[i].getAsString(VOD_DURATION);
                    vals[5] = mRentals[i].getAsString(VOD_GENRE);
                    vals[6] = mRentals[i].getAsString(VOD_VALID);
                    vals[7] = mRentals[i].getAsString(VOD_DEAL);

                    c.addRow(vals);
                }
                break;
            case VOD_MOVIES_LIMIT:
                // This URI matches but returns null, so callers must check for a null cursor.
                result = null;
                break;
            case VOD_CATEGORIES:
                c = new MatrixCursor(new String[]{COLUMN_ID, CATEGORY_NAME, CATEGORY_ID,
                        CATEGORY_NAME_SECOND});
                result = c;

                for (int i = 0; i < mCategories.length; i++) {
                    vals = new Object[c.getColumnCount()];

                    vals[0] = i;
                    vals[1] = mCategories[i].getAsString(CATEGORY_NAME);
                    vals[2] = mCategories[i].getAsInteger(CATEGORY_ID);
                    vals[3] = mCategories[i].getAsString(CATEGORY_NAME_SECOND);
                    c.addRow(vals);

                }
                break;
            case VOD_FEEDS:
                c = new MatrixCursor(new String[]{COLUMN_ID, FEED_ID, FEED_NAME});
                result = c;

                for (int i = 0; i < mFeeds.length; i++) {
                    vals = new Object[c.getColumnCount()];
                    vals[0] = i;
                    vals[1] = mFeeds[i].getAsString(FEED_ID);
                    vals[2] = mFeeds[i].getAsString(FEED_NAME);
                    c.addRow(vals);
                }
                break;
            case VOD_QUALITIES:
                SQLiteDatabase dbq = mDbHelper.getReadableDatabase();
                result = dbq.query("VodQuality", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case VOD_MOVIES_FAVOURITES:
                c = new MatrixCursor(new String[]{COLUMN_ID, VOD_ID, VOD_FAV, VOD_TITLE, VOD_ICON_URL});
                result = c;
                // Without selection arguments the whole favourites list is returned; with
                // arguments only the first one is used as a vodId to look up a single entry.
                if (selectionArgs == null || selectionArgs.length == 0) {
                    for (int i = 0; i < mFav.length; i++) {
                        vals = new Object[c.getColumnCount()];
                        vals[0] = i;
                        vals[1] = mFav[i].getAsString(VOD_ID);
                        vals[2] = mFav[i].getAsInteger(VOD_FAV);

                        // Title and icon are filled in only when the caller's first projected
                        // column is the title; otherwise those two columns stay null. The inner
                        // loop does not stop at the first match, so the last movie with the same
                        // vodId wins.
                        if (mMovies != null && projection != null && projection.length > 0 && VOD_TITLE.equals(projection[0])) {
                            for (int j = 0; j < mMovies.length; j++) {
                                if (mMovies[j].getAsString(VOD_ID).equals(vals[1])) {
                                    vals[3] = mMovies[j].getAsString(VOD_TITLE);
                                    vals[4] = mMovies[j].getAsString(VOD_ICON_URL);
                                }
                            }
                        }
                        c.addRow(vals);
                    }
                } else {
                    for (int i = 0; i < mFav.length; i++) {
                        // Stops at the first favourite whose vodId equals the argument, giving at
                        // most one row whose id is that favourite's position in the array.
                        if (mFav[i].getAsString(VOD_ID).equals(selectionArgs[0])) {
                            vals = new Object[c.getColumnCount()];
                            vals[0] = i;
                            vals[1] = mFav[i].getAsString(VOD_ID);
                            vals[2] = mFav[i].getAsInteger(VOD_FAV);
                            c.addRow(vals);
                            break;
                        }
                    }
                }
                break;
            case VOD_OWNERS:
                SQLiteDatabase dbo = mDbHelper.getReadableDatabase();
                result = dbo.query("VodOwners", projection, selection, selectionArgs, null, null, sortOrder);
                // Any empty result starts an owners download, including a filtered query that
                // merely matched no rows.
                if (result.getCount() == 0) {
                    VodDataHelper.startDownloadOwners(mCtx);
                }
                break;
            case VOD_DEALS:
                SQLiteDatabase db_deals = mDbHelper.getReadableDatabase();
                result = db_deals.query("Deals", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Wrong VOD content URI(query): " + uri.toString());
        }

        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int uriType = mMatcher.match(uri);
        int res;
        int numInsertedElements = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Icon URLs are rewritten in place before routing, for every URI including the
        // table-backed ones; entries without an icon key are left untouched.
        for (ContentValues v : values) {
            updateResizedMovieUrl(v);
        }

        switch (uriType) {

            case VOD_MOVIES:
                // The array itself is stored, so later changes the caller makes to these
                // ContentValues show up in subsequent queries.
                mMovies = values;
                numInsertedElements = mMovies.length;
                break;
            case VOD_NEWEST:
                mNewest = values;
                numInsertedElements = mNewest.length;
                break;
            case VOD_RENTALS:
                mRentals = values;
                numInsertedElements = mRentals.length;
                break;
            case VOD_RECOMMENDATIONS:
                mRecommendations = values;
                numInsertedElements = mRecommendations.length;
                break;
            case VOD_FEEDS:
                mFeeds = values;
                numInsertedElements = mFeeds.length;
                break;
            case VOD_CATEGORIES:
                mCategories = values;
                numInsertedElements = mCategories.length;
                break;
            case VOD_MOVIES_FAVOURITES:
                mFav = values;
                numInsertedElements = mFav.length;
                break;
            case VOD_QUALITIES:

                // All rows go in one transaction: if any bind or insert throws,
                // setTransactionSuccessful is never reached and endTransaction in the finally
                // block rolls back the whole batch before the exception propagates.
                db.beginTransaction();
                try {
                    // Rows are appended, not merged; to replace the stored qualities a caller
                    // deletes first, otherwise earlier rows remain beside the new ones.
                    String sql =
                            "INSERT INTO VodQuality (vodId, vodfileSize, vodSubtitles, " +
                                    "vodLanguage, vodQualityName, vodQualityUrl, vodTrailer) values (?, ?, ?, ?, ?, ?, ?)";
                    // Compiled once and rebound per row, so each loop pass overwrites all seven
                    // parameters before executing.
                    SQLiteStatement insert = db.compileStatement(sql);

                    for (ContentValues c : values) {
                        insert.bindString(1, c.getAsString("vodId"));
                        // getAsInteger returns an Integer that is unboxed here, so every row must
                        // carry a numeric value under this key or the batch fails.
                        insert.bindLong(2, c.getAsInteger("vodfileSize"));
                        insert.bindString(3, c.getAsString("vodSubtitles"));
                        insert.bindString(4, c.getAsString("vodLanguage"));
                        insert.bindString(5, c.getAsString("vodQualityName"));
                        insert.bindString(6, c.getAsString("vodQualityUrl"));
                        insert.bindLong(7, c.getAsInteger("vodTrailer"));
                        insert.executeInsert();
                        numInsertedElements++;
                    }
                    db.setTransactionSuccessful();
                    insert.close();
                } finally {
                    db.endTransaction();
                }

                break;
            case VOD_OWNERS:
                // Same pattern as qualities: one compiled statement, one transaction, rows
                // appended to VodOwners and counted one by one.
                db.beginTransaction();
                try {
                    String sql = "INSERT INTO VodOwners (id, name, flag, imageUrl) values (?, ?, ?, ?)";

                    SQLiteStatement insert = db.compileStatement(sql);

                    for (ContentValues c : values) {
                        insert.bindString(1, c.getAsString("id"));
                        insert.bindString(2, c.getAsString("name"));
                        insert.bindLong(3, c.getAsInteger("flag"));
                        insert.bindString(4, c.getAsString("imageUrl"));
                        insert.executeInsert();
                        numInsertedElements++;
                    }
                    db.setTransactionSuccessful();
                    insert.close();
                } finally {
                    db.endTransaction();
                }
                break;

            case VOD_DEALS:
                // Deals follow the same transaction pattern; every one of the seven keys must be
                // present because bindString and bindLong reject missing values.
                db.beginTransaction();
                try {
                    String sql = "INSERT INTO Deals (vodId, dealName, price, start, end, tag, offers) values (?, ?, ?, ?, ?, ?, ?)";
                    SQLiteStatement insert = db.compileStatement(sql);
                    for (ContentValues c : values) {
                        insert.bindString(1, c.getAsString("vodId"));
                        insert.bindString(2, c.getAsString("dealName"));
                        insert.bindLong(3, c.getAsInteger("price"));
                        insert.bindString(4, c.getAsString("start"));
                        insert.bindString(5, c.getAsString("end"));
                        insert.bindString(6, c.getAsString("tag"));
                        insert.bindString(7, c.getAsString("offers"));
                        insert.executeInsert();
                        numInsertedElements++;
                    }
                    db.setTransactionSuccessful();
                    insert.close();
                } finally {
                    db.endTransaction();
                }
                break;
        }

        // Runs for every URI, so an unmatched URI still notifies and returns 0 instead of
        // throwing.
        mCtx.getContentResolver().notifyChange(uri, null, false);
        res = numInsertedElements;

        return res;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = mMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long id;
        switch (uriType) {
            case VOD_MOVIE_DETAILS:
                // The icon URL is resized before storage, the same way bulkInsert treats its
                // values.
                updateResizedMovieUrl(values);
                id = db.insert("VodMovieDetails", null, values);
                ContentUris.withAppendedId(CONTENT_VOD_MOVIES_URI, id);
                // Notifying here lets a cursor from an earlier empty details query reload once the
                // downloaded row is stored.
                mCtx.getContentResolver().notifyChange(uri, null, false);
                // Returns a relative URI of the base path and the new row id, e.g. vod/42 for row
                // id 42.
                return Uri.parse(BASE_PATH + "/" + id);
            default:
                throw new IllegalArgumentException("Wrong VOD content URI(query): "
                        + uri.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int what = mMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getReadableDatabase();
        int rowsUpdated;
        switch (what) {
            case VOD_MOVIES:
                // Although matched as the movies URI, the update runs against the details table
                // with the caller's selection, and observers of the movies URI are then notified.
                rowsUpdated = sqlDB.update("VodMovieDetails",
                        values,
                        selection,
                        selectionArgs);
                mCtx.getContentResolver().notifyChange(uri, null, false);
                break;
            case VOD_MOVIES_FAVOURITES:
                // Returns -1 so a caller can tell the favourites update was accepted but no rows
                // were changed.
                rowsUpdated = -1;
                break;
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
        return rowsUpdated;
    }

    /**
     * Mutates the given ContentValues in place, replacing the icon URL with the result of
     * VodUtils.getResizedIconUrl; values with no icon key are left as they are.
     */
    private void updateResizedMovieUrl(ContentValues v) {
        if (v.containsKey(VOD_ICON_URL)) {
            v.put(VOD_ICON_URL,
                    VodUtils.getResizedIconUrl(v.getAsString(VOD_ICON_URL))
            );
        }
    }

    @Override
    public UriMatcher getUriMatcher() {
        return mMatcher;
    }
}
