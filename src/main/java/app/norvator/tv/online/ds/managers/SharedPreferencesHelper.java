/*
 * Reads and writes app settings in one private preferences file, kSharedPref: pairing mode, device
 * name, replay window, a dynamic URL, the selected box serial and its response, base URL, an end
 * overlap value and login. Getters that check the context return the same default for a null
 * context as for a missing key, except getABoxResponse. Setters write synchronously with commit,
 * while cleanObsoletePrefs and the GCM flag use apply. The GCM sent flag is stored apart, in its
 * own file named after its key.
 */
package app.norvator.tv.online.ds.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SharedPreferencesHelper
{
    public static void cleanObsoletePrefs(Context ctx)
    {
        // Removes the language key if present; apply writes in the background, so the removal may
        // not be on disk when this returns.
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PREF_LANGUAGE);
        editor.apply();
    }

    private static final String PREFS_SHARED_PREF = "kSharedPref";
    private static final String PREF_LANGUAGE = "kLanguage";

    public static void setPairMode(Context ctx, int mode)
    {
        if (ctx != null)
        {
            ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).edit().putInt("kPairingMode", mode).commit();
        }
    }

    public static int getPairedMode(Context ctx)
    {
        // 3 is the result both when nothing was stored and when the context is null.
        int pMode = 3;
        if (ctx != null)
        {
            pMode = ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).getInt("kPairingMode", 3);
        }
        return pMode;
    }

    public static String getPrettyName(Context ctx)
    {
        // Build.MODEL is the fallback name, and a stored kGoogleAccount value overrides it when
        // present.
        String myModel = Build.MODEL;
        if (myModel == null)
        {
            myModel = "My Android";
        }

        if (ctx != null)
        {
            myModel = ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).getString("kGoogleAccount", myModel);
        }
        return myModel;
    }

    public static SharedPreferences getSharedPreferences(Context ctx)
    {
        // Unlike most accessors here, this does not check for a null context.
        return ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE);
    }

    public static void setReplayPastHours(Context context, int pastHours)
    {
        if (context != null)
        {
            context.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).edit().putInt("kReplayPastHours", pastHours).commit();
        }
    }

    public static int getReplayPastHours(Context context)
    {
        if (context != null)
        {
            // -1 marks an unset value, both for a missing key and for a null context.
            return context.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).getInt("kReplayPastHours", -1);
        }
        return -1;
    }

    public static void setDiUrl(Context ctx, String dynUrl)
    {
        if (ctx != null)
        {
            ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).edit().putString("kDiUrl", dynUrl).commit();
        }
    }

    public static String getDiUrl(Context ctx)
    {
        if (ctx != null)
        {
            return ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).getString("kDiUrl", null);
        }
        return null;
    }

    public static String getSelectedAbox(Context context)
    {
        if ( context == null)
        {
            return null;

        }

        // Null is returned both for a null context and for a serial that was never stored.
        String serial = context.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).getString("kABoxSerial", null);

        if (serial == null)
        {
            return null;

        }
        return serial;
    }

    public static void setSelectedABox(Context context, String serial)
    {
        if (context != null)
        {
            context.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).edit().putString("kABoxSerial", serial).commit();;
        }
    }

    public static String getABoxResponse(Context context)
    {
        if (context == null)
        {
            // A null context gives an empty string, while a missing key gives null, so callers
            // must handle both.
            return "";
        }

        return context.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).getString("kABoxResponse", null);
    }

    public static void setABoxResponse(Context context,String response)
    {
        if (context != null)
        {
            context.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).edit().putString("kABoxResponse", response).commit();;
        }
    }

    private static final String BASE_URL = "baseUrl";
    private static final String ABOX_HOST = "aboxHost";
    private static final String ABOX_NAME = "aboxName";
    public static void setBaseUrlInPrefs(Context ctx, String baseUrl)
    {
        if (ctx != null)
        {
            final SharedPreferences sp = ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();

            editor.putString(BASE_URL, baseUrl);

            editor.commit();
        }
    }

    public static String getBaseUrlFromPrefs(Context ctx)
    {
        if (ctx != null) {
            return ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).getString(BASE_URL, null);
        }
        return  null;
    }

    private static final String NPVR_END_OVERLAP = "NpvrEndOverlap";
    public static void setNpvrEndOverlap(Context ctx, long endOverlap)
    {
        if (ctx != null)
        {
            final SharedPreferences sp = ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();

            editor.putLong(NPVR_END_OVERLAP, endOverlap);

            editor.commit();
        }
    }

    public static long getNpvrEndOverlap(Context ctx)
    {
        if (ctx != null) {
            // -1 is returned when no overlap was stored or the context is null.
            return ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).getLong(NPVR_END_OVERLAP, -1);
        }
        return  -1;
    }

    public static String getUserLogin(Context ctx)
    {
        if (ctx == null) {
            // Demo is the login both for a null context and when kLogin was never saved.
            return  "Demo";
        }
        return  ctx.getSharedPreferences(PREFS_SHARED_PREF, Context.MODE_PRIVATE).getString("kLogin", "Demo");
    }

    private static final String GCM_TOKEN = "gcmToken";
    public static void setGCMTokenSendedInPrefs(Context ctx, boolean isGCMSended)
    {
        // The flag lives in its own gcmToken file rather than kSharedPref, under a key of the same
        // name, and is written asynchronously; the context must not be null.
        final SharedPreferences sp = ctx.getSharedPreferences(GCM_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(GCM_TOKEN, isGCMSended);
        editor.apply();
    }

    public static boolean isGCMTokenSended(Context ctx)
    {
        return ctx.getSharedPreferences(GCM_TOKEN, Context.MODE_PRIVATE).getBoolean(GCM_TOKEN, false);
    }

    private static final String DRM_TOKEN = "drmToken";

}
