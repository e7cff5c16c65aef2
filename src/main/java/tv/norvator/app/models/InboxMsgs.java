/*
 * Keeps the server's inbox array as a JSON string under one SharedPreferences key and hands it to
 * a callback; entries can be parsed into GCMMessage objects on request. A cached array answers at
 * once, without the network, passing a null url and status. clearMessages removes the key, so the
 * next getMessages call fetches from the server again.
 */
package tv.norvator.app.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.transactions.NorvatorAjaxCallback;

/**
 * Loads inbox messages, from SharedPreferences when cached, otherwise from the server.
 */
public class InboxMsgs {

    private static final String TAG = "InboxMsgs";

    public static void getMessages(AQuery aq, final NorvatorAjaxCallback<JSONArray> callback) {
        final SharedPreferences pref = aq.getContext().getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
        final String key = "imcMsgInbox";
        if (pref.contains(key)) {
            final String msgs = pref.getString(key, null);
            try {
                final JSONArray jMsgs = new JSONArray(msgs);
                Log.i(TAG, "Got messages from prefs");
                callback.callback(null, jMsgs, null);
                return;
            } catch (JSONException e) {
                Log.w(TAG, "Error in stored messages, removing from SharedPreferences");
                // A corrupt cached value is removed, and control falls through to the server
                // request instead of failing.
                pref.edit().remove(key).commit();
            }
        }
        aq.ajax(WebServiceRequest.baseUrl + "inbox.aspx", JSONArray.class, new NorvatorAjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                // Only a non-null result is cached. A failed request still reaches the caller,
                // with a null array and its status.
                if (object != null) {
                    pref.edit().putString(key, object.toString()).commit();
                }
                callback.callback(url, object, status);
            }
        });
    }

    public static void clearMessages(Context context) {
        Log.d(TAG, "Clearing inbox messages");
        final SharedPreferences pref = context.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
        final String key = "imcMsgInbox";
        if (pref.contains(key)) {
            pref.edit().remove(key).commit();
        }
    }

    /**
     * Parses entries in order. The first entry that is not a JSONObject stops the loop, leaving
     * its slot and every later slot null.
     */
    public static GCMMessage[] parseMessages(JSONArray jsonMessages) {

        GCMMessage[] result = new GCMMessage[jsonMessages.length()];
        final int len = jsonMessages.length();
        try {
            for (int i = 0; i < len; i++) {
                result[i] = GCMMessage.parseJsonObject(jsonMessages.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
