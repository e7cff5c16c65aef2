/*
 * Supplies an access token by looking first in static memory, then in private shared preferences,
 * and finally downloading a new one through DmTokenTransaction. A downloaded token is stored in
 * both places with an absolute expiry time in milliseconds, so later instances and later runs
 * reuse it until it lapses. The token and its expiry are static and shared by all instances. The
 * callback path posts the token to a Handler made on the constructing thread; retrieveTokenSync
 * passes no callback and only returns the value.
 */
package tv.norvator.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

import tv.norvator.app.transactions.DmTokenTransaction;

public class DmTokenManager {

    private Context mContext;

    /**
     * Shared cache of the current token; null until a preference read or a download fills it.
     */
    private static String sToken;

    private static long sExpiryTimestamp;

    private Handler mHandler;


    public DmTokenManager(Context ctx) {
        mContext = ctx;
        //try if we can instantiate a handler (caller maybe not on UI thread)
        try {
            // A Handler needs a Looper on the current thread; without one this throws, mHandler
            // stays null, and postToken then does nothing.
            mHandler = new Handler();
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "Cannot create handler, only sync method available");
        }

    }

    public String retrieveTokenSync() {
        long now = System.currentTimeMillis();
        // Memory wins while unexpired, then preferences, then the network; the result is null only
        // when the download fails.
        return checkMemory(now, null) ? sToken : checkPrefs(now, null) ? sToken : downloadToken(now, null);
    }

    private boolean checkMemory(long now, final DmTokenCallback callback) {
        // The comparison is strict, so a token whose expiry equals now counts as expired.
        if (sToken != null && sExpiryTimestamp > now) {
            postToken(callback);
            return true;
        }
        return false;
    }


    private boolean checkPrefs(long now, final DmTokenCallback callback) {
        SharedPreferences prefs = mContext.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
        // Both keys must be present; having only one falls through to a download.
        if (prefs.contains("dmToken") && prefs.contains("dmTokenExpiryTimestamp")) {
            long expiryTime = prefs.getLong("dmTokenExpiryTimestamp", 0);
            if (expiryTime > now) {
                sToken = prefs.getString("dmToken", null);
                sExpiryTimestamp = expiryTime;
                postToken(callback);
                return true;
            }
        }
        return false;
    }


    private String downloadToken(long now, final DmTokenCallback callback) {
        String token = null;
        try {
            String tokenJson = new DmTokenTransaction(mContext).execute();

            // Missing access_token or expires_in makes the getter throw, ending in the catch with
            // null; for example expires_in 3600 sets the expiry 3,600,000 ms after now.
            JSONObject tokenObj = new JSONObject(tokenJson);
            sToken = tokenObj.getString("access_token");
            // expires_in is given in seconds, timestamps are in milliseconds
            sExpiryTimestamp = tokenObj.getLong("expires_in") * 1000L + now;

            SharedPreferences prefs = mContext.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEd = prefs.edit();
            prefEd.putString("dmToken", sToken);
            prefEd.putLong("dmTokenExpiryTimestamp", sExpiryTimestamp);
            // commit writes synchronously, so a later checkPrefs from any instance sees the new
            // token.
            prefEd.commit();

            postToken(callback);

            token = sToken;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Token download failed", e);
            token = null;
        }
        return token;
    }

    private synchronized void postToken(final DmTokenCallback callback) {
        if (callback != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the static token when the runnable runs, not when it was posted.
                    callback.onDmTokenRetrieved(sToken);
                }
            });
        }
    }

    public Context getContext() {
        return mContext;
    }


    public interface DmTokenCallback {
        void onDmTokenRetrieved(String dmToken);
    }
}
