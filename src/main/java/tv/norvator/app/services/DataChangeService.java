/*
 * Keeps a ten-second timer that asks DataDownloaderService for the data generation roughly every
 * five minutes while the static RUNNING flag is set, and stops the service once the flag is
 * cleared. START_SERVICE, STOP_SERVICE and CHECK_CHANGES arrive as an int under REQUEST in
 * onStartCommand. All of this state is static, so every instance and every start command shares
 * it.
 */
package tv.norvator.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class DataChangeService extends Service {

    private final String TAG = "DataChangeService";
    public static final String REQUEST = "request";

    private static Timer mTimer;
    private static boolean RUNNING = false;
    /**
     * Counts ticks since the last fetch; a fetch fires at 30, since 30*10000 reaches CALL_TIME.
     */
    private static int WITHOUT_CALL_INDEX = 0;
    public static final int START_SERVICE = 1;
    public static final int STOP_SERVICE = 2;
    public static final int CHECK_CHANGES = 3;
    private static final int REFRESH_TIME = 10000;
    private static final int CALL_TIME = 300000;
    private static final int DESTROY_TIMEOUT = 10000;

    public DataChangeService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and that leaves the flags unchanged.
        if(intent != null){
            int request = intent.getExtras().getInt(REQUEST);
            switch (request) {
                case START_SERVICE:
                    if(mTimer==null)
                        startTimer();
                    RUNNING = true;
                    break;
                case STOP_SERVICE:
                    RUNNING = false;
                    break;
                case CHECK_CHANGES:
                    // The next tick raises this to 31, and 31*10000 >= 300000, so the fetch comes
                    // within one refresh period.
                    WITHOUT_CALL_INDEX = 30;
                    break;
            }
        }
        return START_STICKY;
    }

    private void startTimer() {
        Log.d(TAG, "DataChangeService >>> START");

        final Handler handler = new Handler();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                WITHOUT_CALL_INDEX++;
                // stopService checks the flag again after the delay, so a START_SERVICE that
                // arrives within those ten seconds keeps the service alive.
                if(RUNNING == false){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopService();
                        }
                    }, DESTROY_TIMEOUT);
                }else if(WITHOUT_CALL_INDEX*REFRESH_TIME>=CALL_TIME){
                    checkChenges();
               }
            }
        }, 0, REFRESH_TIME);
    }

    /**
     * Dropping the timer lets a later START_SERVICE create a new one.
     */
    private void stopService() {
        if(RUNNING == false){
            Log.d(TAG, "DataChangeService >>> STOP");
            if(mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
            stopSelf();
        }
    }

    /**
     * Resetting the count first schedules the next fetch 30 ticks later.
     */
    private void checkChenges() {
        Log.d(TAG, "DataChangeService >>> CHECK CHANGES");
        WITHOUT_CALL_INDEX = 0;
        Intent ii = new Intent(getApplicationContext(), DataDownloaderService.class);
        ii.putExtra(DataDownloaderService.GET_DATA_GEN, true);
        startService(ii);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
