/*
 * Produces the identifiers and locale strings sent with requests. getDeviceId either builds an
 * "m"-prefixed id from the device's MAC address, falling back from the Wi-Fi service to the wlan0
 * and eth0 sysfs files and finally a fixed value, or returns a random id that is generated once,
 * saved in shared preferences and then held in a static field. getDevType maps the device kind to
 * a PlaybackDevices number as text, and getOwnersAq filters owners by flag bits.
 */
package app.norvator.tv.online.ds.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.norvator.tv.online.ds.models.Owner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class RequestsHelper {

    /**
     * Process-wide cache filled by getCustomAndroidId; while it is set, preferences are not read
     * again.
     */
    private static String mCustomAndroidId = null;

    /**
     * Resulting values: IPAD 1, PC 3, STB 4, ANDROID_TABLET 5, ANDROID_PHONE 6, MIRROR 7.
     */
    public static class PlaybackDevices {
        public static final int IPAD = 1;
        public static final int PC = 3;
        public static final int STB = 3 + IPAD;
        public static final int ANDROID_TABLET = 4 + IPAD;
        public static final int ANDROID_PHONE = 5 + IPAD;
        public static final int MIRROR = 6 + IPAD;
    }

    public static String getDevType(Context ctx, boolean isMirror) {
        // Mirror wins over the tablet check, so the result is "7", "5" or "6".
        return String.valueOf(isMirror ? PlaybackDevices.MIRROR : (UIHelper.isTablet(ctx) ? PlaybackDevices.ANDROID_TABLET : PlaybackDevices.ANDROID_PHONE));
    }

    public static String getDeviceId(Context ctx, boolean forPlayback) {
        String ret = "";
        if (forPlayback) {
            WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wm.getConnectionInfo();
            String mac = wInfo.getMacAddress();
            String strLog;

            // A wlan0 read is tried only when the Wi-Fi service's address fails isBadMacAddress;
            // an IOException is printed and leaves mac unchanged.
            if (isBadMacAddress(mac)) {
                strLog = "unexpected wifi address " + mac;
                Log.e("logon", strLog);

                try {
                    mac = loadFileAsString("/sys/class/net/wlan0/address");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // eth0 is tried only if mac is still bad; if it fails too, "0" is used and the check
            // below replaces it.
            if (isBadMacAddress(mac)) {
                strLog = "No wifi on device!";
                Log.e("logon", strLog);

                try {
                    mac = loadFileAsString("/sys/class/net/eth0/address");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (isBadMacAddress(mac)) {
                    strLog = "No ethernet on device!";
                    Log.e("logon", strLog);

                    mac = "0";
                }
            }

            strLog = "Getting wifi-based device ID: " + mac;
            Log.d("logon", strLog);
            // Strips colons, lowercases with Locale.US so hex letters convert the same under any
            // default locale, and trims the newline a sysfs read ends with; "AA:BB:CC:DD:EE:FF"
            // becomes "aabbccddeeff".
            mac = mac.replaceAll(":", "").toLowerCase(Locale.US).trim();

            boolean fError = false;
            // The id must be exactly 12 hex digits; "0" fails on length and becomes
            // "020000000000", giving "m020000000000".
            if (mac.length() != 12) {
                fError = true;
            } else {
                for (int i = 0; i < mac.length(); i++) {
                    char c = mac.charAt(i);
                    if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'f')) {
                        fError = true;
                    }
                }
            }
            if (fError) {
                strLog = "Second check failed on device ID \"" + mac + "\"; using 020000000000";
                Log.e("logon", strLog);
                mac = "020000000000";
            }

            ret = "m" + mac;
        } else {
            ret = getCustomAndroidId(ctx);
        }
        return ret;
    }

    public static String getDeviceId(Context ctx) {
        return getDeviceId(ctx, false);
    }

    /**
     * Rejects null, anything shorter than 12 characters, and the exact string 02:00:00:00:00:00.
     */
    private static boolean isBadMacAddress(String mac) {
        return mac == null || mac.length() < 12
                || "02:00:00:00:00:00".equals(mac);
    }

    /**
     * Reads the whole file in 1024-char chunks; the reader is closed in finally, and any
     * IOException reaches the caller.
     */
    private static String loadFileAsString(String filePath) throws java.io.IOException {
        StringBuilder fileData = new StringBuilder(1024);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
        } finally {
            if (reader != null)
                reader.close();
        }

        return fileData.toString();
    }

    /**
     * Returns an android id generated by the application for all android devices
     */
    public static String getCustomAndroidId(Context context) {
        // Order is memory cache, then the stored preference, then a new id, so the same id is
        // returned across runs while preferences persist.
        if (mCustomAndroidId != null) {
            return mCustomAndroidId;
        }

        SharedPreferences prefs = context.getSharedPreferences(Constants.kSharedPref, Context.MODE_PRIVATE);
        mCustomAndroidId = prefs.getString(Constants.ANDROID_GENERATED_ID, null);

        if (mCustomAndroidId == null) {
            mCustomAndroidId = createAndroidId();
            // commit writes synchronously, so the id is stored before this method returns.
            prefs.edit().putString(Constants.ANDROID_GENERATED_ID, mCustomAndroidId).commit();
        }
        return mCustomAndroidId;
    }

    /**
     * Creates and returns a random android id of at least 27 chars.
     */
    private static String createAndroidId() {
        String androidId;

        Random r = new Random();
        // A long in base 36 has at most 13 digits, and the minus sign is dropped, so after padding
        // each part is exactly 13 characters and the id is "A" plus 26, 27 in total.
        String part1 = Long.toString(r.nextLong(), 36).replace("-", "");
        String part2 = Long.toString(r.nextLong(), 36).replace("-", "");

        while (part1.length() < 13) {
            part1 = "0" + part1;
        }
        while (part2.length() < 13) {
            part2 = "0" + part2;
        }

        androidId = "A" + part1 + part2;

        return androidId;
    }



    /**
     * Get the language of the default locale
     */
    public static final String getCurrentLocaleAsString() {
        // Returns only the language code of the JVM default locale, with no country part.
        return Locale.getDefault().getLanguage();
    }



    /**
     * Get the language of the context's locale
     *
     * @param context Application context
     */
    public static final String getContextLocale(Context context) {
        // Reads the context's resource configuration, which can differ from Locale.getDefault.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Gets the non-adult owners matching the given flag
     */
    public static List<Owner> getOwnersAq(List<Owner> owners, long flag) {
        // Keeps owners sharing any bit with flag and lacking OWNER_FLAG_ADULT; with flag
        // OWNER_FLAG_VOD, owner flags 0x3 are kept, 0x5 and 0x2 are dropped, and a flag of 0
        // returns an empty list.
        List<Owner> ownersAq = new ArrayList<>();
        for (Owner owner : owners) {
            if ((owner.getFlag() & flag) != 0 && (owner.getFlag() & Constants.OWNER_FLAG_ADULT) == 0) {
                ownersAq.add(owner);
            }
        }
        return ownersAq;
    }
}
