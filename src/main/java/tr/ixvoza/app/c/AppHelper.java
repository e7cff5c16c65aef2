/*
 * Static helpers that reach the backend and the system: an update check against a version list,
 * program-guide loading with a two-hour preference cache for the full guide, device and operator
 * details, restoring a saved login into AppSession, an MD5 hex helper, and reminder alarms.
 * Reminders share a running notification id counter in preferences. scheduleReminder takes three
 * ids per program and registers one alarm broadcast per id. rescheduleReminders cancels every id
 * below the counter through cancelNotifications, resets the counter to 1 and schedules the list
 * again.
 */
package tr.ixvoza.app.c;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.R;
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.NotificationPublisher;
import tr.ixvoza.app.infos.AllEpgInfo;
import tr.ixvoza.app.infos.EpgInfo;
import tr.ixvoza.app.infos.SubscriberInfo;
import tr.ixvoza.app.infos.SubscriberReminderInfo;
import tr.ixvoza.app.infos.SubscriptionInfo;

public class AppHelper {

    /**
     * Receives the outcome of checkForUpdate; onUpdateError is used only for request failures,
     * while JSON or package lookup failures are reported and call none of these methods.
     */
    public interface UpdateCallback {
        void onUpToDate();

        void onOptionalUpdate();

        void onForceUpdate();

        void onUpdateError(String message);
    }

    /**
     * Receives null instead of a list when the request fails or the cached data can't be parsed.
     */
    public interface AllEpgCallback {
        void onAllEpgLoaded(List<AllEpgInfo> allEpgInfo);
    }

    /**
     * Receives null instead of a list when the request fails.
     */
    public interface EpgCallback {
        void onEpgLoaded(List<EpgInfo> epgInfo);
    }

    /**
     * Cancels reminder alarms by rebuilding the same broadcast PendingIntents that
     * scheduleReminder registered, one per id.
     */
    public static void cancelNotifications(Context context, int lastId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationPublisher.class);
        PendingIntent pendingIntent;

        // Ids start at 1 and lastId is the next unused id, so lastId 7 cancels request codes 1 to
        // 6. A rebuilt PendingIntent matches the scheduled one because the component and request
        // code are the same; extras are not compared.
        for (int i = 1; i < lastId; i++) {
            pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Fetches the version list and compares it with the installed version name to pick one of
     * three callback outcomes.
     */
    public static void checkForUpdate(final Context context, final UpdateCallback updateCallback) {
        // A system property can override the base address, and the version file path is appended
        // to it.
        String url = System.getProperty("tr.ixvoza.app.cdn", "https://cdn.app.example/") + "version/version.json";
        ApiRequester.getInstance(context).getJson(url, null, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int statusCode, String message) {
                updateCallback.onUpdateError(message);
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    PackageManager pm = context.getPackageManager();
                    String packageName = context.getPackageName();
                    String currentVersionName = pm.getPackageInfo(packageName, 0).versionName;

                    JSONObject root = (JSONObject) result;
                    JSONArray versions = root.getJSONArray("Versions");
                    JSONObject platformVersion = null;

                    // Only an ANDROID entry whose version equals the installed version name is
                    // taken, and the first match wins.
                    for (int i = 0; i < versions.length(); i++) {
                        JSONObject version = versions.getJSONObject(i);
                        if (version.getString("DeviceType").equals("ANDROID")) {
                            if (version.getString("version").equals(currentVersionName)) {
                                platformVersion = version;
                                break;
                            }
                        }
                    }

                    // A matching entry means the installed version is listed for update, and its
                    // ForceUpdate flag picks forced or optional; no matching entry counts as up to
                    // date.
                    if (platformVersion != null) {
                        if (platformVersion.getBoolean("ForceUpdate")) {
                            updateCallback.onForceUpdate();
                        } else {
                            updateCallback.onOptionalUpdate();
                        }
                    } else {
                        updateCallback.onUpToDate();
                    }
                } catch (JSONException e) {
                    CrashHandler.reportException(e);
                } catch (PackageManager.NameNotFoundException e) {
                    CrashHandler.reportException(e);
                }
            }
        });
    }

    /**
     * Serves the full guide from preferences when it is under two hours old, and otherwise fetches
     * it; either way it is pushed into AppSession before the callback runs.
     */
    public static void loadAllEpg(Context context, final AllEpgCallback allEpgCallback) {
        String url = ApiEndpoints.ALL_EPG;
        final SharedPreferences prefs = context.getSharedPreferences("tr.ixvoza.app", 0);
        // -1 means no response has been cached yet, so the age stays 0 and only the missing data
        // decides.
        long allEpgResponseTime = prefs.getLong("tr.ixvoza.appALL_EPG_RESPONSE_TIME", -1);

        int allEpgResponseTimeHours = 0;
        if (allEpgResponseTime > -1) {
            long diff = new Date().getTime() - allEpgResponseTime;
            // Integer division truncates to whole hours: a response saved 119 minutes ago gives 1
            // and is served from cache, while 120 minutes gives 2 and triggers a new request.
            allEpgResponseTimeHours = (int) (diff / (1000 * 3600));
        }

        String allEpgResponseData = prefs.getString("tr.ixvoza.appALL_EPG_RESPONSE_DATA", null);

        if (allEpgResponseData == null || allEpgResponseTimeHours >= 2) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("DeviceType", 1);

            ApiRequester.getInstance(context).requestAuthenticated(url, params, new ApiRequester.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    JSONArray result = (JSONArray) response;

                    List<AllEpgInfo> allEpgInfoList = new Gson().fromJson(result.toString(), new TypeToken<List<AllEpgInfo>>() {
                    }.getType());
                    AppSession.getInstance().setAllEpg(allEpgInfoList);

                    SharedPreferences.Editor editor = prefs.edit();

                    // The raw JSON and its timestamp are stored together, so a call within the
                    // next two hours skips the network; commit writes synchronously before the
                    // callback.
                    editor.putString("tr.ixvoza.appALL_EPG_RESPONSE_DATA", result.toString());
                    editor.putLong("tr.ixvoza.appALL_EPG_RESPONSE_TIME", new Date().getTime());
                    editor.commit();

                    allEpgCallback.onAllEpgLoaded(allEpgInfoList);
                }

                @Override
                public void onError(int statusCode, String message) {
                    // On failure the older cached copy is not used; the caller gets null.
                    allEpgCallback.onAllEpgLoaded(null);
                }
            });
        } else {
            try {
                // The cached string is parsed back into a JSONArray, and a corrupt value ends in
                // the catch below with a null result.
                JSONArray result = new JSONArray(allEpgResponseData);
                List<AllEpgInfo> allEpgInfoList = new Gson().fromJson(result.toString(), new TypeToken<List<AllEpgInfo>>() {
                }.getType());
                AppSession.getInstance().setAllEpg(allEpgInfoList);
                allEpgCallback.onAllEpgLoaded(allEpgInfoList);
            } catch (JSONException e) {
                CrashHandler.reportException(e);
                allEpgCallback.onAllEpgLoaded(null);
            }
        }
    }

    /**
     * Fetches one channel's guide with no caching, so every call makes a request.
     */
    public static void loadChannelEpg(final Context context, final int channelId, final EpgCallback epgCallback) {
        String url = ApiEndpoints.CHANNEL_EPG;
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("DeviceType", 1);
            put("ChannelId", channelId);
        }};

        ApiRequester.getInstance(context).requestAuthenticated(url, params, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONArray result = (JSONArray) response;
                List<EpgInfo> epgInfoList = new Gson().fromJson(result.toString(), new TypeToken<List<EpgInfo>>() {
                }.getType());
                epgCallback.onEpgLoaded(epgInfoList);
            }

            @Override
            public void onError(int statusCode, String message) {
                epgCallback.onEpgLoaded(null);
            }
        });
    }

    /**
     * Returns null when no context is given.
     */
    public static String getAndroidId(Context context) {
        if (context != null) {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return null;
    }

    /**
     * Uses the application context, so callers need none; the JSON keys are the ones the backend
     * expects for a device description.
     */
    public static JSONObject getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("Brand", Build.BRAND);
            deviceInfo.put("Model", Build.MODEL);

            String bluetoothName = getBluetoothName(VodafoneTVApplication.getAppContext());
            // The system's Bluetooth name is preferred as the device name, and the build user
            // string is the fallback when it is missing.
            if (bluetoothName != null) {
                deviceInfo.put("DeviceName", bluetoothName);
            } else {
                deviceInfo.put("DeviceName", Build.USER);
            }
        } catch (JSONException e) {
            CrashHandler.reportException(e);
        }

        return deviceInfo;
    }

    public static String getBluetoothName(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
    }

    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        // An empty operator name, for example with no network registered, is reported as
        // "Unknown".
        if (carrierName != null && carrierName.length() >= 1) {
            return carrierName;
        } else {
            return "Unknown";
        }
    }

    /**
     * Rebuilds subscriptions, subscriber and MSISDN in AppSession from the login response saved in
     * preferences.
     */
    public static void restoreLoginSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tr.ixvoza.app", 0);

        try {
            // With no saved response the default "" fails to parse, the catch reports it and the
            // session is left unchanged.
            JSONObject result = new JSONObject(prefs.getString("tr.ixvoza.appLOGIN_RESPONSE", ""));

            AppSession appSession = AppSession.getInstance();
            List<SubscriptionInfo> subscriptionInfoList = new Gson().fromJson(result.getString("Subscriptions"), new TypeToken<List<SubscriptionInfo>>() {
            }.getType());
            // Subscriptions are stored before the subscriber is parsed, so a bad Subscriber field
            // leaves subscriptions restored but subscriber and MSISDN not.
            appSession.setSubscriptions(subscriptionInfoList);
            SubscriberInfo subscriberInfo = new Gson().fromJson(result.getString("Subscriber"), new TypeToken<SubscriberInfo>() {
            }.getType());

            appSession.setMsisdn(prefs.getString("tr.ixvoza.appMSISDN", ""));
            appSession.setSubscriber(subscriberInfo);
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Returns the MD5 hash as 32 lowercase hex characters, or "" for null input or when MD5 is
     * unavailable.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            if (in == null) {
                return "";
            }

            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            digest.update(in.getBytes());

            byte[] hash = digest.digest();
            int len = hash.length;
            StringBuilder sb = new StringBuilder(len << 1);
            // Each byte becomes two hex digits, high nibble first, so 0x0F yields "0f" and leading
            // zeros are kept.
            for (byte value : hash) {
                sb.append(Character.forDigit((value & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(value & 0x0f, 16));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            CrashHandler.reportException(e);
        }

        return "";
    }

    /**
     * Schedules up to three alarms for one program: one hour before, fifteen minutes before and at
     * the start time.
     */
    public static void scheduleReminder(Context context, SubscriberReminderInfo subscriberReminderInfo) {
        for (int i = 0; i < 3; i++) {
            SharedPreferences prefs = context.getSharedPreferences("tr.ixvoza.app", 0);
            SharedPreferences.Editor editor = prefs.edit();

            // The id is taken and the counter advanced before the time check, so every call uses
            // three ids even when some passes are skipped.
            int notificationId = prefs.getInt("tr.ixvoza.appNOTIFICATION_ID", 1);
            editor.putInt("tr.ixvoza.appNOTIFICATION_ID", notificationId + 1);
            editor.commit();

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "tr.ixvoza.appNOTIFICATION_ID");

            try {
                Date startDate = DateUtils2.parseDate(subscriberReminderInfo.getStartDate(), "yyyy-MM-dd HH:mm");
                long triggerTime = startDate.getTime();

                StringBuilder message = new StringBuilder(subscriberReminderInfo.getChannelTitle());
                message.append(" - ");
                message.append(subscriberReminderInfo.getProgramTitle());
                message.append(" ");

                // Pass 0 subtracts an hour and pass 1 fifteen minutes, while pass 2 keeps the
                // start time. For a 20:00 start at 19:30, pass 0 (19:00) is skipped and passes 1
                // (19:45) and 2 (20:00) are scheduled.
                if (i == 0) {
                    triggerTime -= 1000 * 3600;
                    message.append("1 saat sonra ");
                } else if (i == 1) {
                    triggerTime -= 1000 * 15 * 60;
                    message.append("15 dakika sonra ");
                }

                message.append("başlıyor.");

                // Times already in the past are not scheduled.
                if (triggerTime >= new Date().getTime()) {
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setDefaults(-1);
                    notificationBuilder.setWhen(triggerTime);
                    notificationBuilder.setShowWhen(true);
                    notificationBuilder.setPriority(0);
                    notificationBuilder.setTicker(subscriberReminderInfo.getChannelTitle());
                    notificationBuilder.setContentTitle(subscriberReminderInfo.getChannelTitle());
                    notificationBuilder.setContentText(message);
                    // This replaces the earlier setDefaults(-1) value, because the last call wins.
                    notificationBuilder.setDefaults(5);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.red));
                        notificationBuilder.setSmallIcon(R.mipmap.icon_app_transparent);
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_app));
                    } else {
                        notificationBuilder.setSmallIcon(R.mipmap.icon_app);
                    }

                    // Opens the channel when the notification is tapped
                    Intent notificationIntent = new Intent(context, VideoPlayerActivity.class);
                    notificationIntent.putExtra("tr.ixvoza.appIS_NOTIFICATION", true);
                    notificationIntent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(subscriberReminderInfo.getChannelInfo()));
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The current time cast to int gives each tap intent its own request code, so
                    // reminders don't overwrite one another's channel extra.
                    PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setContentIntent(notificationPendingIntent);

                    Notification notification = notificationBuilder.build();

                    // SCHEDULE NOTIFICATION
                    Intent intent = new Intent(context, NotificationPublisher.class);
                    intent.putExtra(NotificationPublisher.notificationIdKey, notificationId);
                    intent.putExtra(NotificationPublisher.notificationKey, notification);
                    intent.putExtra(NotificationPublisher.liveChannelIdKey, subscriberReminderInfo.getChannelInfo().channelId);

                    // Using notificationId as the request code is what lets cancelNotifications
                    // find this alarm again, and FLAG_CANCEL_CURRENT replaces any earlier intent
                    // with the same id.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                }
            } catch (Exception e) {
                CrashHandler.reportException(e);
            }
        }
    }

    /**
     * Replaces all scheduled reminders with the given list.
     */
    public static void rescheduleReminders(Context context, List<SubscriberReminderInfo> subscriberReminderInfoList) {
        SharedPreferences prefs = context.getSharedPreferences("tr.ixvoza.app", 0);
        // The counter must be read before it is reset below; otherwise the old alarms could no
        // longer be found and cancelled.
        cancelNotifications(context, prefs.getInt("tr.ixvoza.appNOTIFICATION_ID", 1));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("tr.ixvoza.appNOTIFICATION_ID", 1);
        editor.commit();

        for (SubscriberReminderInfo t : subscriberReminderInfoList) {
            scheduleReminder(context, t);
        }
    }
}
