/*
 * Batches statistics events in memory and posts them together. publishEvent serializes a
 * StatisticDictionary, stamps it with the countdown's remaining milliseconds and appends it to the
 * list. The first event of a batch starts a five-second CountDownTimer, whose onFinish calls
 * sendStatistics; that method builds the body with prepareBody, clears the list and POSTs the
 * body. getInstance and getPlayerInstance lazily create two separate instances, for
 * statistics.aspx and statisticsplayer.aspx, and both share the static Context and tablet flag.
 */
package app.norvator.tv.online.ds.statistics;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.network.LogonManagerV2;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsManager {

    private static StatisticsManager instance;
    /**
     * Static and overwritten by every getInstance or getPlayerInstance call, so both instances use
     * the last Context passed in for URLs and requests.
     */
    private static Context mCtx;
    private String mMethod = GET_METHOD_NAME;
    private static StatisticsManager playerInstance;

    private static final String GET_METHOD_NAME = "statistics.aspx";
    private static final String PLAYER_METHOD = "statisticsplayer.aspx";
    private static final String RTSTATS_METHOD = "rtstatistics.aspx";


    private List<StatisticEvent> eventsList;

    private static final int TIMER_INTERVAL = 50;
    private static final int TIMER_DELAY = 5000;
    public static final long RTSTAT_DELAY = 5 * 60 * 1000;
    /**
     * Milliseconds left in the current five-second batch window, written by the timer;
     * publishEvent stamps each event with it.
     */
    private long mTimerTime;
    private StatisticTimer mTimer;
    private static boolean sIsTablet = false;

    /**
     * Replaced by each event whose action is app and not cleared by sendStatistics.
     */
    private StatisticEvent mLastEvent;

    /**
     * Creates the general instance once; later calls return it but still replace the shared
     * Context and tablet flag.
     */
    public static StatisticsManager getInstance(Context ctx) {
        mCtx = ctx;
        sIsTablet = UIHelper.isTablet(ctx);
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public static StatisticsManager getPlayerInstance(Context ctx) {
        mCtx = ctx;
        sIsTablet = UIHelper.isTablet(ctx);
        if (playerInstance == null) {
            playerInstance = new StatisticsManager();
            playerInstance.setSapiMethod(PLAYER_METHOD);
        }
        return playerInstance;
    }

    private void setSapiMethod(String method) {
        this.mMethod = method;
    }


    private class StatisticTimer extends CountDownTimer {

        private boolean isStarted;

        public StatisticTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Resets the outer mTimerTime so that an event published before the first tick is
            // stamped 5000.
            mTimerTime = TIMER_DELAY;
            isStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTimerTime = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            // Clearing the flag first lets the next publishEvent restart the countdown and open a
            // new batch.
            isStarted = false;
            sendStatistics();
        }

        public void startTimer() {
            mTimerTime = TIMER_DELAY;
            start();
            isStarted = true;
        }

        public boolean isStarted() {
            return isStarted;
        }

    }

    protected StatisticsManager() {
        init();
    }

    private void init() {
        eventsList = new LinkedList<>();
        // Only creates the timer; the countdown does not run until the first publishEvent.
        restartTimer();
    }

    public static void sendStats(Context ctx, final String action, final JSONObject params) {
        StatisticsManager sm = StatisticsManager.getInstance(ctx);
        sm.publishEvent(new StatisticDictionary() {

            public JSONObject toJSONObject() {
                JSONObject obj = null;
                try {
                    if (params != null) {
                        // The caller's params object itself receives "a", so it is changed in
                        // place, and later edits to it also show in the queued event.
                        obj = params;
                    } else {
                        obj = new JSONObject();
                    }
                    obj.put("a", action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return obj;
            }

        });
    }

    public void publishEvent(StatisticDictionary dictionary) {
        // Example: the first event starts the window and is stamped 5000; an event published about
        // 1.2 s later gets roughly 3800, and both go out in the same POST.
        if (!mTimer.isStarted()) {
            mTimer.startTimer();
        }
        StatisticEvent event = new StatisticEvent(mTimerTime, dictionary.toJSONObject());

        try {
            // toJSONObject runs a second time only to read "a"; if "a" is missing, getString
            // throws, the error is printed and the event is still queued.
            String eventType = dictionary.toJSONObject().getString("a");
            boolean realTimeStat = StatsConst.ACTION_APP.equals(eventType);
            if (realTimeStat) {
                mLastEvent = event;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        eventsList.add(event);
    }

    private void restartTimer() {
        mTimer = new StatisticTimer(TIMER_DELAY, TIMER_INTERVAL);
    }

    private void sendStatistics() {

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(mCtx);
        urlBuilder.method(mMethod);
        urlBuilder.defaultParameter(false);
        String url = urlBuilder.build();

        // The list is cleared right after serialization, before the request returns, so a new
        // batch starts at once and the sent events are not kept.
        String body = prepareBody().toString();
        eventsList.clear();
        String tag = mMethod.equals(GET_METHOD_NAME) ? "Statistic" : "PlayerStats";
        Log.v(tag, "Start send statistics: " + body);

        ServerRequestHelper.ListenerResponseSuccess<String> respLis = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String result) {
                Log.d("Statistics", "Response " + result);
            }
        };
        ServerRequestHelper.ListenerResponseError errLis = null;
        ServerRequestHelper.requestEntityPostForString(mCtx, url, body, false, respLis, errLis);

    }

    private JSONObject prepareBody() {
        JSONObject jObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            for (int i = 0; i < eventsList.size(); i++) {
                JSONArray recArray = new JSONArray();
                // Each record is a two-element array of remaining milliseconds and event JSON,
                // e.g. [5000, {"a":"app","name":"Home","dur":"0"}].
                recArray.put(0, eventsList.get(i).getTime());
                recArray.put(1, eventsList.get(i).getJSon());
                jArray.put(recArray);
            }
            // Concatenating with "" turns a null login into the string "null" instead of dropping
            // the key.
            jObject.put("serial", "" + LogonManagerV2.getLoggedLogin()); //Serial
            String type = StatsConst.DEVICE_TYPE_PHONE;
            if (isTablet()) {
                type = StatsConst.DEVICE_TYPE_TABLET;
            }
            jObject.put("type", type); //device type
            jObject.put("records", jArray); //events
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    private static boolean isTablet() {
        return sIsTablet;
    }
}
