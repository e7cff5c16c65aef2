/*
 * Sends watch-on-TV requests, each gated by the WatchOnTv permission. Recordings, VOD and replays
 * go out as broadcasts with the stbrequest action and extras naming the content, with positions
 * given in seconds. Station playback is instead posted as JSON, with the stored selected serial,
 * to the localplay.aspx server method. VOD can first consult a stop marker to choose its start
 * point. parseDevicesResponse extracts the "s" string from each object of a JSON array.
 */
package app.norvator.tv.online.misc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper.ListenerResponseError;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper.ListenerResponseSuccess;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesManagement {

	private static final String TAG = "DevicesManagement";
	
	public static void WatchOnTvStationId(Context ctx, long stationId) {
		// Station playback is the only request sent through the HTTP path, keyed "sid".
		WatchOnTvGeneric(ctx, "sid", stationId);
	}
	
	public static void WatchOnTvRecording(Context ctx, long stationId, long startTime,
			Long mStreamDuration, boolean useStopMarker, Long mPosition) {
		if (PermissionManager.isAllowed(ctx, PermissionManager.Action.WatchOnTv)) {
			// Delegates with a position of 0; the helper repeats the permission check.
			WatchOnTvRecordingWithProgress(ctx, stationId, startTime, 0);
		}
	}
	
	private static void WatchOnTvRecordingWithProgress(Context ctx, long stationId, long startTime, long position) {
		if (PermissionManager.isAllowed(ctx, PermissionManager.Action.WatchOnTv)) {

            Intent intent = new Intent();
            // All broadcast requests share this action and are told apart by a boolean extra:
            // playRecording, playVideoById or playReplay.
            intent.setAction("app.norvator.tv.online.networking.stbrequest");
            intent.putExtra("playRecording", true);
            intent.putExtra("stationId", stationId);
            intent.putExtra("startTime", startTime);
            intent.putExtra("positionSecs", position);
            ctx.sendBroadcast(intent);
        }
	}

	public static void WatchOnTvVOD(final Context ctx, final String id, final String dealName,
			Long mStreamDuration, boolean useStopMarker, String mPosition) {
		// mPosition is a decimal string in milliseconds, with null meaning 0. A non-numeric value
		// throws NumberFormatException before the permission check. It is converted to seconds
		// below, so "90500" becomes 90.
		final long pos = Long.valueOf(mPosition == null ? "0" : mPosition);
		if (PermissionManager.isAllowed(ctx, PermissionManager.Action.WatchOnTv)) {
			// With a stop marker, mPosition is ignored and the start point comes from the callback
			// instead.
			if (useStopMarker) {

                StopMarker.StopMarkerCallback callbackVOD = new StopMarker.StopMarkerCallback() {
                    // Starts at "0", so play() without a prior seekTo starts from the beginning.
                    String position = "0";

                    @Override
                    public void seekTo(long millis) {
                        // seekTo receives milliseconds, and integer division drops the remainder,
                        // so 61999 becomes 61.
                        position = Long.toString(millis / 1000);
                    }

                    @Override
                    public void play() {
                        WatchOnTvVODWithPosition(ctx, id, dealName, position);
                    }
                };

                // checkStopMarker receives the stream duration and id and drives the callback; the
                // request is sent only if it calls play().
                new StopMarker(ctx).checkStopMarker(callbackVOD, mStreamDuration, id);
			} else {
				WatchOnTvVODWithPosition(ctx, id, dealName,
						String.valueOf(pos / 1000));
			}
		}
	}
	
	/**
	 * Performs no permission check itself; both of its callers check before reaching it.
	 */
	private static void WatchOnTvVODWithPosition(Context ctx,
			String id, String dealName, String position) {

        Intent intent = new Intent();
        intent.setAction("app.norvator.tv.online.networking.stbrequest");
        intent.putExtra("playVideoById", true);
        intent.putExtra("id", id);
        intent.putExtra("dealName", dealName);
        // position must be a decimal string, or Long.parseLong throws NumberFormatException.
        intent.putExtra("positionSecs", Long.parseLong(position));
        ctx.sendBroadcast(intent);
    }
	
	/**
	 * Sends a single param for the watch on tv request, in addition to the serial.
	 */
	private static void WatchOnTvGeneric(Context ctx, String paramKey, Object paramValue) {
		if (PermissionManager.isAllowed(ctx, PermissionManager.Action.WatchOnTv)) {
			
			// The selected serial is read from shared preferences on every call.
			String serial = SharedPreferencesHelper.getSelectedAbox(ctx);
			
			JSONObject params = new JSONObject();
			try {
				params.put("serial", serial);
				params.put(paramKey, paramValue);
			} catch (JSONException e) {
				// A JSON failure is only logged, and the request is still sent with whatever
				// fields were already set.
				Log.w(DevicesManagement.class.getSimpleName(), e);
			}
			UrlRequestBuilder builder = new UrlRequestBuilder(ctx);
			
			// The URL names only the method; the parameters travel in the POST body.
			builder.method("localplay.aspx");
			
			String url = builder.build();
			
			ListenerResponseSuccess<String> success = new ListenerResponseSuccess<String>() {
				
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "Response " + response);
					if (response.equals("\"ok\"")) {
						
					}
				}
			};
			
			ListenerResponseError error = null;
			
			String bodyContent = params.toString();
			// For example, WatchOnTvStationId(ctx, 42) posts an object holding the serial and
			// "sid": 42.
			ServerRequestHelper.requestEntityPostForString(ctx, url, bodyContent, true, success, error);
			
		}
	}
	
	public static int RESPONSE_OK = 0, PING_FAIL = 1;
	
	/**
	 * Returns the values in array order. Malformed JSON or a missing "s" key stops the loop and
	 * returns what was collected so far: [{"s":"A"},{"x":1}] yields ["A"], and input that is not
	 * an array yields an empty list.
	 */
	public static List<String> parseDevicesResponse(String response) {
		List<String> ret = new LinkedList<String>();
		try {
			JSONArray jaBoxes = new JSONArray(response);
			for (int i = 0; i < jaBoxes.length(); i++) {
				JSONObject box = jaBoxes.getJSONObject(i);
				
				String s = box.getString("s");
				ret.add(s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static void WatchOnTvReplay(Context ctx, long stationId, long startTime) {
		if (PermissionManager.isAllowed(ctx, PermissionManager.Action.WatchOnTv)) {
            // Replay carries the station and start time but, unlike recordings, no position extra.
            Intent intent = new Intent();
            intent.setAction("app.norvator.tv.online.networking.stbrequest");
            intent.putExtra("playReplay", true);
            intent.putExtra("stationId", stationId);
            intent.putExtra("startTime", startTime);
            ctx.sendBroadcast(intent);
        }
	}
}
