/*
 * Builds an event map (EventCode, DeviceType, Message) for a reported exception and posts it as a
 * session request to the monitor-event endpoint through ApiRequester. EventTracker also feeds its
 * screen events into send. The single shared instance holds a context that may be filled in later,
 * and until that happens every event is only logged.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import tr.ixvoza.app.c.ApiEndpoints;

/**
 * Sends application events to the server: handled exceptions (code "19") and uncaught ones
 * ("20"). Without a context, as before the application has finished onCreate, the event is only
 * logged.
 */
public class AppMonitor {

    private static AppMonitor instance;
    private Context context;

    private AppMonitor(Context context) {
        this.context = context;
    }

    /**
     * Keeps the first non-null context it is given.
     */
    public static synchronized AppMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AppMonitor(context);
        } else if (instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    public void reportException(String message, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("EventCode", code);
        params.put("DeviceType", 1);
        params.put("Message", message);
        send(params);
    }

    /**
     * Package-private so EventTracker can reuse it; the map is logged before the context check, so
     * events show in the log even when nothing is sent.
     */
    void send(Map<String, Object> params) {
        AppLogger.verbose("AppMonitor", params.toString());
        if (context == null) {
            return;
        }
        ApiRequester.getInstance(context).requestSession(ApiEndpoints.MONITOR_EVENT, params, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failure is only logged with its code; the event is not queued or sent again.
                AppLogger.verbose("AppMonitor", "Error " + errorCode);
            }
        });
    }
}
