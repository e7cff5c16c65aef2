/*
 * Process-wide singleton holding the logged-in user's state: subscriber, subscriptions, channels,
 * reminders, session token, MSISDN and app parameters. getInstance creates it on first use with
 * fresh parameters and the MSISDN stored in preferences, and reset drops it so the next call
 * starts over. A deep-link URI set through setPendingUri is turned into request parameters once by
 * consumeRequestParams.
 */
package tr.ixvoza.app.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.infos.AllEpgInfo;
import tr.ixvoza.app.infos.ApplicationParametersInfo;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.SubscriberInfo;
import tr.ixvoza.app.infos.SubscriberReminderInfo;
import tr.ixvoza.app.infos.SubscriptionInfo;

public class AppSession {

    private static AppSession instance;

    private SubscriberInfo subscriber;

    private List<ChannelInfo> channels;

    private List<SubscriptionInfo> subscriptions;

    private List<SubscriberReminderInfo> reminders;

    private String sessionToken;

    public boolean loggedIn;

    public String msisdn;

    public int selectedIndex = -1;

    private ApplicationParametersInfo appParameters;

    private URI pendingUri;

    /**
     * The nested getInstance call below returns the instance just assigned, and the lock is
     * reentrant, so it does not recurse or block.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
            ApplicationParametersInfo applicationParametersInfo = new ApplicationParametersInfo();
            instance.setAppParameters(applicationParametersInfo);

            SharedPreferences prefs = VodafoneTVApplication.getAppContext().getSharedPreferences("tr.ixvoza.app", 0);
            String msisdn = prefs.getString("tr.ixvoza.appMSISDN", null);
            getInstance().setMsisdn(msisdn);
        }

        return instance;
    }

    private AppSession() {
        loggedIn = false;
    }

    /**
     * Maps two- or three-letter codes to numeric ids, for example "en" or "eng" to 1001 and "tr"
     * or "tur" to 1002; anything else, including null, gives -1.
     */
    public static long languageToId(String language) {
        if (language == null) {
            return -1;
        }

        if (language.equals("eng") || language.equals("en")) {
            return 1001;
        } else if (language.equals("tur") || language.equals("tr")) {
            return 1002;
        } else {
            return -1;
        }
    }

    /**
     * True for the large and extra-large screen size classes.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Only the MSISDN comes back on the next getInstance, since it is reloaded from preferences;
     * all other state is lost.
     */
    public static void reset() {
        instance = null;
    }

    public ApplicationParametersInfo getAppParameters() {
        return appParameters;
    }

    public void setAppParameters(ApplicationParametersInfo appParameters) {
        this.appParameters = appParameters;
    }

    /**
     * Never returns null; the empty list is new each time and not stored, so items added to it are
     * not kept.
     */
    public List<ChannelInfo> getChannels() {
        if (channels == null) {
            return new ArrayList<>();
        }

        return channels;
    }

    public void setChannels(List<ChannelInfo> channels) {
        this.channels = channels;
    }

    public void setAllEpg(List<AllEpgInfo> allEpg) {
    }

    /**
     * A null MSISDN asks the application class to restart the app, and the null value is still
     * returned.
     */
    public String getMsisdn() {
        if (instance.msisdn == null) {
            VodafoneTVApplication.restartApp();
        }

        return msisdn;
    }

    /**
     * For a URI with host "1" and path "/55/7", the split gives ["", "55", "7"] and the result is
     * type=1, typeId=55, categoryId=7. Host "2" or "3" stops after typeId, and host "4" yields
     * only type.
     */
    public HashMap<String, String> consumeRequestParams() {
        HashMap<String, String> params = new HashMap<>();

        if (pendingUri != null) {
            String host = pendingUri.getHost();
            if (host != null) {
                params.put("type", host);
            }

            String path = pendingUri.getPath();
            String[] segments = path.split("/");

            // segments[0] is the empty part before the leading slash
            if (segments.length > 1 && !host.equals("4")) {
                params.put("typeId", segments[1]);

                if (!host.equals("3") && !host.equals("2")) {
                    if (segments.length > 2) {
                        params.put("categoryId", segments[2]);
                    }
                }
            }
        }

        // Clearing the URI makes each deep link produce parameters once; later calls return an
        // empty map.
        pendingUri = null;
        return params;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public SubscriberInfo getSubscriber() {
        return subscriber;
    }

    public List<SubscriberReminderInfo> getReminders() {
        return reminders;
    }

    public List<SubscriptionInfo> getSubscriptions() {
        return subscriptions;
    }

    public void setPendingUri(URI uri) {
        pendingUri = uri;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setSubscriber(SubscriberInfo subscriberInfo) {
        subscriber = subscriberInfo;
    }

    public void setReminders(List<SubscriberReminderInfo> reminders) {
        this.reminders = reminders;
    }

    public void setSubscriptions(List<SubscriptionInfo> subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * Returns the language saved in preferences, or "tr" when none is saved or there is no
     * application context.
     */
    public String getLanguage() {
        Context context = VodafoneTVApplication.getAppContext();

        if (context != null) {
            String defaultLanguageCode = "tr";

            Context appContext = VodafoneTVApplication.getAppContext();
            SharedPreferences prefs = appContext.getSharedPreferences("tr.ixvoza.app", 0);
            String languageCodeFromPrefs = prefs.getString("language", "null");

            // The literal string "null" is the default for an unset preference, so it is treated
            // as unset.
            return !languageCodeFromPrefs.equals("null") ? languageCodeFromPrefs : defaultLanguageCode;
        }

        return "tr";
    }
}
