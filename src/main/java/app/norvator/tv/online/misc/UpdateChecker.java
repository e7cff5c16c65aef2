/*
 * Checks whether a newer release is listed for this app by loading its Google Play page with Jsoup
 * and reading the version text shown there. The result goes into two public static flags:
 * IS_NEW_VERSION_AVAILABLE is set when the listed version is higher than the installed
 * versionName, and FORCE_UPDATE is also set when that listed version is at or above
 * FORCE_UPDATE_VERSION. This class only ever sets the flags to true. The Jsoup request is a
 * blocking network call, so Android requires it to run off the main thread.
 */
package app.norvator.tv.online.misc;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class UpdateChecker {

    private static final String FORCE_UPDATE_VERSION = "2.0";
    public static boolean IS_NEW_VERSION_AVAILABLE = false;
    public static boolean FORCE_UPDATE = false;
    private static final int JSOUP_CONNECTION_TIMEOUT = 10000;

    public static void isNewVersionAvailable (Context context){
        String packageName = context.getPackageName();
        String currentVersionName = getVersionNameFromManifest(context);

        try {
            Element versionElement = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en").timeout(JSOUP_CONNECTION_TIMEOUT).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get().select("div[itemprop=softwareVersion]").first();
            // When the page has no matching element, the flags are left unchanged.
            String playStoreVersion = versionElement != null ? versionElement.ownText() : null;
            if (playStoreVersion != null) {
               // Equal versions do not count as new; only a result of 1 does.
               if (compareTwoVersions(playStoreVersion, currentVersionName) == 1) {
               IS_NEW_VERSION_AVAILABLE = true;
                   // This is an at-or-above check. For example, a listed "2.0" or "2.1" sets
                   // FORCE_UPDATE, while "1.9" does not.
                   if (compareTwoVersions(playStoreVersion, FORCE_UPDATE_VERSION) == 0 || compareTwoVersions(playStoreVersion, FORCE_UPDATE_VERSION) == 1) {
                       FORCE_UPDATE = true;
                    }
                  }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1, 0 or 1. Equal leading parts are skipped, then the first differing parts are
     * compared as numbers. For example, "1.2.10" against "1.2.9" stops at index 2 and gives 1,
     * because 10 is greater than 9.
     */
    private static final int compareTwoVersions(String versionFromPlayStore, String currentVersion){
        String[] valuesFromPlayStore = versionFromPlayStore.split("\\.");
        String[] valesFromCurrentVersion = currentVersion.split("\\.");

        int i = 0;
        try {
            //set index to first position that is different
            while (i < valuesFromPlayStore.length && i < valesFromCurrentVersion.length && valuesFromPlayStore[i].equals(valesFromCurrentVersion[i])) {
                i++;
            }

//compare first non-equal ordinal number
            if (i < valuesFromPlayStore.length && i < valesFromCurrentVersion.length) {
                int diff = Integer.valueOf(valuesFromPlayStore[i]).compareTo(Integer.valueOf(valesFromCurrentVersion[i]));
                return Integer.signum(diff);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
//the strings are equal or one string is a substring of the other
//e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
        return  Integer.signum(valuesFromPlayStore.length - valesFromCurrentVersion.length);
    }

    /**
     * Returns the installed versionName, or null when the package lookup fails.
     */
    private final static String getVersionNameFromManifest(Context context){
        String currentVersionCode = null;
        try {
            currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }
}
