/*
 * Key-press message: an intent flagged eventKeyPressed becomes a KEY event holding the key code,
 * which is sent as {"keyCode": n}; replies and events are left unhandled.
 */
package app.norvator.tv.online.ds.services.stb;

import android.content.Context;
import android.content.Intent;

import app.norvator.tv.online.ds.stbcommunication.StbEvent;
import app.norvator.tv.online.ds.stbcommunication.StbInfoType;

import org.json.JSONException;
import org.json.JSONObject;

public class StbHandlerKeyPressed extends StbHandler {
    @Override
    public JSONObject createPostBody(Object params) throws JSONException {
        JSONObject msg = new JSONObject();
        // params must be an Integer, otherwise the cast throws ClassCastException.
        Integer keyCode = (Integer) params;
        msg.put("keyCode", keyCode);
        return msg;
    }

    @Override
    public StbInfoType getHandlerId() {
        return StbInfoType.KEY;
    }

    @Override
    public boolean isHandleIntent(Intent msg) {
        return msg.getBooleanExtra("eventKeyPressed", false);
    }

    @Override
    public boolean onReplyFromStb(Context ctx, JSONObject result, StbEvent stbEvt, StbInfoType actionOk) {
        // false leaves every reply unhandled.
        return false;
    }

    @Override
    public boolean onEventFromStb(Context ctx, JSONObject command, String event) {
        return false;
    }

    @Override
    public StbEvent createStbEvent(Context ctx, Intent intent) {
        // A missing msg extra yields key code -1.
        int keyId = intent.getIntExtra("msg", -1);
        StbEvent evt = new StbEvent(StbInfoType.KEY, keyId);
        return evt;
    }
}
