/*
 * Pairs this device with the server and logs it in, keeping its state in static fields shared by
 * every caller. startLogin and doLogin both run prepareToLogin first, which fetches and stores the
 * base URL and opens the "kSharedPref" preferences. Pairing trades a code, password or SSO value
 * for an id and secret and writes them to those preferences; doLogin later reads them back to log
 * in. Results go to a LogonCallback rather than being returned: pairing outcomes reach
 * onPairingResult, while preparation failures and login outcomes reach onLoginResult. disconnect
 * undoes all of it by unregistering, wiping data, caches and cookies, and restarting at
 * LogonActivity.
 */
package app.norvator.tv.online.ds.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.LogonActivity;
import app.norvator.tv.online.ds.exceptions.BadCodeException;
import app.norvator.tv.online.ds.exceptions.LoginFailedException;
import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.NotLoggedInException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.TooManyDevicesException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SystemHelper;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.transactions.BaseURLTransaction;
import app.norvator.tv.online.ds.transactions.LoginTransaction;
import app.norvator.tv.online.ds.transactions.PairingTransaction;
import app.norvator.tv.online.ds.transactions.UnpairDeviceTransaction;
import app.norvator.tv.online.ds.transactions.UnregisterTransaction;
import app.norvator.tv.online.fragments.LogonFragment;

import java.net.CookieHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonManagerV2 {

    /**
     * The result string passed to both callback methods on success, so callers compare the result
     * against this constant.
     */
    public static final String RESULT_OK = "success";

    /**
     * startLogin sets this to true once preparation succeeds and never clears it. doLogin sets it
     * back to false on each path it returns through after preparation, and also when preparation
     * fails.
     */
    public static Boolean mIsRunning = false;
    /**
     * Set by prepareToLogin. doLogin copies it into mLoggedLogin after a successful login.
     */
    private static String mDeviceId;
    /**
     * Stays null until the first successful doLogin, and then holds the device id rather than a
     * user login.
     */
    private static String mLoggedLogin;

    /**
     * Assigned only by prepareToLogin. getPrettyName and updateSharedPreferences dereference it,
     * so prepareToLogin must have succeeded before either is called.
     */
    private static SharedPreferences mPreferences;

    // to not instantiate
    private LogonManagerV2() {
    }

    /**
     * A null pairingCode selects demo pairing (pairMode 1); any code selects pairMode 0. Pairing
     * runs when a code is given or the stored paired mode is 3. Otherwise success is reported
     * straight to onPairingResult, so the caller can go on to doLogin. Example: a null code,
     * password "pw" and stored mode 3 lead to doPairing with a null login and pairMode 1.
     */
    public static void startLogin(final Context ctx, String pairingCode, String password, boolean sso, LogonCallback callback) {


        // prepareToLogin has already sent the error to onLoginResult, and mIsRunning is left
        // unchanged.
        if (!prepareToLogin(ctx, callback)) {
            return;
        }

        mIsRunning = true;

        boolean demo = pairingCode == null;
        // A null password becomes "", which doPairing treats as no password and sends no hash.
        if (password == null) {
            password = "";
        }

        // pairing mode 3: no pairing stored yet
        if (SharedPreferencesHelper.getPairedMode(ctx) == 3 || pairingCode != null) {
            doPairing(ctx, password, pairingCode, demo ? 1 : 0, sso, callback);
        } else {
            callback.onPairingResult(null, RESULT_OK);
        }

    }

    /**
     * The base URL is requested with the getDeviceId(ctx, true) variant and stored before it is
     * read back and checked. Each of the three caught exceptions is sent to onLoginResult and
     * stops preparation by returning false.
     */
    private static boolean prepareToLogin(final Context ctx, LogonCallback callback) {

        mDeviceId = RequestsHelper.getDeviceId(ctx);
        try {
            BaseUrlHelper.setBaseUrl(ctx, BaseURLTransaction.getBaseURL(ctx, RequestsHelper.getDeviceId(ctx, true)));
        } catch (NetworkUnavailableException e) {
            callback.onLoginResult(e, null);
            return false;
        } catch (ServerUnavailableException e) {
            callback.onLoginResult(e, null);
            return false;
        } catch (UnknownCauseException e) {
            callback.onLoginResult(e, null);
            return false;
        }
        // If the stored value is not a valid URL, preparation fails with a
        // ServerUnavailableException whose message includes that value.
        if (!URLUtil.isValidUrl(BaseUrlHelper.getBaseUrl(ctx))) {
            callback.onLoginResult(new ServerUnavailableException("Cannot retrieve valid base url. BaseUrl: " + BaseUrlHelper.getBaseUrl(ctx)), null);
            return false;
        }

        // The preferences are opened only after the URL checks pass, so a failed preparation
        // leaves any earlier mPreferences in place.
        mPreferences = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);

        return true;
    }


    /**
     * The login argument carries the pairing code. With sso it is also sent unhashed in the
     * password slot. Otherwise the password slot gets the MD5 of a non-empty password, or null.
     * Network and server failures go to onPairingResult with a null result, and nothing is stored.
     */
    private static void doPairing(final Context ctx, String password, String login, int pairMode, boolean sso, LogonCallback callback) {

        String vSerialId = RequestsHelper.getDeviceId(ctx);

        // The device type sent to the server comes from the is_tablet resource boolean.
        boolean isTablet = ctx.getResources().getBoolean(R.bool.is_tablet);
        String deviceType = "";
        if (isTablet) {
            deviceType = "Tablet";
        } else {
            deviceType = "Phone";
        }
        String md5pass = null;
        if (sso) {
            md5pass = login;
        } else if (password != null && password.length() > 0)
            md5pass = SystemHelper.md5(password);
        String pairHash;
        try {
            pairHash = PairingTransaction.getPairHashSync(ctx,
                    vSerialId, login, getPrettyName(), md5pass, deviceType, pairMode, sso);

        } catch (ServerUnavailableException e) {
            callback.onPairingResult(e, null);
            return;
        } catch (UnknownCauseException e) {
            callback.onPairingResult(e, null);
            return;
        } catch (NetworkUnavailableException e) {
            callback.onPairingResult(e, null);
            return;
        }

        JSONObject jsonPairHash;

        try {
            jsonPairHash = new JSONObject(pairHash);

            // Server errors map to callback exceptions: "toomany" becomes TooManyDevicesException
            // and also passes the raw response as the result, "upgradeparent" becomes
            // BadCodeException(12), "baduser" becomes LoginFailedException, and any other error
            // becomes a plain BadCodeException. No credentials are stored in any of these cases.
            if (jsonPairHash.has("error")) {
                String pairError = jsonPairHash.getString("error");
                if ("toomany".equals(pairError)) {
                    callback.onPairingResult(new TooManyDevicesException(pairHash), pairHash);
                } else if ("upgradeparent".equals(pairError))
                    callback.onPairingResult(new BadCodeException(12), null);
                else if ("baduser".equals(pairError))
                    callback.onPairingResult(new LoginFailedException(), null);
                else
                    callback.onPairingResult(new BadCodeException(), null);
            } else {
                ServerRequestHelper.clearCache(ctx); // clear cache for every next login or pairing

                // If "id" or "secret" is missing, a JSONException is thrown before anything is
                // written, and it is reported below as a login failure.
                String vId = jsonPairHash.getString("id");
                String vSecret = jsonPairHash.getString("secret");

                updateSharedPreferences(ctx, login, vId, vSecret, pairMode);

                callback.onPairingResult(null, RESULT_OK);

            }
        } catch (JSONException e) {
            // A response that is not valid JSON is also reported to the caller as
            // LoginFailedException.
            callback.onPairingResult(new LoginFailedException(), null);
            e.printStackTrace();
        }

    }

    /**
     * Logs in with the kUnique and kSecret values stored by pairing; missing values are read as
     * empty strings. Only LoginFailedException is caught. On success, mLoggedLogin is set and
     * RESULT_OK is sent to onLoginResult.
     */
    public static void doLogin(final Context ctx, LogonCallback callback) {
        if (!prepareToLogin(ctx, callback)) {
            mIsRunning = false;
            return;
        }

        if (mPreferences != null) {

            String kUnique = mPreferences.getString("kUnique", "");
            String kSecret = mPreferences.getString("kSecret", "");

            // Marks the GCM token as not sent before every login attempt.
            SharedPreferencesHelper.setGCMTokenSendedInPrefs(ctx, false);
            try {
                LoginTransaction.executeLoginSync(ctx, kSecret, kUnique, RequestsHelper.getDeviceId(ctx));
            } catch (LoginFailedException e) {
                callback.onLoginResult(e, null);
                mIsRunning = false;
                return;
            }
            mLoggedLogin = mDeviceId;
            callback.onLoginResult(null, LogonManagerV2.RESULT_OK);
            mIsRunning = false;

        }

    }

    /**
     * Prefers the stored "kGoogleAccount" value, then Build.MODEL, then "My Android". It reads
     * mPreferences, so it needs prepareToLogin to have run.
     */
    private static final String getPrettyName() {
        String name = Build.MODEL;
        if (name == null)
            name = "My Android";
        return mPreferences.getString("kGoogleAccount", name);
    }

    /**
     * Writes the pairing result to mPreferences in one commit, which is synchronous. The kUnique
     * and kSecret values written here are the ones doLogin reads.
     */
    public static void updateSharedPreferences(Context ctx, String login, String vId, String vSecret, int pairMode) {

        SharedPreferences.Editor prefEd = mPreferences.edit();
        prefEd.putString("kLogin", login);
        prefEd.putString("kUnique", vId);
        prefEd.putString("kSecret", vSecret);
        prefEd.putInt("kPairingMode", pairMode);
        prefEd.commit();

    }

    public static String getLoggedLogin() {
        return mLoggedLogin;
    }

    /**
     * Unregistering runs first, so if it throws, no local state is changed. After it succeeds, the
     * pair mode becomes 1, the stored credentials are removed and the GCM flag is reset.
     */
    public static void unpairing(Context ctx, String deviceId) throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException {
        UnregisterTransaction.unregister(ctx, deviceId);

        SharedPreferencesHelper.setPairMode(ctx, 1);

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("kSecret").remove("kLogin").remove("kUnique").commit();
        SharedPreferencesHelper.setGCMTokenSendedInPrefs(ctx, false);
    }

    /**
     * Adds the LogonFragment with no container under the tag "logonFragment" and returns it so the
     * caller can keep a reference.
     */
    public static LogonFragment openLogonFragmentDialog(FragmentManager fm, boolean autoLogon, boolean showDemo) {
        LogonFragment logonFragment = new LogonFragment();
        logonFragment.setAutoLogon(autoLogon);
        fm.beginTransaction().add(logonFragment, "logonFragment").setTransition(FragmentTransaction.TRANSIT_NONE).commit();
        return logonFragment;
    }


    /**
     * Shows a progress dialog, then does the cleanup in the background. Unpairing errors are only
     * printed, so the local data, caches and cookies are still wiped when the server cannot be
     * reached.
     */
    public static void disconnect(final Context ctx, SafeAsyncTaskManager asyncTaskManager) {
        asyncTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void>(LogonManagerV2.class) {
            private ProgressDialog progress;

            @Override
            protected void onSafePreExecute() {
                progress = ProgressDialog.show(ctx, null, ctx.getString(R.string.loading));
            }

            @Override
            protected Void doSafeInBackground(Void... params) {
                try {
                    unpairing(ctx, RequestsHelper.getDeviceId(ctx));
                } catch (ServerUnavailableException e) {
                    e.printStackTrace();
                } catch (UnknownCauseException e) {
                    e.printStackTrace();
                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                }

                SystemHelper.clearApplicationData(ctx);
                ServerRequestHelper.clearCache(ctx);

                // remove all WebView cookies
                CookieManager cookieManager = CookieManager.getInstance();
                // CookieSyncManager.getInstance needs createInstance to have been called first,
                // otherwise it throws.
                CookieSyncManager.createInstance(ctx);
                CookieSyncManager.getInstance().sync();
                cookieManager.removeAllCookie();

                // remove all cookies of the default java.net cookie handler
                java.net.CookieManager _cookieHandler = (java.net.CookieManager) CookieHandler
                        .getDefault();
                // Relies on the default CookieHandler being a java.net.CookieManager, as the cast
                // above requires.
                _cookieHandler.getCookieStore().removeAll();

                return null;
            }

            @Override
            protected void onSafePostExecute(Void aVoid) {
                Intent i = new Intent(ctx, LogonActivity.class);
                // NEW_TASK together with CLEAR_TASK starts LogonActivity as the only activity in a
                // new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ctx.startActivity(i);
                // Mode 3 makes the next startLogin pair again, overriding the mode 1 set by
                // unpairing.
                SharedPreferencesHelper.setPairMode(ctx, 3);
                SharedPreferencesHelper.setSelectedABox(ctx, null);
                StatisticsManager.sendStats(ctx, "unpair", null);
                if (ctx instanceof Activity) {
                    ((Activity) ctx).finish();
                }
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {
            }
        }, new Void[0]);
    }

    /**
     * Server and unknown-cause exceptions are rethrown unchanged. Only a "toomany" error becomes
     * TooManyDevicesException. Any other error response, or a response that is not JSON, is
     * returned as-is for the caller to interpret.
     */
    public static String unparingDevice(Context ctx, String serialId, String scheduleId, String vACode, String scheduleDevice) throws TooManyDevicesException, NetworkUnavailableException, NotLoggedInException, ServerUnavailableException, UnknownCauseException {

        String result;
        try {
            result = UnpairDeviceTransaction.unpairDevice(ctx, serialId, scheduleId, vACode, scheduleDevice, getPrettyName());

        } catch (ServerUnavailableException exServerUnavailable) {
            throw exServerUnavailable;
        } catch (UnknownCauseException exUnknownExcaption) {
            throw exUnknownExcaption;
        }

        // change string to JSON
        JSONObject jsUnpairDevice;

        try {
            jsUnpairDevice = new JSONObject(result);

            if (jsUnpairDevice.has("error")) {
                String resultError = jsUnpairDevice.getString("error");

                if ("toomany".equals(resultError))
                    throw new TooManyDevicesException(result);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
