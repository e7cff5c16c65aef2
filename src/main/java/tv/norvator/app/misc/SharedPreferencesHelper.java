/*
 * Static accessors for values kept in the private "kSharedPref" preferences file: pairing mode,
 * language, replay window, two server URLs and login. Each setter writes with commit, so the value
 * is on disk when the call returns.
 */
package tv.norvator.app.misc;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class SharedPreferencesHelper {

	public static void setPairMode(Context ctx, int pairMode) {
		ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit().putInt("kPairingMode", pairMode).commit();
	}

	public static int getPairedMode(Context ctx) {
		// Returns 3 when no pairing mode was stored; PermissionManager reads the same key with a
		// default of 1.
		return ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).getInt("kPairingMode", 3);
	}
	
	public static SharedPreferences getSharedPreferences(Context ctx)	{
		return ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
	}
	
	public static void setAppLanguage(Context ctx, String lang) {
		ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit().putString("kLanguage", lang).commit();
	}
	
	public static String getAppLanguage(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
		
		// Falls back to the device locale's language code, such as "en", until a language is
		// stored.
		return pref.getString("kLanguage", Locale.getDefault().getLanguage());
	}
	
	public static void setReplayPastHours(Context ctx, int pastHours) {		
		ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit().putInt("kReplayPastHours", pastHours).commit();
	}
	
	public static int getReplayPastHours(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
		
		// -1 means no replay window has been stored.
		return pref.getInt("kReplayPastHours", -1);
	}
	
	public static void setDiUrl(Context ctx, String dynUrl) {
		ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit().putString("kDiUrl", dynUrl).commit();
	}
	
	public static String getDiUrl(Context ctx) {	
		return ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).getString("kDiUrl", null);
	}

	public static void setBaseUrl(Context ctx, String baseUrl)	{
		// The key is "kbaseUrl" with a lowercase b; getBaseUrl must use the same spelling.
		ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit().putString("kbaseUrl", baseUrl).commit();
	}
	
	public static String getBaseUrl(Context ctx) {
		// A null context yields null here, unlike the other getters.
		if (ctx != null)
			return ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).getString("kbaseUrl", null);
		else
			return null;
	}

	public static String getLogin(Context context) {
		String login = context.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).getString("kLogin", "");
		return login;
	}
	
}
