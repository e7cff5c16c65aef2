/*
 * Keeps a polling loop alive while the app asks for it: START begins one timer, STOP lets it wind
 * down, and CHECK_CHANGES forces an early check. The state is static, so it is shared by the timer
 * thread and every onStartCommand call. Each check only starts DataDownloaderService with
 * getDataGen set.
 */
package app.norvator.tv.online.ds.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that runs a timer ticking every REFRESH_TIME ms and, once enough ticks pass
 * without a call, asks DataDownloaderService for the data generation.
 */
public class DataChangeService extends Service {

    private final String TAG = "DataChangeService";
    public static final String REQUEST = "request";
    public static final String GET_DATA_GEN = DataDownloaderService.GET_DATA_GEN;

    private static Timer mTimer;
    private static boolean RUNNING = false;
    private static int WITHOUT_CALL_INDEX = 0;
    public static final int START_SERVICE = 1;
    public static final int STOP_SERVICE = 2;
    public static final int CHECK_CHANGES = 3;
    /**
     * CALL_TIME / REFRESH_TIME gives 30 ticks, so a check runs about every five minutes.
     */
    private static final int REFRESH_TIME = 10000;
    private static final int CALL_TIME = 300000;
    private static final int DESTROY_TIMEOUT = 10000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which changes nothing and starts no timer.
        if (intent != null) {
            int request = intent.getIntExtra(REQUEST, 0);
            switch (request) {
                case START_SERVICE:
                    if (mTimer == null)
                        startTimer();
                    RUNNING = true;
                    break;
                case STOP_SERVICE:
                    RUNNING = false;
                    break;
                case CHECK_CHANGES:
                    // The next tick raises it to 31, and 31 × 10000 ≥ 300000, so the check runs
                    // within one tick.
                    WITHOUT_CALL_INDEX = 30;
                    break;
            }
        }
        return START_STICKY;
    }

    private void startTimer() {
        Log.d(TAG, "DataChangeService >>> START");

        // The handler binds to the thread calling startTimer, so stops and checks run there.
        final Handler handler = new Handler();
        // A daemon thread; its first tick runs at once, then every REFRESH_TIME ms.
        mTimer = new Timer(true);
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Counts every tick, whether running or not.
                WITHOUT_CALL_INDEX++;
                if (RUNNING == false) {
                    // While stopped, each tick posts another delayed stop; stopService checks
                    // RUNNING again, so a START arriving within DESTROY_TIMEOUT keeps the service.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopService();
                        }
                    }, DESTROY_TIMEOUT);
                } else if (WITHOUT_CALL_INDEX * REFRESH_TIME >= CALL_TIME) {
                    // Reset before posting, so the next check is again 30 ticks away.
                    WITHOUT_CALL_INDEX = 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkChanges();
                        }
                    });
                }
            }
        }, 0, REFRESH_TIME);
    }

    private void stopService() {
        if (RUNNING == false) {
            Log.d(TAG, "DataChangeService >>> STOP");
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            stopSelf();
        }
    }

    private void checkChanges() {
        Log.d(TAG, "DataChangeService >>> CHECK CHANGES");
        Intent ii = new Intent(getApplicationContext(), DataDownloaderService.class);
        ii.putExtra(GET_DATA_GEN, true);
        startService(ii);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
