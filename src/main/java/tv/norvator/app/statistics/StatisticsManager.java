/*
 * Batches statistics records and posts them to the web service in delayed bursts. There are two
 * lazily created singletons: getInstance posts to statistics.aspx and getPlayerInstance posts to
 * statisticsplayer.aspx. The first publishEvent of a batch starts a 5-second countdown, and each
 * event is stamped with the milliseconds remaining and appended to the list. When the countdown
 * finishes, sendStatistics serialises the list together with the logged login and the device type,
 * clears the list and posts the body on a new thread. The tablet flag is static, so both instances
 * share it, and it is refreshed on every getter call.
 */
package tv.norvator.app.statistics;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.LogonManager;
import tv.norvator.app.networking.WebServiceRequest;

public class StatisticsManager {


    /**
     * The countdown lasts 5000 ms and ticks every 50 ms, so event times step down from 5000 in
     * steps of roughly 50.
     */
    private static final int TIMER_DELAY = 5000;
    private static final int TIMER_INTERVAL = 50;
    public static final long RTSTAT_DELAY = 300000;
    private static final String PLAYER_METHOD = "statisticsplayer.aspx";

    private StatisticTimer mTimer;
    /**
     * Milliseconds remaining in the current countdown. An event queued right at the start gets
     * 5000, and one queued about a second later gets about 4000, so a larger value means an
     * earlier event.
     */
    private long mTimerTime;
    private List<StatisticEvent> eventsList;
    private static StatisticsManager instance;
    private static StatisticsManager playerInstance;
    /**
     * Static and shared by both instances; every getter call overwrites it with the latest
     * context's answer.
     */
    private static boolean sIsTablet = false;
    private static final String GET_METHOD_NAME = "statistics.aspx";
    private String mMethod = GET_METHOD_NAME;


    protected StatisticsManager() {
        init();
    }

    public static StatisticsManager getInstance(Context ctx) {
        sIsTablet = SystemHelper.isTablet(ctx);
        if (instance == null){
            instance = new StatisticsManager();
        }
        return instance;
    }

    public static StatisticsManager getPlayerInstance(Context ctx) {
        sIsTablet = SystemHelper.isTablet(ctx);
        if (playerInstance == null){
            playerInstance = new StatisticsManager();
            // Set only when the instance is created, so the player instance keeps its own
            // endpoint.
            playerInstance.setSapiMethod(PLAYER_METHOD);
        }
        return playerInstance;
    }

    private void setSapiMethod(String method){
        mMethod = method;
    }

    private void init(){
        eventsList = new LinkedList<StatisticEvent>();
        restartTimer();
    }

    public static void sendStats(Context ctx, final String action, final JSONObject params) {

        // The params object is changed in place: "a" is put into the caller's own JSONObject when
        // the record is built.
        getInstance(ctx).publishEvent(new StatisticDictionary() {

            @Override
            public JSONObject toJSONObject() {

                JSONObject obj = null;
                try {
                    if (params != null) {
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

    public void publishEvent(StatisticDictionary dictionary){
        // Only the first event of a batch starts the countdown, and later events join it without
        // restarting it, so a batch is sent about 5 s after its first event.
        if (!mTimer.isStarted())
            mTimer.startTimer();
        StatisticEvent event = new StatisticEvent(mTimerTime, dictionary.toJSONObject());

        try {
            // toJSONObject is called a second time only to read "a". If "a" is missing, getString
            // throws, the exception is printed, and the event is still queued.
            String eventType = dictionary.toJSONObject().getString("a");
            boolean realTimeStat = "app".equals(eventType);
            // Keeps the most recent event whose action is "app".
            if (realTimeStat)
                mLastEvent = event;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        eventsList.add(event);
    }

    /**
     * Latest "app" event, replaced by each new one.
     */
    private StatisticEvent mLastEvent;

    private void restartTimer() {
        mTimer = new StatisticTimer(TIMER_DELAY, TIMER_INTERVAL);
    }

    private void sendStatistics() {

        // Without a base URL nothing is sent and the list is kept, so those events go out with the
        // next batch that another publishEvent starts.
        if (WebServiceRequest.baseUrl != null) {

            final WebServiceRequest request = new WebServiceRequest(mMethod, null);
            String temp = prepareBody().toString();
            request.setBody(temp);
            Log.v(GET_METHOD_NAME.equals(mMethod) ? "Statistic" : "PlayerStats", "Start send statistics");
            // The list is cleared right after the body is built and before the network call, so
            // the events of a failed post are not retried.
            eventsList.clear();

            // CountDownTimer callbacks run on the thread whose Looper created the timer, so the
            // blocking request is moved off that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String s = request.execute();
                        Log.d("Statistics", "Response: " + s);

                    } catch (NotLoggedInException e) {
                        e.printStackTrace();
                    } catch (NetworkUnavailableException e) {
                        e.printStackTrace();
                    }}
            }).start();
        }
    }

    private JSONObject prepareBody() {
        JSONObject jObject = new JSONObject();
        JSONArray jArray = new JSONArray();

        try {
            for (int i = 0; i < eventsList.size(); i++) {
                JSONArray recArray = new JSONArray();
                // Each record has the shape [remaining milliseconds, event JSON].
                recArray.put(0, eventsList.get(i).getTime());
                recArray.put(1, eventsList.get(i).getJSon());
                jArray.put(recArray);
            }
            // The login is concatenated into a string, so a null login is sent as "null".
            jObject.put("serial", "" +  LogonManager.getLoggedLogin());
            String type = StatsConst.DEVICE_TYPE_PHONE;
            if (isTablet()) type = StatsConst.DEVICE_TYPE_TABLET;
            jObject.put("type", type);
            jObject.put("records", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObject;

    }

    private static boolean isTablet(){
        return sIsTablet;
    }

    /**
     * Wraps CountDownTimer to track whether a countdown is running, so publishEvent knows when to
     * start one.
     */
    private class StatisticTimer extends CountDownTimer {


        private boolean isStarted = false;

        public StatisticTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Starts at the full delay so that events queued before the first tick read 5000.
            mTimerTime = TIMER_DELAY;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTimerTime = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            // The flag is cleared before sending, so the next publishEvent starts a fresh
            // countdown.
            isStarted = false;
            sendStatistics();
        }

        public void startTimer() {
            // Resets the reading to 5000 for the new batch, because the previous countdown ended
            // with a small remaining value.
            mTimerTime = TIMER_DELAY;
            start();
            isStarted = true;
        }

        public boolean isStarted(){
            return isStarted;
        }
    }


}
