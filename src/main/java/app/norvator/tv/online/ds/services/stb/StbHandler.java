/*
 * Contract for one kind of Stb message. isHandleIntent claims an intent, createStbEvent turns it
 * into an StbEvent, and createPostBody turns event parameters into JSON. The two on-methods react
 * to replies and events and return whether they handled them.
 */
package app.norvator.tv.online.ds.services.stb;

import android.content.Context;
import android.content.Intent;

import app.norvator.tv.online.ds.stbcommunication.StbEvent;
import app.norvator.tv.online.ds.stbcommunication.StbInfoType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StbHandler {
    abstract public boolean isHandleIntent(Intent msg);
    abstract public JSONObject createPostBody(Object params) throws JSONException;
    abstract public boolean onReplyFromStb(Context ctx, JSONObject msg, StbEvent stbEvt, StbInfoType actionOk);
    abstract public boolean onEventFromStb(Context ctx, JSONObject msg, String params);
    abstract public StbEvent createStbEvent(Context ctx, Intent intent);
    abstract public StbInfoType getHandlerId();
}
