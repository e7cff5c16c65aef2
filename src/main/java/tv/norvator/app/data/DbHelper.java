/*
 * Opens the app's SQLite database at schema version 1 through SQLiteOpenHelper, building it with
 * the first migration and stepping through the migration array on upgrade and downgrade.
 * Alongside, it keeps one static flag per kind of loaded content, read and set through instance
 * methods. Because the flags are static, every DbHelper instance shares them, and resetLoadedVar
 * clears all seven at once.
 */
package tv.norvator.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "norvatorDb";

    /**
     * Static, so a value set through one helper instance is seen by every other instance until
     * resetLoadedVar or a setter changes it.
     */
    private static boolean mIsRemindersLoaded = false;

    private static boolean mIsVodNewestLoaded = false;

    private static boolean mIsVodCategoriesLoaded = false;

    private static boolean mIsVodFavLoaded = false;

    private static boolean mIsVodFeedsLoaded = false;

    private static boolean mIsRecordingsLoaded = false;

    private static boolean mIsRecommendsLoaded = false;

    private Migration[] mMigrations = Migration.getMigrations();

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation runs only the first entry; with DATABASE_VERSION at 1 that entry alone
        // describes the full schema.
        mMigrations[0].migrate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Entry i takes the schema from version i to i + 1, so upgrading from 1 to 3 runs entries
        // 1 and 2 in that order; the array needs at least newVersion entries or the index throws.
        for (int i = oldVersion; i < newVersion; i++) {
            mMigrations[i].migrate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrading from 3 to 1 reverts entry 2 and then entry 1, newest first; a migration that
        // does not override revert changes nothing.
        for (int i = oldVersion - 1; i >= newVersion; i--) {
            mMigrations[i].revert(db);
        }
    }

    public boolean isRemindersLoaded() {
        return mIsRemindersLoaded;
    }

    public void setReminderLoaded(boolean loaded) {
        mIsRemindersLoaded = loaded;
    }

    public boolean isVodNewestLoaded() {
        return mIsVodNewestLoaded;
    }

    public void setVodNewestLoaded(boolean loaded) {
        mIsVodNewestLoaded = loaded;
    }

    public boolean isVodCategoriesLoaded() {
        return mIsVodCategoriesLoaded;
    }

    public void setIsVodCategoriesLoaded(boolean isVodCategoriesLoaded) {
        mIsVodCategoriesLoaded = isVodCategoriesLoaded;
    }

    public boolean isVodFavLoaded() {
        return mIsVodFavLoaded;
    }

    public void setIsVodFavLoaded(boolean isVodFavLoaded) {
        mIsVodFavLoaded = isVodFavLoaded;
    }

    public boolean isRecordingsLoaded() {
        return mIsRecordingsLoaded;
    }

    public void setRecordingsLoaded(boolean loaded) {
        mIsRecordingsLoaded = loaded;
    }

    public boolean isVodFeedsLoaded() {
        return mIsVodFeedsLoaded;
    }

    public void setIsVodFeedsLoaded(boolean isVodFeedsLoaded) {
        mIsVodFeedsLoaded = isVodFeedsLoaded;
    }

    public boolean isRecommendsLoaded() {
        return mIsRecommendsLoaded;
    }

    public void setIsRecommendsLoaded(boolean mIsRecommendsLoaded) {
        // The parameter shadows the static field, so the class name is needed to assign the field
        // rather than the parameter.
        DbHelper.mIsRecommendsLoaded = mIsRecommendsLoaded;
    }

    public static void resetLoadedVar() {
        mIsRemindersLoaded = false;
        mIsVodNewestLoaded = false;
        mIsVodCategoriesLoaded = false;
        mIsVodFavLoaded = false;
        mIsRecordingsLoaded = false;
        mIsVodFeedsLoaded = false;
        mIsRecommendsLoaded = false;

    }

}
