/*
 * Gives every screen a shared base for a delayed loading indicator, window and keyboard handling,
 * DRM session setup, analytics events and three server fetches. The progress helpers work as a
 * pair: showProgressDelayed blocks touches at once and opens the dialog later, and hideProgress
 * cancels that pending show, unblocks touches and closes any dialog. fetchUserInfo and
 * fetchDeviceInfo keep their last responses in static fields. Those caches are shared by every
 * activity instance and reused for cacheDurationMs after each stored response.
 */
package tr.ixvoza.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.UsageMonitor;
import tr.ixvoza.app.infos.ApplicationParametersInfo;

/**
 * Static cache fields hold the last user-info and device-info responses with their timestamps in
 * epoch milliseconds, and they outlive any single activity.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static long lastUserInfoFetchTime;
    public static Object cachedUserInfo;
    public static long lastConfigFetchTime;
    public static long lastRequestTime;
    public static Object cachedDeviceInfo;
    public static Object cachedExtra;
    /**
     * 1 * 60 * 1000 = 60,000 ms, so a cached response is reused for one minute.
     */
    public static long cacheDurationMs = 1 * 60 * 1000;
    private int progressDelayMs = 100;
    private ProgressDialog progressDialog;
    /**
     * Set by showProgressDelayed and cleared by hideProgress, so the delayed runnable knows
     * whether loading has already ended.
     */
    private boolean progressPending = false;

    /**
     * Touch blocking starts immediately, but the dialog appears only after progressDelayMs. If the
     * work ends in 80 ms, hideProgress clears progressPending, the runnable at 100 ms does
     * nothing, and no dialog flashes on screen. new Handler() binds to the calling thread's
     * Looper, so this must run on a thread that has one, such as the main thread.
     */
    protected void showProgressDelayed() {
        // Block touches while loading
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        progressPending = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressPending) {
                    showProgress();
                }
            }
        }, progressDelayMs);
    }

    /**
     * Creates at most one dialog per activity, because a non-null progressDialog is reused. No
     * dialog is opened once the activity is finishing, and any failure while building it is
     * reported instead of thrown.
     */
    protected void showProgress() {
        try {
            if (progressDialog == null && !isFinishing()) {
                progressDialog = ProgressDialog.show(this, null, null, false, false);
                // A colour value of 0 is fully transparent, so only the custom layout set next is
                // visible.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                progressDialog.setContentView(R.layout.layout_progress_dialog);
                progressDialog.setCancelable(true);
            }
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * A negative index leaves selectedIndex unchanged. Index 0 clears loggedIn, 1 sets it, and any
     * other value leaves loggedIn as it was.
     */
    public void applyOrientationSetting(int selectedIndex) {
        if (selectedIndex > -1) {
            AppSession.getInstance().selectedIndex = selectedIndex;
        }
        if (selectedIndex == 0) {
            AppSession.getInstance().loggedIn = false;
        } else if (selectedIndex == 1) {
            AppSession.getInstance().loggedIn = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Polling uses the application context, so it is not tied to this activity's lifetime, and
        // it is started again for every activity that is created.
        UsageMonitor.getInstance(this.getApplicationContext()).startUsagePolling();
        if (AppSession.isTablet(this)) {
            // Sensor-based orientation on tablets
            Integer val = 4;
            setRequestedOrientation(val);
        }
    }

    /**
     * The string is passed straight to Adjust as the event token.
     */
    protected void trackAdjustEvent(String event) {
        Adjust.trackEvent(new AdjustEvent(event));
    }

    /**
     * Builds an ExoPlayer DRM session manager whose license requests go to licenseUrl through the
     * app's own HTTP data source factory. getApplication() must return the app's Application
     * subclass, or the cast fails.
     */
    public DefaultDrmSessionManager createDrmSessionManager(UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {
        HttpDataSource.Factory httpDataSourceFactory = ((VodafoneTVApplication) getApplication()).createDefaultHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory);
        // The array holds flat name/value pairs. The loop stops at length - 1, so an odd trailing
        // entry is ignored: {"A","1","B"} sets only A=1.
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
        builder.setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER);
        builder.setMultiSession(multiSession);
        return builder.build(drmCallback);
    }

    /**
     * Replaces all current system UI visibility flags with LOW_PROFILE alone, and lets the window
     * lay out across the full screen.
     */
    public void enterLowProfileMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public void enableImmersiveMode() {
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Hide the nav bar in sticky immersive mode unless already set
        if (uiOptions == 0 ||
                uiOptions != (uiOptions & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Results come from the static cache or the session endpoint. Because the cache is static, a
     * fetch made by one screen satisfies another screen within the minute.
     */
    public void fetchUserInfo(final ApiRequester.ApiCallback callback) {
        // Serve the cached response while it is still fresh
        if (new Date().getTime() < (lastUserInfoFetchTime + cacheDurationMs) && cachedUserInfo != null) {
            if (callback != null) {
                callback.onSuccess(cachedUserInfo);
            }
            AppLogger.error("Alex_Cached ", ApiEndpoints.USER_INFO_ENDPOINT);
            return;
        }

        try {
            // getPackageInfo can throw NameNotFoundException. The catch below then reports it, and
            // the callback receives neither onSuccess nor onError.
            final String appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

            // A missing push token is sent as an empty string rather than null.
            final String pushToken = FirebaseInstanceId.getInstance().getToken() != null ? FirebaseInstanceId.getInstance().getToken() : "";

            ApiRequester.getInstance(this).requestSession(
                    ApiEndpoints.USER_INFO_ENDPOINT,
                    new HashMap<String, Object>() {{
                        put("Msisdn", AppSession.getInstance().getMsisdn());
                        put("DeviceType", 1);
                        put("AppVersion", appVersion);
                        put("DeviceId", AppHelper.getAndroidId(BaseActivity.this));
                        put("PushToken", pushToken);
                    }},
                    new ApiRequester.ApiCallback() {
                        @Override
                        public void onError(int errorCode, String message) {
                            if (callback != null) {
                                callback.onError(errorCode, message);
                            }
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // The response is cached only when a callback was supplied, so a call
                            // with a null callback never refreshes the cache.
                            if (callback != null) {
                                cachedUserInfo = result;
                                lastUserInfoFetchTime = new Date().getTime();
                                callback.onSuccess(result);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Does nothing when no view has focus, because the hide call needs that view's window token.
     */
    void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    /**
     * Clearing progressPending first stops a show that is still queued from opening the dialog
     * after loading has ended.
     */
    protected void hideProgress() {
        progressPending = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (progressDialog != null) {
            progressDialog.hide();
            // If the activity is finishing or destroyed, the dialog is only hidden and the
            // reference is kept, so dismiss is never called on a window that is going away.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            try {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                // Nulling the reference lets the next showProgress build a fresh dialog.
                progressDialog = null;
            } catch (Exception e) {
                CrashHandler.reportException(e); // ignore, reported
            }
        }
    }

    /**
     * Ends the loading state a screen starts with (the splash's start-up request), the same way
     * hideProgress ends a request's.
     */
    protected void hideInitialProgress() {
        hideProgress();
    }

    /**
     * The response is expected to be a JSONObject. Gson maps it to ApplicationParametersInfo,
     * which is then stored on the session. On error nothing is stored.
     */
    public void fetchAppParameters() {
        ApiRequester.getInstance(this).requestAuthenticated(ApiEndpoints.APP_PARAMETERS_ENDPOINT, new HashMap<String, Object>() {{
            put("DeviceType", 1);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject json = (JSONObject) response;
                Gson gson = new Gson();
                ApplicationParametersInfo parameters = gson.fromJson(json.toString(), new TypeToken<ApplicationParametersInfo>() {}.getType());
                AppSession.getInstance().setAppParameters(parameters);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * Works like fetchUserInfo, but uses its own timestamp and cache field so the two responses
     * expire independently.
     */
    public void fetchDeviceInfo(final ApiRequester.ApiCallback callback) {
        // Serve the cached response while it is still fresh
        if (new Date().getTime() < (lastConfigFetchTime + cacheDurationMs) && cachedDeviceInfo != null) {
            if (callback != null) {
                callback.onSuccess(cachedDeviceInfo);
            }
            AppLogger.error("Alex_Cached ", ApiEndpoints.DEVICE_INFO_ENDPOINT);
            return;
        }

        ApiRequester.getInstance(BaseActivity.this).requestAuthenticated(
                ApiEndpoints.DEVICE_INFO_ENDPOINT,
                new HashMap<String, Object>() {{
                    put("Msisdn", AppSession.getInstance().getMsisdn());
                    put("DeviceId", AppHelper.getAndroidId(BaseActivity.this));
                    put("PlatformType", 1);
                    put("DeviceTypeId", 1);
                    try {
                        // If the package lookup fails, the Version key is left out and the request
                        // is still sent without it.
                        put("Version", BaseActivity.this.getPackageManager().getPackageInfo(BaseActivity.this.getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        CrashHandler.reportException(e);
                    }
                }},
                new ApiRequester.ApiCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }

                    @Override
                    public void onSuccess(Object info) {
                        // As in fetchUserInfo, the cache is updated only when a callback is
                        // present.
                        if (callback != null) {
                            cachedDeviceInfo = info;
                            lastConfigFetchTime = new Date().getTime();
                            callback.onSuccess(info);
                        }
                    }
                }
        );
    }


}
