/*
 * Play-replay message with a parental PIN, built like the recording one but without a position.
 * createStbEvent packs station id, start time and PIN into a three-string list, which
 * createPostBody copies into the JSON body. On a PIN_REQUIRED or PIN_INCORRECT reply,
 * onReplyFromStb rebuilds the request intent and passes it to BlankParentalDialogActivity.show.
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

public class StbHandlerPlayReplay extends StbHandler {
    @Override
    public JSONObject createPostBody(Object params) throws JSONException {
        JSONObject msg = new JSONObject();

        //first parameter - station id
        String stationId = ((LinkedList<String>) params).get(0);
        msg.put("stationId", stationId);

        //second parameter - start time
        String stationStartTime = ((LinkedList<String>) params).get(1);
        // Both values are sent as strings, not numbers.
        msg.put("startTime", stationStartTime);

        msg.put("externalPinCheck", "true");
        // The PIN sits at index 2 here, not 3, because this list has no position.
        msg.put("externalPin", ((LinkedList<String>) params).get(2));
        return msg;
    }

    @Override
    public StbInfoType getHandlerId() {
        return StbInfoType.PLAY_REPLAY;
    }

    @Override
    public boolean isHandleIntent(Intent msg) {
        return msg.getBooleanExtra("playReplay", false);
    }

    @Override
    public boolean onReplyFromStb(Context ctx, JSONObject result, StbEvent stbEvt, StbInfoType actionOk) {
        switch (actionOk) {
            case PIN_REQUIRED:
            case PIN_INCORRECT:
                Intent dispatchIntent = new Intent();
                dispatchIntent.setAction("app.norvator.tv.online.networking.stbrequest");
                dispatchIntent.putExtra("playReplay", true);
                List<String> params = (List<String>) stbEvt.getParams();
                // Parsed back to longs to match the getLongExtra calls in createStbEvent.
                dispatchIntent.putExtra("stationId", Long.parseLong(params.get(0)));
                dispatchIntent.putExtra("startTime", Long.parseLong(params.get(1)));
                dispatchIntent.putExtra("externalPin", params.get(2));
                // Carries the status name so the rebuilt request records which PIN error occurred.
                dispatchIntent.putExtra("externalPinError", actionOk.toString());
                BlankParentalDialogActivity.show(ctx, dispatchIntent);
                // Only the two PIN statuses are handled; any other returns false.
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
        // Missing longs become -1 and a missing PIN becomes "". Example: stationId 7, startTime
        // 500 and no PIN give ["7", "500", ""].
        Long stationId = intent.getLongExtra("stationId", -1L);
        Long startTime = intent.getLongExtra("startTime", -1L);
        String extPin = intent.getStringExtra("externalPin");
        if (extPin == null) {
            extPin = "";
        }

        LinkedList<String> evtParams = new LinkedList<>();
        evtParams.add(Long.toString(stationId));
        evtParams.add(Long.toString(startTime));
        evtParams.add(extPin);
        StbEvent evt = new StbEvent(StbInfoType.PLAY_REPLAY, evtParams);
        return evt;
    }
}
