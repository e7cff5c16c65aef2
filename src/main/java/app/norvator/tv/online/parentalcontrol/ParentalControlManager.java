/*
 * Wraps the server endpoints and local storage used for parental control. It fetches and sets the
 * user's parental level, checks a typed PIN against the server's parental PIN, and caches the
 * level in shared preferences. isAllowedByParentalControl later reads that cached level to decide
 * whether content may be shown. All server calls are asynchronous, and their results arrive only
 * through PGCallback or PINCallback. Some error paths never call back at all.
 */
package app.norvator.tv.online.parentalcontrol;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.util.Log;

import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.listeners.PGConfirmationCallback;
import app.norvator.tv.online.misc.ServerParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentalControlManager {

    /**
     * Reported by getPGlevel when the server's reply is not an integer.
     */
    public static final int PG_DISABLED = 666;

    public static final String PG_CHECK_STRATEGY_ALL = "all";
    public static final String PG_CHECK_STRATEGY_CURRENT = "current";
    public static final String PG_CHECK_STRATEGY_NONE = "none";

    private static final String PG_LEVEL = "kPGlevel";
    private static final String TAG = "ParentalControlManager";
    private static ParentalControlManager sInstance;

    /**
     * Created lazily on first call and then reused. The instance holds no state of its own.
     */
    public static ParentalControlManager getInstance() {
        if (sInstance == null)
            sInstance = new ParentalControlManager();
        return sInstance;
    }

    /**
     * Asks the server for the parental PIN and passes it on with the listed punctuation removed.
     * For example, a reply of "1234" wrapped in quotes arrives as 1234.
     */
    private void getParentalPIN(Context ctx, final PINCallback callback) {
        final UrlRequestBuilder urlRequestBuilder = new UrlRequestBuilder(ctx)
                .method("capi.aspx")
                .addParameter("z", "parentalPIN")
                .addParameter("r", "1");

        final String url = urlRequestBuilder.build();
        ServerRequestHelper.ListenerResponseSuccess<String> listener = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(final String response) {
                callback.returnPinCode(response.replaceAll("[!\"#$%&'()*+,./:;<=>?@\\^_`{|}~-]", ""));
            }
        };

        // Errors are ignored, so the callback is never invoked and confirmChange gets no answer on
        // failure.
        ServerRequestHelper.ListenerResponseError errorListener = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError result) {

            }
        };

        ServerRequestHelper.requestGetForString(ctx, url, false, listener, errorListener);

    }

    /**
     * Reports through returnPGlevel on a reply, but through successfully(false) on a network
     * error. Callers must handle both methods.
     */
    public void getPGlevel(Context ctx, final PGCallback callback) {
        final UrlRequestBuilder urlRequestBuilder = new UrlRequestBuilder(ctx)
                .method("capi.aspx")
                .addParameter("z", "pg");

        final String url = urlRequestBuilder.build();
        ServerRequestHelper.ListenerResponseSuccess<String> listener = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    // A reply of "12" yields 12. Any non-numeric reply, including an empty one,
                    // yields PG_DISABLED (666).
                    int level = Integer.parseInt(response);
                    callback.returnPGlevel(level);
                } catch (NumberFormatException nfe) {
                    callback.returnPGlevel(PG_DISABLED);
                }
            }
        };

        ServerRequestHelper.ListenerResponseError errorListener = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError result) {
                callback.successfully(false);
            }
        };

        ServerRequestHelper.requestGetForString(ctx, url, false, listener, errorListener);
    }

    /**
     * Sends the new level as parameter "l". Success is any reply that contains the substring "ok".
     * Every other reply, and any error, reports false.
     */
    public void setPGlevel(Context ctx, final int pgRate, final PGCallback callback) {
        final UrlRequestBuilder urlRequestBuilder = new UrlRequestBuilder(ctx)
                .method("capi.aspx")
                .addParameter("z", "pg")
                .addParameter("l", String.valueOf(pgRate));

        final String url = urlRequestBuilder.build();
        ServerRequestHelper.ListenerResponseSuccess<String> listener = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(final String response) {
                if (response.contains("ok")) {
                    callback.successfully(true);
                } else {
                    callback.successfully(false);
                }
            }
        };

        ServerRequestHelper.ListenerResponseError errorListener = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError result) {
                callback.successfully(false);
            }
        };
        ServerRequestHelper.requestGetForString(ctx, url, false, listener, errorListener);
    }

    /**
     * Exact, case-sensitive comparison of the typed PIN with the cleaned server PIN. For example,
     * "0420" matches only "0420". No callback fires if the PIN request fails.
     */
    public void confirmChange(Context ctx, final String UserPin, final PGCallback pgcallback) {
        getParentalPIN(ctx, new PINCallback() {
            @Override
            public void returnPinCode(String pin) {

                if (UserPin.contentEquals(pin)) {
                    pgcallback.successfully(true);
                } else {
                    pgcallback.successfully(false);
                }
            }
        });
    }

    public void savePGlevelInPref(Context ctx, int pgLevel) {
        // commit writes synchronously, so a read right after this sees the new level.
        ctx.getSharedPreferences("kSharedPref", 0).edit().putInt(PG_LEVEL, pgLevel).commit();
    }

    /**
     * A stored level of 0, which is also the default when nothing is saved, allows everything.
     * Otherwise content passes when its level is at or below the user's. For example, user 12
     * allows content 12 but not 16.
     */
    public boolean isAllowedByParentalControl(Context ctx, final int PGLevelContent) {
        final int mUserLevel = getPGlevelFromPref(ctx);
        return mUserLevel == 0 || PGLevelContent <= mUserLevel;
    }

    private int getPGlevelFromPref(Context ctx) {
        return ctx.getSharedPreferences("kSharedPref", 0).getInt(PG_LEVEL, 0);
    }

    /**
     * Stores the server level. A level of -1 triggers fetching the default level instead. Network
     * errors arrive through successfully and are ignored, and PG_DISABLED (666) is stored as is.
     */
    public void savePGLevelFromServer(final Context ctx) {
        getPGlevel(ctx, new PGCallback() {
            @Override
            public void successfully(boolean isSet) {

            }

            @Override
            public void returnPGlevel(int level) {
                if (level == -1) {
                    getDefaultPGLevel(ctx);
                } else
                    savePGlevelInPref(ctx, level);
            }
        });
    }

    /**
     * Wraps the caller's callback and always opens the dialog in MODE_PERMISION, without the
     * warning.
     */
    public void showParentalControlDialog(FragmentActivity activity, final PGConfirmationCallback callback) {
        PGConfirmationDialogFragment pgConfirmationDialogFragment = new PGConfirmationDialogFragment(new PGConfirmationCallback() {
            @Override
            public void accepted(int mode) {
                callback.accepted(mode);
            }

            @Override
            public void cancel() {
                callback.cancel();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt(PGConfirmationDialogFragment.KEY_MODE, PGConfirmationDialogFragment.MODE_PERMISION);
        pgConfirmationDialogFragment.setArguments(bundle);
        FragmentManager fm = activity.getSupportFragmentManager();
        pgConfirmationDialogFragment.show(fm, "confiramtion");
    }

    /**
     * Reads "PG.DefaultLevel" from the parameters response and stores it. Parse and network errors
     * leave the stored level unchanged.
     */
    public void getDefaultPGLevel(final Context ctx) {
        final UrlRequestBuilder urlRequestBuilder = new UrlRequestBuilder(ctx)
                .method("parameters.aspx");
        final String url = urlRequestBuilder.build();
        ServerRequestHelper.ListenerResponseSuccess<String> listener = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject param = new JSONObject(response);
                    checkForDefaultPGLevel(param, ctx);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("parameters", response);
            }
        };

        ServerRequestHelper.ListenerResponseError errorListener = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError result) {

            }
        };

        ServerRequestHelper.requestGetForString(ctx, url, false, listener, errorListener);
    }

    private void checkForDefaultPGLevel(JSONObject param, Context ctx) throws JSONException {
        // A missing key stores 0, which isAllowedByParentalControl treats as allowing all content.
        if (param.has("PG.DefaultLevel")) {
            savePGlevelInPref(ctx, param.getInt("PG.DefaultLevel"));
        } else {
            savePGlevelInPref(ctx, 0);
        }
    }

    public String getPGCheckStategy(Context ctx) {
        return ServerParams.checkPGCheckStrategy(ctx);
    }

    /**
     * Unlike the storing overload, a missing "PG.DefaultLevel" throws JSONException here. That
     * exception is caught, so the callback is never invoked, and network errors are also silent.
     */
    public void getDefaultPGLevel(final Context ctx, final PGCallback callback) {
        final UrlRequestBuilder urlRequestBuilder = new UrlRequestBuilder(ctx)
                .method("parameters.aspx");

        final String url = urlRequestBuilder.build();
        ServerRequestHelper.ListenerResponseSuccess<String> listener = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject param = new JSONObject(response);
                    callback.returnPGlevel(param.getInt("PG.DefaultLevel"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("parameters", response);
            }
        };

        ServerRequestHelper.ListenerResponseError errorListener = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError result) {

            }
        };

        ServerRequestHelper.requestGetForString(ctx, url, false, listener, errorListener);
    }

    /**
     * Level queries answer with returnPGlevel, while set and confirm operations, and some error
     * paths, answer with successfully.
     */
    public interface PGCallback {
        void successfully(boolean isSet);

        void returnPGlevel(int level);
    }

    private interface PINCallback {
        void returnPinCode(String pinCode);
    }
}
