/*
 * Sets up process-wide services and holds static state that other screens read. onCreate records
 * the start time, registers for process lifecycle events, clears the stored MSISDN on the very
 * first run, configures OneSignal with this object as the notification-open handler, starts Adjust
 * and finally stores the application context that getAppContext, getLanguage and restartApp depend
 * on. Process start and stop flip inForeground, start or stop usage polling and pause the shared
 * VOD player. Playback data comes through createMediaSourceFactory, which puts an on-disk
 * SimpleCache in front of HTTP. Preferred audio and subtitle languages are kept in the
 * "tr.ixvoza.app" preferences file.
 */
package tr.ixvoza.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.File;
import java.net.URI;
import java.util.Date;

import tr.ixvoza.app.activities.SplashActivity;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.UsageMonitor;

public class VodafoneTVApplication extends MultiDexApplication implements OneSignal.NotificationOpenedHandler, LifecycleObserver
{
    /**
     * Assigned at the end of onCreate; getAppContext returns null before then, and getLanguage and
     * restartApp must not be relied on until it is set.
     */
    private static Context appContext;
    /**
     * Resolved once by getStorageDirectory and reused afterwards.
     */
    private File storageDirectory;
    /**
     * Guards restartApp so a second call while a restart is under way launches nothing more.
     */
    public static boolean isRestarting;
    public static boolean inForeground = true;
    public static long lastResumeTime = 0;
    /**
     * Epoch milliseconds of the latest onCreate.
     */
    public static long appStartTime = 0;
    /**
     * Built lazily by getDownloadCache; one instance serves every media source of this
     * application.
     */
    private Cache downloadCache;
    /**
     * Set in onCreate; factories created before that get a null user agent.
     */
    protected String userAgent;
    public static int lastSelectedIndex = -1;

    /**
     * The null sink factory makes the cache read-only for this source: spans already cached are
     * read through FileDataSource, everything else streams from upstream without being stored.
     * FLAG_IGNORE_CACHE_ON_ERROR switches to upstream when a cache read fails instead of failing
     * the load.
     */
    private static CacheDataSourceFactory createCacheDataSourceFactory(
            DefaultDataSourceFactory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(cache, upstreamFactory, new FileDataSource.Factory(), null, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }

    public static Context getAppContext()
    {
        return VodafoneTVApplication.appContext;
    }

    /**
     * This reads the preferences file named by the runtime package name, not the fixed
     * "tr.ixvoza.app" file used elsewhere. It returns "tr" when no language is stored.
     */
    public static String getLanguage()
    {
        SharedPreferences sharedPrefs = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
        return sharedPrefs.getString("language", "tr");
    }

    /**
     * synchronized so two threads arriving first at the same time cannot both open a SimpleCache
     * on the same folder. NoOpCacheEvictor never removes entries, so the folder grows until
     * content is deleted explicitly.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File file = new File(getStorageDirectory(), "downloads");
            downloadCache =
                    new SimpleCache(
                            file,
                            new NoOpCacheEvictor());
        }
        return downloadCache;
    }

    /**
     * Prefers the app-specific external files directory; getExternalFilesDir returns null when
     * shared storage is unavailable, and internal storage is used instead.
     */
    private File getStorageDirectory() {
        if (storageDirectory == null) {
            storageDirectory = getExternalFilesDir(null);
            if (storageDirectory == null) {
                storageDirectory = getFilesDir();
            }
        }
        return storageDirectory;
    }

    public static void restartApp()
    {
        AppLogger.verbose("VFTV-LegacyData", "Restarting App");

        if (appContext != null && !isRestarting) { // Check to make sure we have an App Context, and that we're not already in the process of restarting
            isRestarting = true;

            Intent mStartActivity = new Intent(appContext, SplashActivity.class);
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
            // removes the existing activities so the splash screen starts alone.
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(mStartActivity);
        }
    }

    /**
     * Each call returns a new factory using the user agent built in onCreate.
     */
    public HttpDataSource.Factory createHttpDataSourceFactory(String contentUrl) {

        return new DefaultHttpDataSourceFactory(userAgent);
    }

    public HttpDataSource.Factory createDefaultHttpDataSourceFactory() {

        return new DefaultHttpDataSourceFactory(userAgent);
    }

    /**
     * Layers three factories: HTTP for network URIs, DefaultDataSourceFactory which also handles
     * file, asset and content URIs, and the caching factory over the shared download cache.
     */
    public DataSource.Factory createMediaSourceFactory(String contentUrl) {

        return createCacheDataSourceFactory(
                    new DefaultDataSourceFactory(this, createHttpDataSourceFactory(contentUrl)),
                    getDownloadCache());
    }

    /**
     * Forwards activity resume and pause to Adjust so its session tracking follows whichever
     * activity is in front; the other callbacks do nothing.
     */
    private static final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle b) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }


    @Override
    public void onCreate() {
        super.onCreate();
        appStartTime = new Date().getTime();

        // ON_START and ON_STOP of the whole process are delivered to onMoveToForeground and
        // onMoveToBackground through VodafoneTVApplication_LifecycleAdapter.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Util.getUserAgent joins the given name with the app version name and Android release.
        userAgent = Util.getUserAgent(this, "mediaPlayerSample");

        SharedPreferences sharedPrefs = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
        // A missing flag reads as false, so the first launch after install clears any stored
        // MSISDN and then sets the flag; later launches skip this block.
        boolean firstRun = sharedPrefs.getBoolean("hasFirstRun", false);

        if(!firstRun)
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            editor.remove("tr.ixvoza.appMSISDN");
            editor.putBoolean("hasFirstRun", true);
            editor.commit();
        }

        OneSignal.Builder builder = OneSignal.startInit(this);
        // Notifications arriving while the app is in focus are still shown in the notification
        // shade rather than as an in-app alert.
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        // When the user turns notifications off for the app, the device is unsubscribed from
        // pushes.
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        // This instance is passed as the handler; it implements NotificationOpenedHandler through
        // notificationOpened below.
        builder.setNotificationOpenedHandler(this);
        builder.init();


        // Adjust tracking initialize
        AdjustConfig adjustConfig = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production");
        Adjust.onCreate(adjustConfig);

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());


        // Assigned last, so anything called earlier in onCreate that reads getAppContext sees
        // null.
        VodafoneTVApplication.appContext = getApplicationContext();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {

        // Reached when the last visible activity of the process stops, not for every activity.
        VodafoneTVApplication.inForeground = false;

        UsageMonitor.getInstance(VodafoneTVApplication.getAppContext()).stopMonitoring();

        // player is static and stays null until a player screen sets it; pausing rather than
        // releasing keeps the playback position for the return to foreground.
        if(VodVideoPlayerActivity.player != null) {
            VodVideoPlayerActivity.player.setPlayWhenReady(false);

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {

        VodafoneTVApplication.inForeground = true;

        // Start monitoring stream usage
        UsageMonitor.getInstance(VodafoneTVApplication.getAppContext()).startUsagePolling();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        SharedPreferences sharedPrefs = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // A default of 0 means no login time is stored, and then no logout time is written.
        long loginTime = sharedPrefs.getLong("tr.ixvoza.appLOGIN_TIME", 0);

        if(loginTime > 0)
        {
            long logintime = new Date().getTime();
            editor.putLong("tr.ixvoza.appLOGOUT_TIME", logintime);
            editor.commit();
        }
    }

    public String getPreferredAudioLanguage()
    {
        // Returns null when no preference has been saved.
        SharedPreferences sharedPrefs = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);

        return sharedPrefs.getString("tr.ixvoza.appPREFERRED_AUDIO_LANGUAGE", null);
    }

    public String getPreferredSubtitleLanguage()
    {
        SharedPreferences sharedPrefs = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);

        return sharedPrefs.getString("tr.ixvoza.appPREFERRED_SUBTITLE_LANGUAGE", null);
    }

    public void setPreferredAudioLanguage(String value)
    {
        SharedPreferences sharedPrefs = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // A null value removes the key, so a later get returns null again.
        editor.putString("tr.ixvoza.appPREFERRED_AUDIO_LANGUAGE", value);
        editor.commit();
    }

    public void setPreferredSubtitleLanguage(String value)
    {
        SharedPreferences sharedPrefs = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString("tr.ixvoza.appPREFERRED_SUBTITLE_LANGUAGE", value);
        editor.commit();
    }


    public boolean isCastSupported() {

        return false;
    }

    /**
     * Only the renderers built into ExoPlayer are used; no decoder extension is bundled.
     */
    public boolean useExtensionRenderers() {

        return false;
    }


    /**
     * Ignored while a user is logged in. Otherwise a launch URL whose scheme is "vftv" is stored
     * on AppSession as a pending URI, and other schemes are dropped. URI.create throws on a
     * malformed string, and a URL with no scheme makes getScheme return null; either exception is
     * passed to CrashHandler and nothing is stored.
     */
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        AppSession cos = AppSession.getInstance();

        if(cos.loggedIn)
        {
            // Nothing to do while logged in
            return;
        }

        final OSNotificationAction.ActionType aos = result.action.type;

        String url = result.notification.payload.launchURL;

        if (url != null) {

            try {
                URI uri = URI.create(url);
                String scheme = uri.getScheme();

                if (scheme.equals("vftv")) {

                    AppSession.getInstance().setPendingUri(uri);
                }
            } catch (Exception compo)
            {
                CrashHandler.reportException(compo);
            }
        }
    }

}
