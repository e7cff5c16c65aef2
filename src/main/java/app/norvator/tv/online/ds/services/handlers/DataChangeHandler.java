/*
 * Polls the server for a JSON object of change counters and acts on each counter that differs from
 * the copy stored on the previous run. execute starts an asynchronous GET. On success,
 * checkChanges compares the stored and new objects key by key, then clears request caches,
 * refreshes the device list or recording settings, and notifies content observers as needed.
 * Finally it stores the new response as the baseline for the next run. The stored string lives in
 * SharedPreferences and is also read by the static getDataChangeValue. On the first run there is
 * no baseline, so nothing is compared.
 */
package app.norvator.tv.online.ds.services.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.network.server.volley.VolleyRequestQueue;
import app.norvator.tv.online.ds.transactions.DevicesListTransaction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataChangeHandler extends DataDownloaderHandler {
    /**
     * Preferences file and key holding the last raw counter JSON received, shared by checkChanges
     * and getDataChangeValue.
     */
    public static final String PREFS_NAME = "DataGen";
    public static final String PREFS_VAR_NAME = "dataGen";

    /**
     * Keys of the counters inside that JSON. checkChanges compares all of them except CHANNEL_GEN,
     * and getDataChangeValue can read any of them.
     */
    public static final String VIDEO_VERSION = "vv";
    public static final String EPG_VERSION = "ev";
    public static final String OFFER_VERSION = "ov";
    public static final String USER_OFFERS = "uo";
    public static final String CHANNEL_GEN = "cg";
    public static final String USER_GEN = "ug";
    public static final String NPVR_GEN = "ng";

    protected static final String CAPI_SERVICE_NAME = "capi.aspx";
    public static final String AUTHORITY = "tr.ixvoza.app.data";
    public static final String BASE_PATH = "datachange";

    /**
     * Content URI notified when any of the vv, uo, ov or ev counters changes.
     */
    public static final Uri OFFER_CHANGED_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/Offer");
    private Context mCtx;

    public DataChangeHandler(Context ctx) {
        super(ctx);
        mCtx = ctx;
    }

    @Override
    public void execute() {
        loadDataGen(mCtx);
    }

    private void loadDataGen(Context ctx) {
        // With no context the request cannot be built, so the call quietly does nothing.
        if (ctx == null) {
            return;
        }
        // Builds the URL for capi.aspx with parameter z=datagen; UrlRequestBuilder supplies the
        // rest of the URL.
        String dataGenRequest = new UrlRequestBuilder(ctx).method(CAPI_SERVICE_NAME)
                .addParameter("z", "datagen").build();

        ServerRequestHelper.ListenerResponseSuccess<String> listener = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String responseStr) {
                checkChanges(responseStr);
            }
        };

        // checkChanges runs only from the success listener, so execute returns before any
        // comparison, and a failed request leaves the stored baseline as it was.
        ServerRequestHelper.requestGetForString(ctx, dataGenRequest, false, listener, null);
    }

    private void checkChanges(String dataGenStr) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = mCtx.getSharedPreferences(PREFS_NAME, 0);
        String prefDataGen = prefs.getString(PREFS_VAR_NAME, null);
        // With no stored baseline no action fires, and the response is only stored below.
        if (prefDataGen != null) {
            try {
                JSONObject dataGen1 = new JSONObject(prefDataGen);
                JSONObject dataGen2 = new JSONObject(dataGenStr);
                // A change in vv, uo or ov clears the whole Volley response cache; for example,
                // stored {"vv":3,...} against new {"vv":4,...} clears it.
                if (dataGen1.getInt(VIDEO_VERSION) != dataGen2.getInt(VIDEO_VERSION) ||
                        dataGen1.getInt(USER_OFFERS) != dataGen2.getInt(USER_OFFERS) ||
                        dataGen1.getInt(OFFER_VERSION) != dataGen2.getInt(OFFER_VERSION)) {
                    deleteAllVodContent();
                }

                if (dataGen1.getInt(NPVR_GEN) != dataGen2.getInt(NPVR_GEN)) {
                    deleteRecordings();
                }

                if (dataGen1.getInt(USER_GEN) != dataGen2.getInt(USER_GEN)) {
                    updateDevicesList();
                }
                // Runs after the cache clearing above and adds ev to the counters checked, so a
                // change to ev alone notifies observers without clearing any cache.
                if (dataGen1.getInt(OFFER_VERSION) != dataGen2.getInt(OFFER_VERSION) ||
                        dataGen1.getInt(USER_OFFERS) != dataGen2.getInt(USER_OFFERS) ||
                        dataGen1.getInt(VIDEO_VERSION) != dataGen2.getInt(VIDEO_VERSION) ||
                        dataGen1.getInt(EPG_VERSION) != dataGen2.getInt(EPG_VERSION)) {
                    // A null observer excludes no registered observer, and false requests no
                    // network sync.
                    mCtx.getContentResolver().notifyChange(OFFER_CHANGED_URI, null, false);
                }
                // A changed ng counter both clears the ServerRequestHelper cache above and
                // refetches the recording settings here.
                if (dataGen1.getInt(NPVR_GEN) != dataGen2.getInt(NPVR_GEN)) {
                    updateNpvr();
                }

            } catch (JSONException e) {
                // getInt throws when a key is missing or not numeric in either object, which skips
                // every check after it; the new string is still stored below.
                e.printStackTrace();
            }
        }

        // The new response replaces the baseline even when parsing failed above, so the next run
        // compares against it.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_VAR_NAME, dataGenStr);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Reads one counter from the stored baseline. It returns 0 when the context is null, nothing
     * is stored yet, or the key is missing or not numeric. Example: with {"cg":12} stored,
     * getDataChangeValue(ctx, CHANNEL_GEN) returns 12.
     */
    public static long getDataChangeValue(Context ctx, String var) {
        long result = 0L;
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
            String prefDataGen = prefs.getString(PREFS_VAR_NAME, null);
            if (prefDataGen != null) {
                try {
                    JSONObject dataGen = new JSONObject(prefDataGen);
                    result = dataGen.getLong(var);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private void deleteRecordings() {
        ServerRequestHelper.clearCache(mCtx);
    }

    private void deleteAllVodContent() {
        VolleyRequestQueue.getInstance(mCtx).getRequestQueue().getCache().clear();
    }

    /**
     * Fetches the recording settings and stores their endOverlap value in milliseconds.
     */
    private void updateNpvr() {
        RecordingsManager.getRecordingSettings(mCtx, new AQueryOnCompleteListener<Integer>() {
            @Override
            public void onCompleted(List<Integer> result) {

            }

            @Override
            public void onCompleted(Object result) {
                JSONObject settings = (JSONObject) result;
                // optInt gives 0 when endOverlap is absent. The long multiplier keeps the product
                // in long arithmetic, so 5 minutes becomes 300000 ms.
                int endOverlap = settings.optInt("endOverlap");
                // minutes to milliseconds
                SharedPreferencesHelper.setNpvrEndOverlap(mCtx, endOverlap * 60000L);
            }
        });
    }

    private void updateDevicesList() {
        DevicesListTransaction.updateDevicesList(mCtx);
    }
}
