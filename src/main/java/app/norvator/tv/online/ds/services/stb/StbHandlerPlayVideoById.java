/*
 * Play-video-by-id message with a parental PIN. createStbEvent packs id, deal name, optional
 * position and PIN into a four-string list, using "" when no position was given. createPostBody
 * copies that list into the JSON body. On a PIN_REQUIRED or PIN_INCORRECT reply, onReplyFromStb
 * rebuilds the request intent with the error and hands it to BlankParentalDialogActivity.show.
 */
package app.norvator.tv.online.ds.services.stb;

import android.content.Context;
import android.content.Intent;

import app.norvator.tv.online.activities.BlankParentalDialogActivity;
import app.norvator.tv.online.ds.stbcommunication.StbEvent;
import app.norvator.tv.online.ds.stbcommunication.StbInfoType;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StbHandlerPlayVideoById extends StbHandler {

    @Override
    public JSONObject createPostBody(Object params) throws JSONException {
        JSONObject msg = new JSONObject();

        //first parameter - id
        String id = "" + ((LinkedList<String>) params).get(0);
        // Prefixing with "" turns a null id into the text "null".
        msg.put("id", id);

        //second parameter - deal name
        String dealName = "" + ((LinkedList<String>) params).get(1);
        msg.put("dealName", dealName);

        //third parameter - position
        String positionSecsVOD = "" + ((LinkedList<String>) params).get(2);
        // An absent position arrives here as "" and is sent as an empty string.
        msg.put("positionSecs", positionSecsVOD);

        msg.put("externalPinCheck", "true");
        // The PIN at index 3 is put as stored, without the "" prefix, and is "" when none was
        // given.
        msg.put("externalPin", ((LinkedList<String>) params).get(3));

        return msg;
    }

    @Override
    public StbInfoType getHandlerId() {
        return StbInfoType.PLAY_VIDEO_BY_ID;
    }

    @Override
    public boolean isHandleIntent(Intent msg) {
        return msg.getBooleanExtra("playVideoById", false);
    }

    @Override
    public boolean onReplyFromStb(Context ctx, JSONObject result, StbEvent stbEvt, StbInfoType actionOk) {
        switch (actionOk) {
            case PIN_REQUIRED:
            case PIN_INCORRECT:
                Intent dispatchIntent = new Intent();
                dispatchIntent.setAction("app.norvator.tv.online.networking.stbrequest");
                dispatchIntent.putExtra("playVideoById", true);
                List<String> params = (List<String>) stbEvt.getParams();
                // id and dealName go back as strings, matching the getStringExtra calls in
                // createStbEvent.
                dispatchIntent.putExtra("id", params.get(0));
                dispatchIntent.putExtra("dealName", params.get(1));
                // The position goes back as the long createStbEvent reads; an empty one (none was
                // given) stays out.
                if (!params.get(2).isEmpty()) {
                    dispatchIntent.putExtra("positionSecs", Long.parseLong(params.get(2)));
                }
                dispatchIntent.putExtra("externalPin", params.get(3));
                // Carries the status name, PIN_REQUIRED or PIN_INCORRECT.
                dispatchIntent.putExtra("externalPinError", actionOk.toString());
                BlankParentalDialogActivity.show(ctx, dispatchIntent);
                // Handled; every other status returns false.
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onEventFromStb(Context ctx, JSONObject command, String event) {
        return false;
    }

    @Override
    public StbEvent createStbEvent(Context ctx, Intent intent) {
        String id = intent.getStringExtra("id");
        String dealName = intent.getStringExtra("dealName");
        // -1 marks a missing position.
        Long positionSecs = intent.getLongExtra("positionSecs", -1L);
        String extPin = intent.getStringExtra("externalPin");
        if (extPin == null) {
            extPin = "";
        }

        LinkedList<String> evtParams = new LinkedList<>();
        evtParams.add(id);
        evtParams.add(dealName);
        // Example: positionSecs 90 gives "90", while no extra gives "", which onReplyFromStb then
        // leaves out of the rebuilt intent.
        evtParams.add(positionSecs != -1L ? ("" + positionSecs) : "");
        evtParams.add(extPin);
        StbEvent evt = new StbEvent(StbInfoType.PLAY_VIDEO_BY_ID, evtParams);
        return evt;
    }
}
