/*
 * Wraps a screen event's string parameters in a JSONObject and hands the map to AppMonitor.send,
 * so it goes to the same endpoint under the same context rules.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends screen events, such as a popup closed with a given button (code "15"), to the server
 * along with the AppMonitor events.
 */
public class EventTracker {

    private static EventTracker instance;
    private Context context;

    private EventTracker(Context context) {
        this.context = context;
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void reportScreenEvent(String eventCode, String screenName, HashMap<String, String> params) {
        Map<String, Object> event = new HashMap<>();
        event.put("EventCode", eventCode);
        event.put("DeviceType", 1);
        event.put("ScreenName", screenName);
        event.put("Parameters", new JSONObject(params));
        // Passing the application context also gives AppMonitor a context if it had none yet,
        // since AppMonitor.getInstance fills an empty one.
        AppMonitor.getInstance(context).send(event);
    }
}
