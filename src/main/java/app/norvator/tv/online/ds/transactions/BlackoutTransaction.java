/*
 * Asks the blackout endpoint about the station ids in sids and reduces the reply to a two-element
 * long array for the listener. Both elements start as -1, meaning no blackout was found; the first
 * matching entry decides the result and ends the handler early.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class BlackoutTransaction {

    public static void getBlackout(Context ctx, String sids, final AQueryOnCompleteListener<long[]> callback) {
        if (ctx != null) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx);
            requestBuilder.method("blackout.aspx").addParameter("sids", sids);
            String url = requestBuilder.build();

            ServerRequestHelper.ListenerResponseError error = null;

            ServerRequestHelper.ListenerResponseSuccess<JSONArray> response = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(JSONArray blackoutArray) {
                    long[] ret = {-1, -1};

                    try {
                        // Expected shape: element 0 is [dt, [[start, duration], ...]], where each
                        // start is an offset added to dt; a missing or non-array first element
                        // leaves the result at {-1, -1}.
                        JSONArray bos = blackoutArray.optJSONArray(0);

                        if (bos != null) {
                            long dt = bos.getLong(0);
                            JSONArray blackouts = bos.getJSONArray(1);

                            for (int i = 0; i < blackouts.length(); i++) {
                                JSONArray duration = blackouts.getJSONArray(i);
                                long blackoutStart = duration.getLong(0);
                                long blackoutDuration = duration.getLong(1);

                                long currentTime = System.currentTimeMillis();

                                // An ongoing window returns only its end: dt 1000, start 500,
                                // duration 200 and now 1600 give {1700, -1}. Otherwise the first
                                // entry with a positive start returns {start, end}, so at now 1400
                                // the same entry gives {1500, 1700}.
                                if ((dt + blackoutStart < currentTime) && (dt + blackoutStart + blackoutDuration > currentTime)) {
                                    ret[0] = dt + blackoutStart + blackoutDuration;
                                    callback.onCompleted(ret);
                                    return;
                                } else if (blackoutStart > 0) {
                                    ret[0] = dt + blackoutStart;
                                    ret[1] = dt + blackoutStart + blackoutDuration;
                                    callback.onCompleted(ret);
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onCompleted(ret);
                }
            };

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, response, error);
        }
    }
}
