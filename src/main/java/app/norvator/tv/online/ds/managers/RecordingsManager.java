/*
 * Issues the server requests for network recordings: adding, removing, stopping and listing
 * recordings, fetching programme details and play URLs, and reading recording settings. Each
 * request is built with UrlRequestBuilder against capi.aspx and sent through ServerRequestHelper,
 * and its result reaches the caller through the listener it passed in. A successful add, remove or
 * stop sends a local RECORDING_FILTER broadcast and starts a fresh list request. The static
 * mDuration total is set only when a list response is parsed for a non-null listener. When
 * recording or playback is refused, a product-offer dialog explains why, built from the offer data
 * the server returns.
 */
package app.norvator.tv.online.ds.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.data.UniversalDataCalls;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Product;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Recording;
import app.norvator.tv.online.ds.models.RecordingMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.statistics.PVRAddDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.transactions.AllProductsTransaction;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.ds.views.RecordingsDialog;
import app.norvator.tv.online.listeners.ProductAQueryListener;
import app.norvator.tv.online.misc.ServerParams;
import app.norvator.tv.online.playback.MediaUrl;
import app.norvator.tv.online.views.ThemedAlertDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class providing static access to the server's recordings features
 */

public class RecordingsManager {


    private static final String TAG = "RecordingsHelper";
    /**
     * mDuration is the summed length, in seconds, of the recordings in the last parsed list;
     * getDuration returns it and getRecording copies it into its second callback.
     */
    private static int mNpvrgen, mDuration;

    /**
     * Action string for the local broadcast sent after a successful add, remove or stop; getFilter
     * builds a matching IntentFilter.
     */
    public static final String RECORDING_FILTER = "app.norvator.tv.online.Recordings";
    /**
     * Fallback match window used by onRecButtonClicked when the stored end-overlap preference is
     * negative; it is compared against differences of millisecond timestamps.
     */
    public static final int DEFAULT_REC_END_BUFFER = 2000;
    /**
     * Single-bit masks that callers OR together and pass to getEpgDetails as its cs value, for
     * example MASK_TITLE | MASK_START = 0x2 | 0x40 = 66.
     */
    public static final int MASK_LOC_ID = 0x1;
    public static final int MASK_TITLE = 0x2;
    public static final int MASK_DESC = 0x8;
    public static final int MASK_EPISODE = 0x4;
    public static final int MASK_AGE = 0x10;
    public static final int MASK_CAT = 0x20;
    public static final int MASK_COVER = 0x400;
    public static final int MASK_GENRE = 0x200;
    public static final int MASK_START = 0x40;
    public static final int MASK_END = 0x80;
    public static final int MASK_FLAGS = 0x100;
    public static final int MASK_EPISODE_NO = 0x1000;
    public static final int MASK_SEASON_NO = 0x800;
    public static final int MASK_SERIES_ID = 0x2000;
    public static final int MASK_GENRES = 0x10000;
    public static final int MASK_SG = 0x4000;

    /**
     * Result codes the server returns as a plain integer body for add, remove and stop;
     * handleRecordingResponse maps them to messages, and code 7 or any other unlisted value falls
     * to the unknown-reason message.
     */
    public class RecordingsResponses {
        public static final int OK = 0;
        public static final int FORBIDDEN = 3;
        public static final int DURATION_LIMIT_EXCEEDED = 1;
        public static final int OVERLAP_LIMIT_EXCEEDED = 2;
        public static final int ALREADY_MODIFIED = 4;
        public static final int NOT_FOUND = 5;
        public static final int NOT_CONFIGURED = 6;
        public static final int NOT_IN_OFFER = 8;
    }

    /* ADD RECORDING */
    protected static void addRecording(final Context ctx, final long startTime, final long duration, final long stationId,
                                       final String stationName, final String programId, final String programName,
                                       final OnCompleteListener<Integer> listener) {
        // With no Context there is nothing to build the request with, so the call returns quietly
        // and the listener is never called.
        if (ctx == null) {
            return;
        }

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx")
                .addParameter("f", "1")
                .addParameter("sid", "" + stationId)
                .addParameter("d", "" + duration)
                .addParameter("o", "addset")
                .addParameter("st", "" + startTime)
                .addParameter("z", "npvr");
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = null;

        // The body is a bare integer result code; listener must be non-null because every branch
        // calls it.
        ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String object) {
                if (object != null) {
                    // A body that is not a number makes Integer.parseInt throw
                    // NumberFormatException here, inside the callback.
                    Integer result = Integer.parseInt(object.toString());

                    // On success, the broadcast and the list refresh run before the caller's
                    // listener hears the result; the refresh passes a null listener, so it does
                    // not update mDuration.
                    if (result == RecordingsResponses.OK) {
                        sendBroadcast(ctx);
                        getRecording(ctx, null);
                    }

                    listener.onCompleted(result);
                } else {
                    Log.w(TAG, "Null response for addRecording");
                    // -1 matches none of the RecordingsResponses codes, so handleRecordingResponse
                    // shows the unknown-reason message for it.
                    listener.onCompleted(-1);
                }
            }
        };

        ServerRequestHelper.requestGetForString(ctx, url, false, responseSuccess, responseError);

        // The statistics event is published as soon as the request is queued, whatever result the
        // server later returns.
        StatisticsManager.getInstance(ctx).publishEvent(new PVRAddDictionary(stationId, stationName, programId, programName));
    }

    /* REMOVE RECORDING */
    public static void removeRecording(final Context ctx, final long startTime, final long stationId, final OnCompleteListener<Integer> listener) {
        if (ctx == null) {
            return;
        }

        // Identifies the recording only by station id and start time, so startTime must equal the
        // recording's start on the server; onRecButtonClicked looks it up for that reason.
        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx")
                .addParameter("f", "1")
                .addParameter("sid", "" + stationId)
                .addParameter("o", "remove")
                .addParameter("st", "" + startTime)
                .addParameter("z", "npvr");
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = null;

        ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String object) {
                if (object != null) {
                    Integer result = Integer.parseInt(object.toString());

                    // Same success path as addRecording: broadcast, then a list refresh with a
                    // null listener.
                    if (result == RecordingsResponses.OK) {
                        sendBroadcast(ctx);
                        getRecording(ctx, null);
                    }

                    listener.onCompleted(result);
                } else {
                    Log.w(TAG, "Null response for removeRecording");
                    listener.onCompleted(-1);
                }
            }
        };

        ServerRequestHelper.requestGetForString(ctx, url, false, responseSuccess, responseError);
    }

    /* GET RECORDING */
    public static void getRecording(final Context ctx, final AQueryOnCompleteListener<Recording> listener) {
        // A null listener is allowed and makes this a plain refresh: the response is then neither
        // parsed nor reported.
        if (ctx == null) {
            return;
        }

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx");
        urlBuilder.addParameter("o", "get");
        urlBuilder.addParameter("z", "npvr");
        // The context locale goes with the request, as it does for getEpgDetails.
        urlBuilder.addParameter("lng", RequestsHelper.getContextLocale(ctx));
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = null;

        ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (object != null) {
                    // Parsing happens only when someone listens, so mDuration is refreshed only on
                    // these calls.
                    if (listener != null) {
                        // The list arrives first; parseRecordings sets mDuration as a side effect,
                        // which the second callback below reads.
                        List<Recording> list = parseRecordings(object);
                        listener.onCompleted(list);

                        // Second callback carries the used total in seconds and the server's
                        // durationLimit, e.g. {"duration":5400,"durationLimit":36000}; if
                        // durationLimit is missing, the exception is logged and the object is sent
                        // with duration only.
                        JSONObject ob = new JSONObject();
                        try {
                            ob.put("duration", (long) mDuration);
                            ob.put("durationLimit", object.getLong("durationLimit"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCompleted(ob);
                    }
                } else {
                    Log.w(TAG, "Null response for getRecording");
                    if (listener != null) {
                        // A null response gives the listener an empty list and no second, totals
                        // callback.
                        listener.onCompleted(new LinkedList<Recording>());
                    }
                }
            }
        };

        ServerRequestHelper.requestGetForJsonObject(ctx, url, false, responseSuccess, responseError);
    }

    /* STOP RECORDING */
    protected static void stopRecording(final Context ctx, final long startTime, final long stationId, final long duration,
                                        final AQueryOnCompleteListener<String> listener) {
        if (ctx == null) {
            return;
        }

        // Sends the same addset request as addRecording with the caller's duration, so a stop is
        // expressed as storing the interval with a new length; no statistics event is published
        // here.
        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx")
                .addParameter("f", "1")
                .addParameter("sid", "" + stationId)
                .addParameter("d", "" + duration)
                .addParameter("o", "addset")
                .addParameter("st", "" + startTime)
                .addParameter("z", "npvr");
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = null;

        ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String object) {
                if (object != null) {
                    Integer result = Integer.parseInt(object.toString());
                    if (result == RecordingsResponses.OK) {
                        sendBroadcast(ctx);
                        getRecording(ctx, null);
                    }
                    // The result code is passed on as a string, and "-1" for a null body, because
                    // this listener is typed on String.
                    listener.onCompleted(result.toString());
                } else {
                    Log.w(TAG, "Null response for stopRecording");
                    listener.onCompleted("-1");
                }
            }
        };

        ServerRequestHelper.requestGetForString(ctx, url, false, responseSuccess, responseError);
    }

    /* HELPER METHODS */
    //parse recordings
    private static List<Recording> parseRecordings(JSONObject json) {
        // Returns an empty but non-null list when stationIntervals is missing; a JSONException
        // partway through returns whatever was parsed up to that entry.
        LinkedList<Recording> list = new LinkedList<Recording>();

        try {
            // Reset before summing so a fresh parse never adds to the previous total.
            mDuration = 0;
            // The server gives the retention period as a whole number of days; converted to
            // milliseconds, 7 days become 7 * 86,400,000 = 604,800,000 ms. The (long) cast keeps
            // the multiplication from overflowing int.
            long expirationTime = json.getInt("expirationTime") * (long) 1000 * 60 * 60 * 24;
            JSONArray array = json.optJSONArray("stationIntervals");
            if (array == null) return list;
            for (int i = 0; i < array.length(); i++) {
                Recording recording = new Recording();
                JSONObject ob = array.getJSONObject(i);
                recording.setEndTime(ob.getLong("endTime"));
                recording.setStartTime(ob.getLong("startTime"));
                recording.setStationId(ob.getLong("stationId"));
                recording.setFlag(ob.getInt("flag"));
                recording.setMinAge(ob.optInt("age", 0));
                // Duration is derived rather than read, e.g. start 1,000,000 and end 4,600,000
                // give 3,600,000 ms.
                recording.setDuration(recording.getEndTime() - recording.getStartTime());
                // Expiry counts from the recording's start, not from when it was made: start +
                // retention.
                recording.setExpiryTime(recording.getStartTime() + expirationTime);
                mDuration += recording.getDuration();

                // Zero-length intervals are added to the total (adding nothing) but kept out of
                // the list.
                if (recording.getDuration() != 0) {
                    list.add(recording);
                }
            }
            // Converts the millisecond sum to seconds, e.g. 5,400,000 ms becomes 5400.
            mDuration /= 1000;

        } catch (JSONException e) {
            Log.e(TAG, "error during parsing recordings");
            e.printStackTrace();
        }

        if (list != null) {
            // Sorted newest first before being handed out, so callers can rely on that order.
            Collections.sort(list, sortRecordings);
        }

        return list;
    }

    //sort recordings by date (newest first)
    public static Comparator<Recording> sortRecordings = new Comparator<Recording>() {
        // Orders by start time descending: a recording starting at 200 sorts before one starting
        // at 100. It compares the longs instead of subtracting them, so an int result cannot
        // overflow.
        @Override
        public int compare(Recording rec0, Recording rec1) {

            long startTime0 = rec0.getStartTime();
            long startTime1 = rec1.getStartTime();

            return startTime1 < startTime0 ? -1 : (startTime0 == startTime1 ? 0 : 1);
        }
    };

    /**
     * mask is a bitwise OR of the MASK_ constants; -1 means only MASK_LOC_ID.
     */
    public static void getEpgDetails(final Context ctx, final List<Pair<Long, Long>> recordings, final AQueryOnCompleteListener<String> listener, int mask) {
        if (ctx == null) {
            return;
        }

        // For example, mask -1 gives cs=1 and mask 66 gives cs=66.
        int csValue = mask == -1 ? MASK_LOC_ID : mask;

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx").addParameter("z", "epg").addParameter("f_format", "pgs").addParameter("v", "3")
                .addParameter("lng", RequestsHelper.getContextLocale(ctx)).addParameter("cs", csValue + "");

        StringBuffer sb = new StringBuffer();
        // Pairs are written as first,second and joined with "!", e.g. [(10,1000),(20,2000)]
        // becomes "10,1000!20,2000"; an empty list sends an empty s value.
        for (int i = 0; i < recordings.size(); ++i) {
            Pair<Long, Long> p = recordings.get(i);
            sb.append(p.first + "," + p.second);
            if (i < recordings.size() - 1) {
                sb.append("!");
            }
        }
        urlBuilder.addParameter("s", sb.toString());
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = null;

        ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String object) {
                // The raw response text goes to the listener unparsed; a null body is only logged
                // and the listener is never called.
                if (object != null) {
                    listener.onCompleted(object);
                } else {
                    Log.w(TAG, "Null response for getEpgDetails");
                }
            }
        };

        ServerRequestHelper.requestGetForString(ctx, url, true, responseSuccess, responseError);
    }

    /**
     * Convenience overload that asks only for MASK_LOC_ID data.
     */
    public static void getEpgDetails(final Context ctx, final List<Pair<Long, Long>> recordings, final AQueryOnCompleteListener<String> listener) {
        getEpgDetails(ctx, recordings, listener, -1);
    }

    /* ACCESSORS */
    public static int getNpvrgen() {
        return mNpvrgen;
    }

    /**
     * Seconds from the last parsed list; stays at its earlier value until getRecording runs with a
     * non-null listener.
     */
    public static int getDuration() {
        return mDuration;
    }

    /**
     * Receivers must register with LocalBroadcastManager, because sendBroadcast sends
     * RECORDING_FILTER only through it.
     */
    public static IntentFilter getFilter() {
        final IntentFilter loadingFilter = new IntentFilter();
        loadingFilter.addAction(RECORDING_FILTER);
        return loadingFilter;
    }

    /**
     * Callback for getRecordingUrl: onCompleted receives the playable URL and DRM data, onError
     * the server's error text.
     */
    public interface CompletionListener {
        void onCompleted(MediaUrl result);

        void onError(String message);
    }

    /* GET RECORDING URL */
    public static void getRecordingUrl(final Context ctx, final long stationId, final long startTime, boolean mirror, final CompletionListener listener) {
        if (ctx == null) {
            return;
        }

        // The stream type is fixed to HLS and goes to the server as the JSON value {"type":"hls"}
        // in h.
        String streamType = "hls";

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx")
                .addParameter("f", "1")
                .addParameter("sid", "" + stationId)
                .addParameter("o", "play")
                .addParameter("st", "" + startTime)
                .addParameter("z", "npvr")
                .addParameter("d", RequestsHelper.getDevType(ctx, mirror))
                .addParameter("h", "{\"type\":\"" + streamType + "\"}")
                .addParameter("s", "");
        // The device type sent in d depends on mirror, and getPlaybackOffers parses the same value
        // to match offers.
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = null;

        ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                Log.d("json", object.toString());
                // A url field means playable; an error field goes to onError; a response with
                // neither calls no listener method.
                if (object.has("url")) {
                    try {
                        // Embedded double quotes are removed from the URL before use.
                        String replayUrl = object.getString("url").replace("\"", "");
                        // licenseurl, drm and cburl are optional and become null when the server
                        // leaves them out.
                        listener.onCompleted(
                                new MediaUrl(
                                        replayUrl,
                                        MediaUrl.convertVideoFlags(object.optInt("flags")),
                                        object.optString("licenseurl", null),
                                        object.optString("drm", null),
                                        object.optString("cburl", null)
                                ));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (object.has("error")) {
                    try {
                        listener.onError(object.getString("error"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        ServerRequestHelper.requestGetForJsonObject(ctx, url, true, responseSuccess, responseError);
    }

    /**
     * Hands the raw settings JSON to the listener; a null response calls nothing.
     */
    public static void getRecordingSettings(final Context ctx, final AQueryOnCompleteListener<Integer> listener) {
        if (ctx == null) {
            return;
        }

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx").addParameter("o", "settings").addParameter("z", "npvr");
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = null;

        ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    listener.onCompleted(obj);
                }
            }
        };

        ServerRequestHelper.requestGetForJsonObject(ctx, url, false, responseSuccess, responseError);
    }

    /**
     * chromecastManager is null here, so continueWithGetingUrl requests with mirror false and
     * takes the local-player branch.
     */
    public static void playRecording(final Context ctx, final RecordingMovie movie) {
        if (ctx != null) {
            ChromecastManager chromecastManager = null;
            final ChromecastManager chromecastManagerFinal = chromecastManager;
            continueWithGetingUrl(ctx, movie, chromecastManager, chromecastManagerFinal);
        }
    }


    /**
     * chromecastManager decides the mirror flag of the request, while chromecastManagerFinal,
     * usable inside the callback, chooses between cast playback and the local player broadcast.
     */
    private static void continueWithGetingUrl(final Context ctx, final RecordingMovie movie, ChromecastManager chromecastManager, final ChromecastManager chromecastManagerFinal) {
        getRecordingUrl(ctx, movie.getRecording().getStationId(), movie.getRecording().getStartTime(), chromecastManager != null, new CompletionListener() {

            @Override
            public void onError(String message) {
                // Any failure to get a URL leads to the offers check, which tells the user why the
                // recording cannot play on this device.
                RecordingsManager.getPlaybackOffers(ctx, movie, chromecastManagerFinal != null);
            }

            @Override
            public void onCompleted(MediaUrl result) {
                // A missing URL or one without "http" counts as an error and takes the same offers
                // path.
                if (result.mUrl == null || !result.mUrl.contains("http")) {
                    onError("");
                } else {
                    if (chromecastManagerFinal != null) {
                        chromecastManagerFinal.playRecording(ctx, movie, result);
                    } else {
                        // Explicit intent sent with ctx.sendBroadcast, not LocalBroadcastManager,
                        // so it reaches only PlayerReceiver; it carries the recording's times,
                        // station, expiry, age limit and the MediaUrl.
                        Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
                        // Sent to this part's own player receiver only.
                        i.setClass(ctx, app.norvator.tv.online.receivers.PlayerReceiver.class);
                        i.putExtra("tr.ixvoza.app.playback.RECORDING_MODE", true);
                        i.putExtra("tr.ixvoza.app.playback.recording.EXTRA_TITLE", movie.getTitle());
                        i.putExtra("tr.ixvoza.app.playback.recording.EXTRA_START_TIME", movie.getRecording().getStartTime());
                        i.putExtra("tr.ixvoza.app.playback.recording.EXTRA_END_TIME", movie.getRecording().getEndTime());
                        i.putExtra("tr.ixvoza.app.playback.recording.EXTRA_CHANNEL_NAME", movie.getChannelName());
                        i.putExtra("tr.ixvoza.app.playback.recording.EXTRA_STATION_ID", movie.getRecording().getStationId());
                        i.putExtra("tr.ixvoza.app.playback.recording.EXTRA_DURATION", movie.getRecording().getDuration());
                        i.putExtra("tr.ixvoza.app.playback.recording.EXTRA_AVAILABLE", movie.getRecording().getExpiryTime());
                        i.putExtra("tr.ixvoza.app.playback.recording.EXTRA_MIN_AGE", movie.getRecording().getMinAge());
                        i.putExtra("tr.ixvoza.app.playback.recording.EXTRA_URL", result);
                        i.putExtra("tr.ixvoza.app.playback.IS_MIRROR", chromecastManagerFinal != null ? true : false);

                        // Check for missing values
                        if (movie.getTitle() != null && movie.getRecording().getStartTime() != 0 && movie.getRecording().getEndTime() != 0 && movie.getChannelName() != null
                                && movie.getRecording().getStationId() != 0 && movie.getRecording().getDuration() != 0 && movie.getRecording().getExpiryTime() != 0) {
                            // Sent only when every required field is present and non-zero;
                            // otherwise play is dropped and only a debug line is logged.
                            ctx.sendBroadcast(i);
                        } else {
                            Log.d(TAG, "Some Data is missing play is blocked.");
                        }
                    }
                }
            }
        });
    }


    /**
     * Toggles a recording for programme pr on channel ch: isRecordingSelected true removes the
     * matching recording in recordingsList, false adds one.
     */
    public static void onRecButtonClicked(final Context ctx, final Program pr, final Channel ch, final List<Recording> recordingsList, boolean isRecordingSelected) {
        if (ctx == null) return;

        // The window, in milliseconds, for matching an existing recording's end to the programme's
        // end; a negative stored value means unset and falls back to 2000.
        long npvrEndOverlap = SharedPreferencesHelper.getNpvrEndOverlap(ctx);
        if (npvrEndOverlap < 0) {
            npvrEndOverlap = DEFAULT_REC_END_BUFFER;
        }

        // Without SetRecordings permission the click does nothing and no dialog is shown.
        if (PermissionManager.isAllowed(ctx, PermissionManager.Action.SetRecordings)) {
            // A channel that is not recordable gets the forbidden dialog instead of a request.
            if (Channel.isRecordable((int) ch.getFlags())) {
                final long now = System.currentTimeMillis();
                if (pr.getStartTime() <= now) {
                }
                // Defaults to the programme start; a remove replaces it with the matched
                // recording's start.
                long startTime = pr.getStartTime();

                if (isRecordingSelected) {
                    for (Recording rec : recordingsList) {
                        // Matches on end times within the window, e.g. programme end 10:00:00.000
                        // and recording end 10:00:01.500 differ by 1500 ms, under 2000; with
                        // several matches the last one in the list wins.
                        if (Math.abs(rec.getEndTime() - pr.getEndTime()) < npvrEndOverlap) {
                            startTime = rec.getStartTime();
                        }
                    }

                    removeRecording(ctx, startTime, ch.getStationId(), new OnCompleteListener<Integer>() {
                        @Override
                        public void onCompleted(Integer res) {
                            // 0 is OK and needs no dialog; any other code, including -1 for a null
                            // body, shows one.
                            if (res != 0)
                                handleOnRemoveRecordingResponse(ctx, res, ch.getName());
                        }
                    });
                } else {
                    // The server takes duration in seconds: a 20:00 to 21:00 programme gives
                    // 3,600,000 ms / 1000 = 3600.
                    final long duration = (pr.getEndTime() - startTime) / 1000;

                    // A station without a positive npvr offer is not sent to the server; the user
                    // is shown which product would allow recording instead.
                    if (!stationIsInPVROffer(ch.getNpvrOffer())) {
                        checkNpvrOffersWithUserOffers(ctx, ch.getStationId(), ch.getName());
                    } else {

                        addRecording(ctx, startTime, duration, ch.getStationId(), ch.getName(),
                                pr.getProgramId(), pr.getTitle(), new OnCompleteListener<Integer>() {
                                    @Override
                                    public void onCompleted(Integer results) {
                                        // Called for every result; handleRecordingResponse ignores
                                        // OK itself.
                                        handleOnAddRecordingResponse(ctx, results, ch.getName());
                                    }
                                }
                        );
                    }
                }
            } else {
                RecordingsDialog rd = new RecordingsDialog(ctx, ch.getName() + " " + ctx.getString(R.string.reason_forbidden));
                rd.show();
            }
        }
    }

    /**
     * Only a positive offer value counts; zero and negative values mean the station is not in the
     * offer.
     */
    private static boolean stationIsInPVROffer(long npvr) {
        if (npvr > 0) {
            return true;
        }
        return false;
    }

    protected static void handleOnAddRecordingResponse(final Context ctx, final int res, final String channelName) {
        if (ctx == null)
            return;
        handleRecordingResponse(ctx, res, channelName, ctx.getString(R.string.recording_error_message_add));
    }

    /**
     * Picks the stop-specific title; ctx is read here before handleRecordingResponse gets to check
     * it.
     */
    protected static void handleOnStopRecordingResponse(final Context ctx, int res, String channelName) {
        handleRecordingResponse(ctx, res, channelName, ctx.getString(R.string.recording_error_message_stop));
    }

    public static void handleOnRemoveRecordingResponse(final Context ctx, final int res, final String channelName) {
        if (ctx == null)
            return;
        handleRecordingResponse(ctx, res, channelName, ctx.getString(R.string.recording_error_message_delete));
    }

    private static void handleRecordingResponse(final Context ctx, final int res, final String channelName, String title) {
        // OK needs no dialog, so only failure codes go on to build a message.
        if (ctx == null || res == RecordingsResponses.OK)
            return;

        String response;
        switch (res) {
            case RecordingsResponses.DURATION_LIMIT_EXCEEDED: {
                response = ctx.getString(R.string.reason_duration_limit);
            }
            break;
            case RecordingsResponses.FORBIDDEN: {
                response = channelName + " " + ctx.getString(R.string.reason_forbidden);
            }
            break;
            case RecordingsResponses.OVERLAP_LIMIT_EXCEEDED: {
                response = ctx.getString(R.string.reason_overlap_limit);
            }
            break;
            case RecordingsResponses.ALREADY_MODIFIED: {
                response = ctx.getString(R.string.reason_already_modified);
            }
            break;
            case RecordingsResponses.NOT_FOUND: {
                response = ctx.getString(R.string.reason_not_found);
            }
            break;
            // NOT_CONFIGURED and NOT_IN_OFFER share one message.
            case RecordingsResponses.NOT_CONFIGURED:
            case RecordingsResponses.NOT_IN_OFFER: {
                response = ctx.getString(R.string.reason_not_configured);
            }
            break;
            default:
                response = ctx.getString(R.string.reason_unkown);
        }
        // The message is passed in, so the dialog shows it as is instead of composing an offer
        // text; the exit action is empty.
        buildMissingProductDialog(null, response, ctx, channelName, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Looks up the product that would add recording on this station: a single Product gives a
     * message naming it, a list gives the generic several-offers message.
     */
    public static void checkNpvrOffersWithUserOffers(final Context ctx, long stationId, final String name) {
        if (ctx == null)
            return;

        AllProductsTransaction.getNPVRProductByStationId(ctx, stationId, new ProductAQueryListener<Product>() {
            @Override
            public void onCompleted(List<Product> results) {
                buildMissingProductDialog(null, null, ctx, name, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onCompleted(Product results) {
                buildMissingProductDialog(results, null, ctx, name, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Reached after a failed play; checks whether any offer for this recording allows the current
     * device type before choosing which dialog to show.
     */
    public static void getPlaybackOffers(final Context ctx, final RecordingMovie movie, final boolean mirror) {
        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx")
                .addParameter("f", "1")
                .addParameter("sid", "" + movie.getRecording().getStationId())
                .addParameter("d", "" + movie.getRecording().getDuration())
                .addParameter("o", "offerssettings")
                .addParameter("st", "" + movie.getRecording().getStartTime())
                .addParameter("z", "npvr");
        String url = urlBuilder.build();


        ServerRequestHelper.ListenerResponseError responseError = null;

        ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
            @Override
            public void onResponse(JSONArray offersList) {

                try {
                    // The device type string from RequestsHelper must be numeric to compare with
                    // the integers in playbackDevices.
                    int dev = Integer.parseInt(RequestsHelper.getDevType(ctx, mirror));
                    for (int i = 0; i < offersList.length(); i++) {

                        JSONObject offer = offersList.getJSONObject(i);
                        // The first offer that lists this device ends the loop: playback would be
                        // possible with that offer, so the user is shown what they do not own.
                        if (RecordingsManager.offerHasDevice( ctx, dev, offer, movie )){
                            RecordingsManager.getNotOwnedProducts( ctx, movie );
                            return;
                        }
                    }
                    // No offer lists this device, so the recording cannot play here; an empty list
                    // shows no dialog at all.
                    if (offersList.length() > 0) {
                        RecordingsDialog rd = new RecordingsDialog( ctx, ctx.getResources().getString(R.string.alertdialog_cant_be_casted));
                        rd.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        };

        ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);

    }

    /**
     * Returns true when the offer's settings.playbackDevices array contains dev; an offer without
     * settings throws JSONException, one without playbackDevices returns false.
     */
    public static boolean offerHasDevice( Context ctx, int dev, JSONObject offer, RecordingMovie movie )
        throws JSONException{
        JSONObject settings = offer.getJSONObject("settings");
        if (settings.has("playbackDevices")) {
            final JSONArray playbackDevices = settings.getJSONArray("playbackDevices");
            Log.d("devices", playbackDevices + "");
            for (int j = 0; j < playbackDevices.length(); j++) {
                if (dev == playbackDevices.getInt(j)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Asks for recording products on this station that the user lacks and shows the offer dialog,
     * naming the product when a single one comes back.
     */
    public static void getNotOwnedProducts( final Context ctx, final RecordingMovie movie ){
        AllProductsTransaction.getNotUserProducts(ctx, movie.getRecording().getStationId(), AllProductsTransaction.FLAG_NPVR, new ProductAQueryListener<Product>()
        {
            @Override
            public void onCompleted(List<Product> results) {
                buildMissingProductDialog( null, null, ctx, movie.getChannelName(), new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onCompleted(Product results) {
                buildMissingProductDialog(results, null, ctx, movie.getChannelName(), new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }



    /**
     * Carries no extras; receivers registered with getFilter() only learn that the recordings
     * changed and must fetch the list again.
     */
    private static void sendBroadcast(final Context ctx) {
        final Intent intent = new Intent();
        intent.setAction(RECORDING_FILTER);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * With msg null, the text is composed from the product, or a generic text when results is
     * null; a non-null msg is shown as is.
     */
    private static void buildMissingProductDialog(Product results, String msg, final Context
            ctx, String channelName, final Runnable onExitDialog) {

        // The channel icon is looked up by channel name, so the name passed in must match the one
        // Utils knows.
        String channelIconUrl = Utils.getUrlToImageForChannel(ctx, channelName);
        //Inflating the view for the custom title here!
        View title = LayoutInflater.from(ctx).inflate(R.layout.dialog_offer_title, null);

        CookieNetworkImageView channelIconView = (CookieNetworkImageView) title.findViewById(R.id.channel_icon);
        TextView channelNameView = (TextView) title.findViewById(R.id.channel_name);
        TextView availabilityInfoView = (TextView) title.findViewById(R.id.availabilityInfo);

        // The channel placeholder serves both while loading and when the image fails.
        int resId = ImageArtHelper.resIdChannel();
        int defaultResId = resId;
        int errorResId = resId;

        ImageLoadHelper imageLoadHelper = new ImageLoadHelper();
        imageLoadHelper.image(channelIconView).url(channelIconUrl).defaultResId(defaultResId).errorResId(errorResId).load(ctx);

        channelNameView.setText(channelName);

        if (msg == null) {
            if (results != null) {
                // With no call-center parameter the text points to the website, otherwise it gives
                // the call-center value.
                if (ServerParams.checkCallCenterParameter(ctx) == null) {
                    msg = String.format(ctx.getString(R.string.reason_dont_have_right_offer_to_playback_with_website_address), results.getName(), ctx.getResources().getString(R.string.share_default_url));
                } else {
                    msg = String.format(ctx.getString(R.string.reason_dont_have_right_offer_to_playback_with_callcenter_number), results.getName(), ServerParams.checkCallCenterParameter(ctx));
                }
            } else {
                if (ServerParams.checkCallCenterParameter(ctx) == null) {
                    msg = String.format(ctx.getString(R.string.reason_dont_have_right_offer_multiple_with_website_address), ctx.getResources().getString(R.string.share_default_url));
                } else {
                    msg = String.format(ctx.getString(R.string.reason_dont_have_right_offer_multiple_with_callceter_number), ServerParams.checkCallCenterParameter(ctx));
                }
            }
        }
        availabilityInfoView.setText(msg);

        ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);

        dialog.setView(title);
        // Only the two buttons or back can close it, which keeps onExitDialog tied to a real
        // choice.
        dialog.setCanceledOnTouchOutside(false);
        final String brandName = ctx.getString(R.string.brand_name);
        // The positive button calls UniversalDataCalls.goToLcm and then dismisses the dialog.
        dialog.setPositiveButton(ctx.getString(R.string.go_to_website, brandName),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UniversalDataCalls.goToLcm(ctx);
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Cancelling also dismisses the dialog, so onExitDialog runs from both listeners on
        // cancel; the runnables passed in this class are empty.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onExitDialog.run();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onExitDialog.run();
            }
        });
        dialog.show();
    }
}
