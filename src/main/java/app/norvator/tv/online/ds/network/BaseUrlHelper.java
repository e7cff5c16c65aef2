/*
 * Keeps the base URL in a static field that is lazily loaded from shared preferences on first
 * read; setBaseUrl updates both.
 */
package app.norvator.tv.online.ds.network;

import android.content.Context;
import androidx.annotation.NonNull;

import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;

public class BaseUrlHelper {
    private static String baseUrl = null;

    public static String getBaseUrl(@NonNull Context ctx) {
        if (baseUrl == null) {
            baseUrl = SharedPreferencesHelper.getBaseUrlFromPrefs(ctx);
        }

        return baseUrl;
    }

    public static void setBaseUrl(Context ctx, String baseUrl) {
        // A null context skips both the cache update and the preferences update.
        if (ctx != null) {
            BaseUrlHelper.baseUrl = baseUrl;
            SharedPreferencesHelper.setBaseUrlInPrefs(ctx, baseUrl);
        }
    }
}
