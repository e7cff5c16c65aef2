/*
 * Runs the logon in three steps. prepareToLogin fetches and stores the base URL. startLogin then
 * pairs or reuses the stored pairing and reports through onPairingResult, and the caller goes on
 * with doLogin, which reports through onLoginResult. Failures reach the callback as exceptions
 * instead of being thrown, except in unpairing and unparingDevice, which throw. All state is
 * static and shared by every caller: the logged device id here, and the base URL, cookies and
 * relogin data in WebServiceRequest.
 */
package tv.norvator.app.networking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.URLUtil;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

import app.norvator.tv.online.ds.network.LogonCallback;

import tv.norvator.app.exceptions.BadCodeException;
import tv.norvator.app.exceptions.LoginFailedException;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.exceptions.TooManyDevicesException;
import tv.norvator.app.fragments.LogonFragment;
import tv.norvator.app.misc.SharedPreferencesHelper;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.transactions.BaseURLTransaction;
import tv.norvator.app.transactions.LoginTransaction;
import tv.norvator.app.transactions.PairingTransaction;
import tv.norvator.app.transactions.UnlogginTransaction;
import tv.norvator.app.transactions.UnpairingTransaction;

/**
 * Pairs this device with an account and logs it in. The base URL comes from the index service on
 * every logon; the pair id and secret are kept in "kSharedPref" (kUnique, kSecret), and the
 * session cookies and relogin data in WebServiceRequest. Calls block, so they run off the main
 * thread.
 */
public class LogonManager {

    /**
     * Result string handed to the callback on success; failures pass null with the exception.
     */
    public static final String RESULT_OK = "success";

    /**
     * Holds the device id, not the user's login, after a successful doLogin; null before that and
     * after unpairing.
     */
    private static String mLoggedLogin;

    // to not instantiate
    private LogonManager() {
    }

    /**
     * Pairs first when this device is not paired or a login is given, then reports through
     * onPairingResult; LogonFragment goes on with doLogin.
     */
    public static void startLogin(Activity ctx, String login, String password, LogonCallback callback) {
        // A failed base-URL fetch is reported through onLoginResult, not onPairingResult, and ends
        // the flow.
        if (!prepareToLogin(ctx, callback)) {
            return;
        }

        // pairing mode 0: paired, log in with the stored pairing
        if (SharedPreferencesHelper.getPairedMode(ctx) != 0 || login != null) {
            // A null password is sent as empty text.
            doPairing(ctx, login, password == null ? "" : password, callback);
        } else {
            // No network call here; the stored pairing is reused as is.
            callback.onPairingResult(null, RESULT_OK);
        }
    }

    private static boolean prepareToLogin(Context ctx, LogonCallback callback) {
        String baseUrl;
        try {
            baseUrl = new BaseURLTransaction(SystemHelper.getDeviceId(ctx, true)).execute();
        } catch (NetworkUnavailableException e) {
            callback.onLoginResult(e, null);
            return false;
        }
        // isValidUrl rejects null and text without a known scheme, so a blank reply stops here
        // instead of becoming the base URL.
        if (!URLUtil.isValidUrl(baseUrl)) {
            callback.onLoginResult(new NetworkUnavailableException("Cannot retrieve valid base url: " + baseUrl), null);
            return false;
        }
        // Stored both persistently and in the static field that every later request reads.
        SharedPreferencesHelper.setBaseUrl(ctx, baseUrl);
        WebServiceRequest.baseUrl = baseUrl;
        return true;
    }

    private static void doPairing(Activity ctx, String login, String password, LogonCallback callback) {
        String response;
        try {
            response = new PairingTransaction(SystemHelper.getDeviceId(ctx), login, getPrettyName(), password,
                    Build.MODEL).execute();
        } catch (NetworkUnavailableException e) {
            callback.onPairingResult(e, null);
            return;
        }

        try {
            // A null reply becomes empty text, which fails to parse and ends as BadCodeException.
            JSONObject pairHash = new JSONObject(response == null ? "" : response);
            if (pairHash.has("error")) {
                if ("toomany".equals(pairHash.getString("error"))) {
                    // the reply lists the paired devices and the secret to unpair one of them
                    callback.onPairingResult(new TooManyDevicesException(response), response);
                } else {
                    callback.onPairingResult(new BadCodeException(), null);
                }
            } else {
                // Missing "id" or "secret" keys throw JSONException, which is also reported as
                // BadCodeException.
                updateSharedPreferences(ctx, login, pairHash.getString("id"), pairHash.getString("secret"));
                callback.onPairingResult(null, RESULT_OK);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onPairingResult(new BadCodeException(), null);
        }
    }

    /**
     * Logs in with the stored pairing; on success the session cookies and the relogin data are
     * set for every later request.
     */
    public static void doLogin(Context ctx, LogonCallback callback) {
        SharedPreferences pref = SharedPreferencesHelper.getSharedPreferences(ctx);
        String deviceId = SystemHelper.getDeviceId(ctx);
        // Both values are empty when nothing has been paired yet.
        String userId = pref.getString("kUnique", "");
        String secret = pref.getString("kSecret", "");
        try {
            CookieStore cookies = new LoginTransaction(secret, userId, deviceId).executeLogin();
            WebServiceRequest.cookies = cookies;
            // read back in the order 2, 1, 0 as LoginTransaction(secret, userId, deviceId)
            WebServiceRequest.setReloginData(new String[] { deviceId, userId, secret });
        } catch (LoginFailedException e) {
            callback.onLoginResult(e, null);
            return;
        } catch (NetworkUnavailableException e) {
            callback.onLoginResult(e, null);
            return;
        }
        // Reached only after the cookies and relogin data are both set.
        mLoggedLogin = deviceId;
        callback.onLoginResult(null, RESULT_OK);
    }

    private static String getPrettyName() {
        String name = Build.MODEL;
        // Build.MODEL is used both as the pretty name and as the model sent to pairing.
        if (name == null)
            name = "My Android";
        return name;
    }

    public static void updateSharedPreferences(Activity ctx, String login, String pairId, String pairSecret) {
        SharedPreferences.Editor prefEd = SharedPreferencesHelper.getSharedPreferences(ctx).edit();
        prefEd.putString("kLogin", login);
        prefEd.putString("kUnique", pairId);
        prefEd.putString("kSecret", pairSecret);
        // Mode 0 marks the device as paired, so the next startLogin skips pairing unless a login
        // is given.
        prefEd.putInt("kPairingMode", 0);
        // commit writes synchronously, so the pairing is stored before onPairingResult is called.
        prefEd.commit();
    }

    public static String getLoggedLogin() {
        return mLoggedLogin;
    }

    /**
     * Unregisters the device from the server and forgets its pairing and session.
     */
    public static void unpairing(Context ctx, String deviceId) throws NetworkUnavailableException {
        // Local state is cleared only after the server call returns. A NetworkUnavailableException
        // leaves the pairing and session in place.
        new UnpairingTransaction(deviceId).execute();

        // Any mode other than 0 makes the next startLogin pair again.
        SharedPreferencesHelper.setPairMode(ctx, 3);
        SharedPreferencesHelper.getSharedPreferences(ctx).edit().remove("kSecret").remove("kLogin").remove("kUnique").commit();
        WebServiceRequest.cookies = null;
        WebServiceRequest.setReloginData(null);
        mLoggedLogin = null;
    }

    /**
     * Unpairs the device oldSerial with the secret of the too-many-devices reply and pairs this one
     * in its place. Returns the reply {id, secret}; a reply that still says too many devices is
     * thrown with the fresh device list as the message.
     */
    public static String unparingDevice(Activity ctx, String serialId, String oldSerial, String secret)
            throws NetworkUnavailableException, NotLoggedInException, TooManyDevicesException {
        String result = new UnlogginTransaction(serialId, oldSerial, secret).execute();
        // A null reply is thrown as NotLoggedInException.
        if (result == null) {
            throw new NotLoggedInException();
        }
        try {
            JSONObject reply = new JSONObject(result);
            if (reply.has("error") && "toomany".equals(reply.getString("error"))) {
                throw new TooManyDevicesException(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static LogonFragment openLogonFragmentDialog(FragmentManager fm, boolean autoLogon, boolean showDemo) {
        LogonFragment logonFragment = new LogonFragment();
        logonFragment.setAutoLogon(autoLogon);
        // Added without a container view under the tag "logonFragment". commit is asynchronous, so
        // the fragment is attached only after the transaction runs.
        fm.beginTransaction().add(logonFragment, "logonFragment").setTransition(FragmentTransaction.TRANSIT_NONE).commit();
        return logonFragment;
    }
}
