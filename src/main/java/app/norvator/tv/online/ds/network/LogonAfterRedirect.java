/*
 * Re-establishes the device's server session by pairing or logging in again. The constructor reads
 * the device id and the stored secret. tryToRelogin clears the server cache, then pairs through
 * callChallenge when no secret is stored, or logs in through startLogin, which falls back to
 * pairing when login fails. Pairing stores the returned id and secret in shared preferences for
 * later logins.
 */
package app.norvator.tv.online.ds.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.exceptions.LoginFailedException;
import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.transactions.LoginTransaction;
import app.norvator.tv.online.ds.transactions.PairingTransaction;
import app.norvator.tv.online.misc.ReloginEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonAfterRedirect {
    public final String RESULT_OK = "success";
    private Context mCtx;
    private SharedPreferences mPreferences;
    private String mDeviceId;
    /**
     * Read once in the constructor; callChallenge later writes a new secret to preferences without
     * updating this field.
     */
    private String mSecret;

    /**
     * Static, so it guards against overlapping relogins across all instances.
     */
    public static Boolean mIsRunning = false;

    public LogonAfterRedirect(Context ctx) {
        Log.v("LogonAfterRedirect", ">>>>> Start");
        mCtx = ctx;
        mPreferences = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
        mDeviceId = RequestsHelper.getDeviceId(ctx);
        mSecret = mPreferences.getString("kSecret", null);
    }

    public void tryToRelogin() {
        Log.v("tryToRelogin", "mIsRunning: " + mIsRunning);
        // Also returns early while LogonManagerV2 reports a run in progress, so the two flows
        // don't overlap.
        if (mIsRunning || LogonManagerV2.mIsRunning) return;
        mIsRunning = true;

        ServerRequestHelper.clearCache(mCtx);

        if (mSecret == null) {
            Log.v("tryToRelogin", "callChallenge");
            callChallenge();
        } else {
            Log.v("tryToRelogin", "startLogin");
            startLogin();
        }

        // The flag is cleared only after the chosen path returns.
        mIsRunning = false;
    }

    private void callChallenge() {
        final boolean isTablet = mCtx.getResources().getBoolean(R.bool.is_tablet);
        final String gcmStub = "";
        String deviceModel = isTablet ? "Tablet" : "Phone";

        String pairHash = "";

        try {
            pairHash = PairingTransaction.getPairHashSync(mCtx, mDeviceId, gcmStub, getPrettyName(), null, deviceModel, 1, false);
        } catch (ServerUnavailableException e) {
            e.printStackTrace();
        } catch (UnknownCauseException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }

        // A failure to obtain or parse the reply, an error key, or a missing id or secret all
        // leave the stored preferences unchanged.
        if (pairHash != null) {
            try {
                JSONObject json = new JSONObject(pairHash);
                if (!json.has("error")) {
                    String id = json.getString("id");
                    String secret = json.getString("secret");
                    updateSharedPreferences("", id, secret, 1);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void startLogin() {
        try {
            // Credentials are read from preferences at call time, so values written by an earlier
            // challenge are used.
            String secretCode = mPreferences.getString("kSecret", "");
            String user = mPreferences.getString("kUnique", "");
            String deviceId = mDeviceId;

            LoginTransaction.executeLoginSync(mCtx, secretCode, user, deviceId);

            ReloginEventHandler.sendReloginEvent(mCtx);

        } catch (LoginFailedException e) {
            // A failed login re-pairs and stores a fresh id and secret; the login itself is not
            // retried here.
            callChallenge();
            Log.i(LogonAfterRedirect.class.getSimpleName(), "" + e);
        }
    }

    /**
     * commit writes synchronously. callChallenge stores an empty login and pairing mode 1.
     */
    private void updateSharedPreferences(String login, String id, String secret, int mode) {
        SharedPreferences.Editor ed = mPreferences.edit();
        ed.putString("kLogin", login);
        ed.putString("kUnique", id);
        ed.putString("kSecret", secret);
        ed.putInt("kPairingMode", mode);
        ed.commit();
    }

    /**
     * Prefers the stored kGoogleAccount value, then the device model, then My Android when the
     * model is null.
     */
    private String getPrettyName() {
        String model = Build.MODEL;
        model = model == null ? "My Android" : model;
        return mPreferences.getString("kGoogleAccount", model);
    }
}
