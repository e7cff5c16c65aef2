/*
 * Fetches, reads and saves playback resume positions ("stop markers") for VOD titles and for
 * recordings, through the server's "markers" method with "v" set to 5. Reads are GET requests
 * built with UrlRequestBuilder and sent through ServerRequestHelper; their JSON replies are parsed
 * into VodStopMarker or RecordingStopMarker objects and passed back through OnCompleteListener
 * callbacks. Saves are JSON POSTs. checkStopMarker is the path taken when playback starts: it maps
 * the playback mode to a marker type, fetches the single stored position, and then either shows a
 * StopMarkerDialog or tells the player to play. setStopMarker is the matching save path. A
 * recording is identified by one string that joins the station id and the start time with "&&".
 */
package app.norvator.tv.online.misc;

import android.content.Context;
import android.content.DialogInterface;

import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ui.StopMarkerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inside this class body the simple name StopMarker means the nested interface declared below.
 * That is why the package-level StopMarker type and its callback are written with the full package
 * name at checkStopMarker.
 */
public class StopMarkerV5Manager extends app.norvator.tv.online.misc.StopMarker {
    /**
     * A save reply counts as success when it contains this text anywhere, not only when it equals
     * it.
     */
    public static final String OK = "ok";
    /**
     * This is the context given to the constructor. Every instance request method does nothing
     * when it is null, and the static save helpers receive it as an argument.
     */
    private Context mCtx;
    /**
     * The whole body of a single-marker reply is compared with this. An exact match means no
     * marker is stored, and it is reported as position 0.
     */
    public static final String NULL = "null";
    public static final String RESPONSE_ERROR = "response error";
    private List<StopMarker> mStopMarkerList;
    private StopMarkerDialog mStopMarkerDialog;

    public StopMarkerV5Manager(Context context) {
        super(context);
        this.mCtx = context;

    }

    @Override
    public StopMarkerDialog getmStopMarkerDialog() {
        return mStopMarkerDialog;
    }

    /**
     * This method uses the ctx argument, not mCtx, and calls "api.aspx" rather than "capi.aspx".
     * It sends both the "cse" and the "csm" parameters in one request, so VOD and recording
     * markers come back together.
     */
    public void getAllStopMarkers(final Context ctx, final OnCompleteListener<ArrayList<ElementsStopMarkers>> callback) {
        if (ctx != null) {
            final UrlRequestBuilder builder = new UrlRequestBuilder(ctx)
                    .method("api.aspx")
                    .addParameter("z", "markers")
                    .addParameter("v", "5")
                    .addParameter("cse", String.valueOf(1819l))
                    .addParameter("csm", String.valueOf(6605967067l));

            String url = builder.build();

            final ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess
                    = new ServerRequestHelper.ListenerResponseSuccess<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The result holds at most two groups: the VOD group first when "v" is
                        // present, then the recording group when "r" is present. A reply with
                        // neither key gives an empty list.
                        ArrayList<ElementsStopMarkers> allStopMarkerses = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("v")) {
                            String vodStopMarkers = jsonObject.getString("v");
                            JSONArray jsonArray = new JSONArray(vodStopMarkers);
                            // An empty "v" array gives an empty group, and "r" is still read.

                            ArrayList<StopMarker> stopMarkers = new ArrayList<>();
                            ElementsStopMarkers eleStopMarkers = new ElementsStopMarkers();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each VOD entry is kept here even when it has no "v" movie
                                // object. getStopmarkersForType drops such entries.
                                VodStopMarker stopMarker = new VodStopMarker(jsonArray.getJSONObject(i), ctx);
                                stopMarkers.add(stopMarker);
                            }

                            eleStopMarkers.elemList.addAll(stopMarkers);
                            allStopMarkerses.add(eleStopMarkers);
                        }

                        if(jsonObject.has("r")){
                            String vodStopMarkers = jsonObject.getString("r");
                            JSONArray jsonArray = new JSONArray(vodStopMarkers);
                            // An empty "r" array also gives an empty group, and the VOD group
                            // already collected is kept.

                            ArrayList<StopMarker> stopMarkers = new ArrayList<>();
                            ElementsStopMarkers eleStopMarkers = new ElementsStopMarkers();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                RecordingStopMarker recordingStopMarker = new RecordingStopMarker(jsonArray.getJSONObject(i));
                                stopMarkers.add(recordingStopMarker);
                            }

                            eleStopMarkers.elemList.addAll(stopMarkers);
                            allStopMarkerses.add(eleStopMarkers);
                        }

                        // This is reached only when all parsing succeeds. A JSONException is
                        // printed and the callback is not called. The error listener below does
                        // not call it either.
                        callback.onCompleted(allStopMarkerses);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            final ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                }
            };

            ServerRequestHelper.requestGetForString(ctx, url, false, responseSuccess, responseError);
        }
    }

    /**
     * Requests the stop markers of one type. The VOD request carries only "csm" and the recording
     * request carries only "cse", so the reply is expected to hold just the matching "v" or "r"
     * array.
     */
    public void getStopmarkersForType(final StopMarker.MarkerType type, final OnCompleteListener<List<StopMarker>> callback) {
        if (mCtx != null) {
            UrlRequestBuilder builder = null;
            switch (type) {
                case VOD:
                    builder = new UrlRequestBuilder(mCtx)
                            .method("capi.aspx")
                            .addParameter("z", "markers")
                            .addParameter("v", "5")
                            .addParameter("csm", String.valueOf(6605967067l));
                    break;
                case RECORDING:
                    builder = new UrlRequestBuilder(mCtx)
                            .method("capi.aspx")
                            .addParameter("z", "markers")
                            .addParameter("v", "5")
                            .addParameter("cse", String.valueOf(1819l));

                    break;
                default:
                    break;
            }

            String url = builder.build();

            final ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess
                    = new ServerRequestHelper.ListenerResponseSuccess<String>() {
                @Override
                public void onResponse(String response) {
                    // The list is declared before the try, so the catch block can still hand over
                    // any entries parsed before a JSONException.
                    ArrayList<StopMarker> stopMarkers = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        switch (type) {
                            case VOD:
                                if (jsonObject.has("v")) {
                                    String vodStopMarkers = jsonObject.getString("v");
                                    JSONArray jsonArray = new JSONArray(vodStopMarkers);
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            VodStopMarker stopMarker = new VodStopMarker(jsonArray.getJSONObject(i), mCtx);
                                            // VOD entries without a movie object are left out.
                                            // Each kept entry copies its marker's creation date
                                            // onto its VODMovie through setmStopMarkerDate.
                                            if (stopMarker.getVodMovie() != null) {
                                                stopMarker.getVodMovie().setmStopMarkerDate(stopMarker.getCreationDate());
                                                stopMarkers.add(stopMarker);
                                            }
                                        }
                                        // This break leaves the whole switch, not just the if, so
                                        // a list built from a non-empty array goes straight to the
                                        // completion call after the switch.
                                        break;
                                    }
                                    callback.onCompleted(stopMarkers);
                                }
                                break;
                            case RECORDING:
                                if (jsonObject.has("r")) {
                                    String vodStopMarkers = jsonObject.getString("r");
                                    JSONArray jsonArray = new JSONArray(vodStopMarkers);
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Every recording entry is kept. Recordings have no
                                            // movie check, unlike the VOD branch.
                                            RecordingStopMarker recordingStopMarker = new RecordingStopMarker(jsonArray.getJSONObject(i));
                                            stopMarkers.add(recordingStopMarker);
                                        }
                                        break;
                                    }
                                    callback.onCompleted(stopMarkers);
                                }
                                break;
                            default:
                                break;
                        }
                        // This call also runs when the expected key is missing, and then it passes
                        // an empty list.
                        callback.onCompleted(stopMarkers);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCompleted(stopMarkers);
                    }
                }
            };

            final ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {

                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                }
            };

            ServerRequestHelper.requestGetForString(mCtx, url, false, responseSuccess, responseError);
        }
    }

    /**
     * The station id and start time are passed as 0 because only the RECORDING branch reads them.
     */
    public void getStopmarkerForVod(long moviedId, OnCompleteListener<Long> callback) {
        getGenericStopMarkerForType(StopMarker.MarkerType.VOD, moviedId, 0, 0, callback);
    }

    /**
     * The movie id is passed as 0 because only the VOD branch reads it.
     */
    public void getStopmarkerForRecording(long stationId, long startTime, OnCompleteListener<Long> callback) {
        getGenericStopMarkerForType(StopMarker.MarkerType.RECORDING, 0, stationId, startTime, callback);
    }

    /**
     * Reports the stored position for one title, or 0 when there is none. 0 is also reported for
     * the literal reply "null", a JSON parse failure, a VOD reply without a usable movie, and a
     * request error, so callers always get a value.
     */
    private void getGenericStopMarkerForType(final StopMarker.MarkerType type, long movieId, long stationId, long startTime, final OnCompleteListener<Long> callback) {

        if (mCtx != null) {
            UrlRequestBuilder builder = null;
            switch (type) {
                case VOD:
                    builder = new UrlRequestBuilder(mCtx)
                            .method("capi.aspx")
                            .addParameter("z", "markers")
                            .addParameter("v", "5")
                            .addParameter("m", String.valueOf(movieId))
                            .addParameter("csm", String.valueOf(6605967067l));
                    break;
                case RECORDING:
                    builder = new UrlRequestBuilder(mCtx)
                            .method("capi.aspx")
                            .addParameter("z", "markers")
                            .addParameter("v", "5")
                            .addParameter("sid", String.valueOf(stationId))
                            .addParameter("st", String.valueOf(startTime))
                            .addParameter("cse", String.valueOf(1819l));
                    break;
                default:
                    break;
            }

            String url = builder.build();

            final ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess
                    = new ServerRequestHelper.ListenerResponseSuccess<String>() {
                @Override
                public void onResponse(String response) {

                    // The comparison is exact and case-sensitive, so "null" with surrounding
                    // whitespace would go on to JSON parsing. That parse would then fail and also
                    // report 0.
                    if (response.equals(NULL)) {
                        callback.onCompleted(0l);
                    } else {
                        ArrayList<StopMarker> stopMarkers = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            switch (type) {
                                case VOD:
                                    if (jsonObject.has("v")) {
                                        // The whole reply object is parsed as one marker here; its
                                        // "v" key holds the movie, not an array. The marker is
                                        // used only if that movie object was present.
                                        VodStopMarker stopMarker = new VodStopMarker(jsonObject, mCtx);
                                        if (stopMarker.getVodMovie() != null) {
                                            stopMarkers.add(stopMarker);
                                        }
                                    }
                                    break;
                                case RECORDING:
                                    // A recording reply is accepted without any key check. Missing
                                    // fields read as 0, so a reply with no "p" gives position 0.
                                    RecordingStopMarker recordingStopMarker = new RecordingStopMarker(jsonObject);
                                    stopMarkers.add(recordingStopMarker);
                                    break;
                                default:
                                    break;
                            }
                            // At most one entry is ever added, so this reads that single marker's
                            // position.
                            if (stopMarkers.size() > 0) {
                                StopMarker stopMarker = stopMarkers.get(0);
                                callback.onCompleted(stopMarker.getMarker());
                            } else callback.onCompleted(0l);
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                            callback.onCompleted(0l);
                        }
                    }
                }
            };

            final ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {

                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                    // A failed request resolves to 0 as well, so checkStopMarker falls through to
                    // plain playback.
                    callback.onCompleted(0l);
                }
            };

            ServerRequestHelper.requestGetForString(mCtx, url, false, responseSuccess, responseError);
        }

    }

    /**
     * Decides how playback starts. It fetches the stored position for the title and, when that
     * position is worth resuming, shows a dialog whose two buttons either resume from it or start
     * normally. In both cases callback.play() is called.
     */
    public void checkStopMarker(final app.norvator.tv.online.misc.StopMarker.StopMarkerCallback callback, int playbackmode, final Long mStreamDuration, String id) {
        StopMarker.MarkerType type;
        // Mode 6 maps to RECORDING. Every other mode, including 1 and 5, maps to VOD.
        switch (playbackmode) {
            case 6:
                type = StopMarker.MarkerType.RECORDING;
                break;
            case 1:
            case 5:
                type = StopMarker.MarkerType.VOD;
                break;
            default:
                type = StopMarker.MarkerType.VOD;
                break;
        }

        switch (type) {
            case VOD:
                // For VOD the id must be a numeric movie id. Long.valueOf throws
                // NumberFormatException for anything else, including null, before any request is
                // made.
                getStopmarkerForVod(Long.valueOf(id), new OnCompleteListener<Long>() {

                    @Override
                    public void onCompleted(final Long result) {
                        // The dialog is offered only when the marker is past 5000 and more than
                        // 5000 remains before mStreamDuration. For example, with a duration of
                        // 60000, a marker of 20000 shows the dialog, while 57000 (3000 left) or
                        // 4000 plays without asking.
                        if (result > 5000l && (mStreamDuration - result) > 5000l) {
                            final StopMarkerDialog mStopMarkerDialog = new StopMarkerDialog(mCtx, result.intValue(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The seek comes before play, so playback begins at the stored
                                    // position.
                                    callback.seekTo(result);
                                    callback.play();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.play();
                                    dialog.dismiss();
                                }
                            });

                            mStopMarkerDialog.show();
                        } else {
                            callback.play();
                        }
                    }
                });
                break;
            case RECORDING:
                // For a recording the id is "stationId&&startTime". Fewer than two parts throws
                // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                // NumberFormatException.
                String[] metaData = id.split("&&");
                getStopmarkerForRecording(Long.valueOf(metaData[0]), Long.valueOf(metaData[1]), new OnCompleteListener<Long>() {

                    @Override
                    public void onCompleted(final Long result) {
                        // The same thresholds as the VOD branch apply, with the same example
                        // numbers.
                        if (result > 5000l && (mStreamDuration - result) > 5000l) {
                            final StopMarkerDialog mStopMarkerDialog = new StopMarkerDialog(mCtx, result.intValue(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.seekTo(result);
                                    callback.play();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.play();
                                    dialog.dismiss();
                                }
                            });

                            mStopMarkerDialog.show();
                        } else {
                            callback.play();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * POSTs the JSON body {"id": movie id, "position": marker} to the markers method. The URL
     * itself carries no title id.
     */
    private static void setVodStopMarker(Context ctx, String id, long marker, final OnCompleteListener<Integer> callback) {
        if (ctx != null) {
            final UrlRequestBuilder builder = new UrlRequestBuilder(ctx)
                    .method("capi.aspx")
                    .addParameter("z", "markers")
                    .addParameter("v", "5");


            JSONObject jsonBody = new JSONObject();
            try {
                // A non-numeric id throws NumberFormatException here, and this catch, which
                // handles only JSONException, does not catch it.
                jsonBody.put("id", Long.valueOf(id));
                jsonBody.put("position", marker);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String body = jsonBody.toString();
            final String url = builder.build();

            ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess
                    = new ServerRequestHelper.ListenerResponseSuccess<String>() {
                @Override
                public void onResponse(String s) {
                    // The callback runs only when the reply contains OK. Any other successful
                    // reply produces no call.
                    if (s.contains(OK)) {
                        callback.onCompleted(1);
                    }
                }
            };

            ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError s) {
                    // A failed request reports 0, as long as a callback was given.
                    if (callback != null) callback.onCompleted(0);
                }

            };

            ServerRequestHelper.requestEntityPostForString(ctx, url, body, false, responseSuccess, responseError);
        }
    }

    /**
     * Saves the current position as the title's stop marker unless playback reached the end. The
     * playback mode is mapped to a type the same way as in checkStopMarker.
     */
    public void setStopMarker(int playbackmode, long currentPosition, long duration, String id) {
        StopMarker.MarkerType type;
        switch (playbackmode) {
            case 6:
                type = StopMarker.MarkerType.RECORDING;
                break;
            case 1:
            case 5:
                type = StopMarker.MarkerType.VOD;
                break;
            default:
                type = StopMarker.MarkerType.VOD;
                break;
        }
        // Both values are cut to whole seconds before comparing. For example, 125400 and 125900
        // both become 125.
        int position = (int) (currentPosition / 1000l);
        int dur = (int) (duration / 1000l);
        // When both whole-second values match, the marker becomes -1 and nothing is sent.
        // Otherwise the full currentPosition is sent, not the seconds: for example, 60000 against
        // a duration of 125900 sends 60000.
        long marker = (position == dur) ? -1l : currentPosition;

        if (marker != -1) {
            switch (type) {
                case VOD:
                    // A VOD save is skipped when id is null. The RECORDING branch splits id
                    // without that check.
                    if (id != null) {
                        setVodStopMarker(mCtx, id, marker, new OnCompleteListener<Integer>() {

                            @Override
                            public void onCompleted(Integer results) {

                            }

                        });
                    }
                    break;
                case RECORDING:
                    // The id has the same "stationId&&startTime" form that checkStopMarker reads.
                    String[] metaData = id.split("&&");
                    setRecordingStopMarker(mCtx, metaData[0], metaData[1], marker, new OnCompleteListener<Integer>() {

                        @Override
                        public void onCompleted(Integer results) {

                        }

                    });
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * POSTs {"sid", "start", "position"}. Both string parts are parsed as longs, and a non-numeric
     * part throws NumberFormatException, which the JSONException catch does not handle.
     */
    private static void setRecordingStopMarker(Context mCtx, String stationdId, String startime, long marker, final OnCompleteListener<Integer> callback) {
        if (mCtx != null) {

            final UrlRequestBuilder builder = new UrlRequestBuilder(mCtx)
                    .method("capi.aspx")
                    .addParameter("z", "markers")
                    .addParameter("v", "5");
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("sid", Long.valueOf(stationdId));
                jsonBody.put("start", Long.valueOf(startime));
                jsonBody.put("position", marker);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String body = jsonBody.toString();
            final String url = builder.build();

            ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess
                    = new ServerRequestHelper.ListenerResponseSuccess<String>() {
                @Override
                public void onResponse(String s) {
                    // As with VOD saves, the callback runs only when the reply contains OK.
                    if (s.contains(OK)) {
                        callback.onCompleted(1);
                    }
                }
            };

            ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError s) {
                    if (callback != null) callback.onCompleted(0);
                }

            };

            ServerRequestHelper.requestEntityPostForString(mCtx, url, body, false, responseSuccess, responseError);
        }
    }

    /**
     * A recording marker parsed from server JSON. Its id is always 0, and stationId and startTime
     * stay 0 unless their setters are called, because the constructor does not set them.
     */
    public class RecordingStopMarker implements StopMarker {

        private long id;
        private long marker;
        private long creationDate;
        private long stationId;
        private long startTime;
        private Program program;

        /**
         * The position comes from "p", the creation time from "t" and the program from the "e"
         * object. optLong gives 0 when a key is missing.
         */
        public RecordingStopMarker(JSONObject jsonObject) {
            setId(0l);
            setMarker(jsonObject.optLong("p"));
            setCreationDate(jsonObject.optLong("t"));
            setProgram(new Program(jsonObject.optJSONObject("e")));
        }

        public long getStationId() {
            return stationId;
        }

        public void setStationId(long stationId) {
            this.stationId = stationId;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public Program getProgram() {
            return program;
        }

        private void setProgram(Program program) {
            this.program = program;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void setId(long id) {
            this.id = id;
        }

        @Override
        public long getMarker() {
            return marker;
        }

        @Override
        public void setMarker(long marker) {
            this.marker = marker;
        }

        @Override
        public void setCreationDate(long marker) {
            this. creationDate = marker;
        }

        @Override
        public long getCreationDate() {
            return creationDate;
        }

        @Override
        public MarkerType getType() {
            return MarkerType.RECORDING;
        }
    }

    /**
     * A VOD marker parsed from server JSON. Its movie is null when the entry has no "v" object,
     * and callers check for that.
     */
    public class VodStopMarker implements StopMarker {

        private long id;
        private long marker;
        private long creationDate;
        private VODMovie vodMovie;

        /**
         * The id, position and creation time come from "id", "p" and "t", each 0 when missing. The
         * movie and its deals are built only when "v" holds an object.
         */
        public VodStopMarker(JSONObject jsonObject, Context ctx) {
            setId(jsonObject.optLong("id"));
            setMarker(jsonObject.optLong("p"));
            setCreationDate(jsonObject.optLong("t"));
            JSONObject object = jsonObject.optJSONObject("v");
            if (object != null)
                setVodMovieBase(new VODMovie(object), getDeals(object), ctx);
        }

        public VODMovie getVodMovie() {
            return vodMovie;
        }

        /**
         * Stores the movie, sets its raw deals string, and then hands that string with the context
         * to VODMovie.parseDeals.
         */
        public void setVodMovieBase(VODMovie vodMovie, String deal, Context ctx) {
            this.vodMovie = vodMovie;
            this.vodMovie.setDeals(deal);
            VODMovie.parseDeals(vodMovie, deal, ctx);
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void setId(long id) {
            this.id = id;
        }

        @Override
        public long getMarker() {
            return marker;
        }

        @Override
        public void setMarker(long marker) {
            this.marker = marker;
        }

        @Override
        public void setCreationDate(long marker) {
            this.creationDate = marker;
        }

        @Override
        public long getCreationDate() {
            return creationDate;
        }

        /**
         * Reads "deals" with optString, so a missing key does not throw.
         */
        private String getDeals(JSONObject jsonObject) {
            return jsonObject.optString("deals");
        }

        @Override
        public MarkerType getType() {
            return MarkerType.VOD;
        }
    }

    /**
     * The common view of both marker kinds, used by the list-building and single-marker methods.
     * setCreationDate stores the creation time even though its parameter is named marker.
     */
    public interface StopMarker {
        long getId();
        void setId(long id);
        long getMarker();
        void setMarker(long marker);
        void setCreationDate(long marker);
        long getCreationDate();
        MarkerType getType();

        enum MarkerType {
            RECORDING, VOD
        }
    }

    /**
     * A private subclass that fixes the element type, so each group in getAllStopMarkers holds
     * StopMarker entries.
     */
    private class ElementsStopMarkers extends Elements<StopMarker> {}

    /**
     * A plain holder whose public list starts empty and is filled directly by callers.
     */
    public static class Elements<T> {
        public List<T> elemList = new ArrayList<>();
    }
}
