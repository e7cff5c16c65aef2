/*
 * Measures the kilobytes the app's UID receives while content plays and posts that amount, with
 * watch time and network type, to a VOD or a channel data-usage endpoint. startMonitoring sets the
 * byte and time baselines and schedules a poll every 300000 ms (five minutes) on a Handler. Each
 * poll, and each pauseMonitoring call made while a poll is scheduled, goes through reportUsage,
 * which resets the baselines after sending. The Handler and runnable are static, so every instance
 * shares them, while getInstance keeps one lazily made instance. setTracking turns reporting off
 * without stopping the poll.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;

import com.google.android.exoplayer2.BasePlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.StateFlags;

public class DataUsageMonitor {

    private Context context;
    private BasePlayer player;
    private long startPosition = 0;
    /**
     * UID received-byte counter at the last baseline. The difference from the current counter is
     * the usage that gets reported.
     */
    private long lastRxBytes;
    private StateFlags networkState;
    private boolean tracking;
    /**
     * Start of the current measuring interval. It stays null until startMonitoring runs, and
     * reportUsage does nothing while it is null.
     */
    private Date startTime;
    /**
     * A null runnable or handler means no poll is scheduled. Both are static, so startMonitoring
     * and pauseMonitoring act on the same timer whichever instance calls them.
     */
    public static Runnable pollRunnable;
    public static Handler pauseHandler;
    private LandingContentCategoryInfo.ContentType contentType;
    private String contentId;

    private static DataUsageMonitor instance;

    public DataUsageMonitor(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds networkState from the active network. The second flag is true for a connected or
     * connecting Wi-Fi network and the first for a mobile one. Both are false when there is no
     * network or it is of another type.
     */
    private void updateNetworkState() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        networkState = new StateFlags();
        networkState.setSecond(
                !(activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
        networkState.setFirst(!(activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static DataUsageMonitor getInstance(Context context) {
        if(instance == null) {
            instance = new DataUsageMonitor(context);
        }

        return instance;
    }

    /**
     * Sends a final report only if a poll was scheduled, then cancels it. tracking and startTime
     * are left as they are.
     */
    public void pauseMonitoring() {
        AppLogger.verbose("AcmeTV-LegacyData", "Pause Monitoring");
        if(pauseHandler != null) {
            reportUsage(false);
            pauseHandler.removeCallbacks(pollRunnable);
        }

        pollRunnable = null;
        pauseHandler = null;
    }

    /**
     * Skips when monitoring never started, while tracking is off, when player or context is null,
     * or while an ad plays.
     */
    public void reportUsage(boolean play) {
        if(startTime == null || !tracking) return;
        if(this.player == null || this.context == null) return;
        if(this.player.isPlayingAd()) {
            return;
        }

        // This counter covers everything the app's UID received, not only the player's traffic.
        long RxBytes = TrafficStats.getUidRxBytes(this.context.getApplicationInfo().uid);
        // Integer division truncates, so a delta of 150000 bytes gives 146 KB.
        long KbBytes = (RxBytes - lastRxBytes) / 1024;
        int watched = DateUtils2.secondsSince(startTime);

        // A report is dropped only when both values are small. Zero seconds with 99 KB is skipped,
        // but zero seconds with 100 KB, or 1 second with 5 KB, is sent. A skipped report keeps the
        // baselines, so those bytes are added to the next report.
        if(watched < 1 && KbBytes < 100) {
            AppLogger.verbose("AcmeTV-LegacyData", "Less Than 100 KB or Less Than 1 Second");
            return;
        }

        // Playback position in whole seconds, converted from the player's milliseconds.
        long pauseTime = this.player.getCurrentPosition() / 1000;
        updateNetworkState();
        // 0 means neither Wi-Fi nor mobile, 1 means Wi-Fi and 2 means mobile. Wi-Fi is checked
        // first.
        int networkType = 0;

        if(networkState.getSecond()) networkType = 1;
        else if(networkState.getFirst()) networkType = 2;

        // Any other content type, null included, is reported through the channel endpoint with
        // contentId as ChannelId.
        if(this.contentType == LandingContentCategoryInfo.ContentType.VOD) {
            Map<String, Object> params = new HashMap<>();
            params.put("Msisdn", AppSession.getInstance().getMsisdn());
            params.put("DeviceType", 1);
            params.put("PauseTime", pauseTime);
            params.put("WatchedTime", watched);
            params.put("VodId", this.contentId);
            params.put("WatchSizeKB", KbBytes);
            params.put("NetworkType", networkType);
            params.put("OperatorName", AppHelper.getOperatorName(this.context));

            // Both callbacks only log. A failed request is not retried, and its bytes are not
            // resent because the baselines are reset below anyway.
            ApiRequester.getInstance(this.context).requestSession(ApiEndpoints.VOD_DATA_USAGE, params, new ApiRequester.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    AppLogger.verbose("AcmeTV-LegacyData", "Success");
                }

                @Override
                public void onError(int statusCode, String errorMessage) {

                    AppLogger.verbose("AcmeTV-LegacyData", "Error");
                }
            });

            AppLogger.verbose("AcmeTV-LegacyData", "Report Monitoring KB " + KbBytes + " PlaySecond " + watched + " PauseTime " + pauseTime);
            AppLogger.verbose("AcmeTV-LegacyData", "Report Monitoring " +  params.toString());
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("Msisdn", AppSession.getInstance().getMsisdn());
            params.put("DeviceType", 1);
            params.put("PlaySecond", watched);
            params.put("ChannelId", this.contentId);
            params.put("WatchSizeKB", KbBytes);
            params.put("NetworkType", networkType);
            params.put("OperatorName", AppHelper.getOperatorName(this.context));

            ApiRequester.getInstance(this.context).requestSession(ApiEndpoints.CHANNEL_DATA_USAGE, params, new ApiRequester.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    AppLogger.verbose("AcmeTV-LegacyData", "Success");
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    AppLogger.verbose("AcmeTV-LegacyData", "Error");
                }
            });

            AppLogger.verbose("AcmeTV-LegacyData", "Report Monitoring KB " + KbBytes + " PlaySecond " + watched);
            AppLogger.verbose("AcmeTV-LegacyData", "Report Monitoring " +  params.toString());
        }

        // The new baseline is read after the request is queued, so the next report counts from
        // this point.
        lastRxBytes = TrafficStats.getUidRxBytes(this.context.getApplicationInfo().uid);
        startTime = new Date();
    }

    public void startMonitoring(BasePlayer player, long startPosition, LandingContentCategoryInfo.ContentType contentType, String contentId) {
        AppLogger.verbose("AcmeTV-LegacyData", "Start Monitoring");

        // Flushes and cancels an earlier session's poll before the fields are overwritten, so
        // those bytes are reported under the earlier content id.
        if (pauseHandler != null)
            pauseMonitoring();

        this.player = player;
        this.startPosition = startPosition;
        this.contentType = contentType;
        this.contentId = contentId;
        this.startTime = new Date();
        this.tracking = true;
        // Only bytes received after this point count toward the first report.
        this.lastRxBytes = TrafficStats.getUidRxBytes(this.context.getApplicationInfo().uid);

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        pauseHandler = new Handler();
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                reportUsage(true);
                // The runnable re-posts itself only while the static handler exists.
                // pauseMonitoring sets the handler to null, which ends the chain.
                if(pauseHandler != null) {
                    pauseHandler.postDelayed(this, 300000);
                }
            }
        };

        // The first report comes five minutes after start, not at once.
        pauseHandler.postDelayed(pollRunnable, 300000);
    }

    /**
     * While tracking is off nothing is reported; startMonitoring turns it on again.
     */
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }
}
