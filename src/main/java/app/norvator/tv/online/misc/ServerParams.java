/*
 * Downloads the server's parameters from "parameters.aspx", parses them as JSON and stores
 * selected values in the "kSharedPref" preferences, from which the public check methods read them
 * with their own defaults. getParams creates the singleton if needed and sets the
 * UpdateAppListener that the response callbacks reach through sInstance, so it must run before
 * downloadParameters is called alone. A completed download reports updateApp or noNeedToUpdateApp
 * to that listener; request errors, malformed JSON and a missing or unreadable minimum version all
 * report no update.
 */
package app.norvator.tv.online.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import app.norvator.tv.online.ds.managers.UpdateAppManager;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper.ListenerResponseError;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper.ListenerResponseSuccess;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper.ResponseError;
import app.norvator.tv.online.listeners.UpdateAppListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerParams {

	/**
	 * Keys looked up in the server's JSON response.
	 */
	public static final String TV_EVERYWHERE_MASK = "TvEverywhere.Enable.OfferMask";
	public static final String ANDROID_MINIMUM_APP_VERSION = "Android.MinimumAppVersion";
	public static final String CALL_CENTER_PHONE_NUMBER = "CallCenter.PhoneNumber";
	public static final String WOWZA_REPLAY_WINDOW = "Wowza.ReplayWindow";
	public static final String PROGRAM_PG_CHECK_MODE = "EPG.MinimumAgeCheckStrategy";
	/**
	 * Keys under which the parsed values are stored in preferences.
	 */
	private static final String CALL_CENTER_PREF = "kCallCenter";
	private static String REPLAY_PREF = "kReplayParam";
	private static String TV_EVERYWHERE_PREF = "kTvEverywhereParam";
	private static String PROGRAM_PG_CHECK_MODE_PREF = "kPGProgramMode";
	private UpdateAppListener updateAppListener;
	private static ServerParams sInstance;
	private Context mCtx;

	public static void getParams(final Context ctx, UpdateAppListener _updateAppListener) {
		// The singleton is reused and its listener replaced on each call, so overlapping downloads
		// all report to the latest listener.
		if(sInstance == null) sInstance = new ServerParams();
		sInstance.updateAppListener = _updateAppListener;
		downloadParameters(ctx);
	}

	public static void downloadParameters(final Context ctx) {
		UrlRequestBuilder builder = new UrlRequestBuilder(ctx).method("parameters.aspx");
		final String url = builder.build();
		final ListenerResponseSuccess<String> responseSuccess = new ListenerResponseSuccess<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Malformed JSON throws here, so nothing is stored and no update is reported.
					JSONObject param = new JSONObject(response);
					// These run in order. A JSONException from the replay or call-center check
					// skips every later check, and the update decision falls back to "no update".
					checkForReplayParam(param, ctx);
					checkForCallCenterNumber(param, ctx);
					checkForServerAppVersion(param, ctx);
					checkForTvEverywhereMask(param, ctx);
					checkForPGCheckProgramStrategy(param, ctx);
				} catch (JSONException e) {
					e.printStackTrace();
					sInstance.updateAppListener.noNeedToUpdateApp();
				}
				// The raw response is logged after handling, whether or not parsing succeeded.
				Log.d("parameters", response);
			}
		};
		final ListenerResponseError responseError = new ListenerResponseError() {
			@Override
			public void onErrorResponse(ResponseError error) {
				sInstance.updateAppListener.noNeedToUpdateApp();
			}
		};


		ServerRequestHelper.requestGetForString(ctx, url, false, responseSuccess, responseError);
	}

	private static void checkForPGCheckProgramStrategy(
			JSONObject param, Context ctx) {
		// An absent key stores "none", the same value checkPGCheckStrategy returns when nothing is
		// stored.
		if(param.has(PROGRAM_PG_CHECK_MODE)){
			try {
				savePGCheckStrategy((String)param.get(PROGRAM_PG_CHECK_MODE), ctx);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			savePGCheckStrategy("none", ctx);
		}
	}


	private static void checkForTvEverywhereMask(JSONObject param, Context ctx) {
		if(param.has(ServerParams.TV_EVERYWHERE_MASK)){
			try {
				Long tvEverywhereMask = param.getLong(ServerParams.TV_EVERYWHERE_MASK);
				saveTvEverywhereMask(tvEverywhereMask,ctx);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// An absent key stores 0, whereas checkTvEverywhereMask returns 1 only while nothing
			// has been stored yet.
			saveTvEverywhereMask(0L, ctx);
		}
	}
	private static void savePGCheckStrategy(String mode,Context ctx){
		// Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously before returning.
		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref",0);
		Editor prefEd = pref.edit();
		prefEd.putString(PROGRAM_PG_CHECK_MODE_PREF, mode).commit();
	}
	public static String checkPGCheckStrategy(Context ctx){
		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref",0);
		return pref.getString(PROGRAM_PG_CHECK_MODE_PREF,"none");
	}
	private static void saveTvEverywhereMask(Long tvEverywhereMask,Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref",0);
		Editor prefEd = pref.edit();
		prefEd.putLong(TV_EVERYWHERE_PREF, tvEverywhereMask).commit();
	}
	public static Long checkTvEverywhereMask(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref",0);
		return pref.getLong(TV_EVERYWHERE_PREF,1L);
	} 


	private static void checkForServerAppVersion(JSONObject param, Context ctx) {
		if(param.has(ANDROID_MINIMUM_APP_VERSION)){
			Long serverAppVession;
			try {
				serverAppVession = param.getLong(ANDROID_MINIMUM_APP_VERSION);
				// The returned instance is unused; it is only obtained before the static
				// shouldUpdate call.
				UpdateAppManager.getInstance(ctx);
				if(UpdateAppManager.shouldUpdate(serverAppVession)){
					sInstance.updateAppListener.updateApp();
				} else {
					sInstance.updateAppListener.noNeedToUpdateApp();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sInstance.updateAppListener.noNeedToUpdateApp();
			}
		} else {
			sInstance.updateAppListener.noNeedToUpdateApp();
		}
	}

	/**
	 * An absent number stores null, which checkCallCenterParameter then returns; a JSONException
	 * goes to the caller and skips the later checks.
	 */
	private static void checkForCallCenterNumber(JSONObject param, Context ctx) throws JSONException {
		if(param.has(CALL_CENTER_PHONE_NUMBER)){
			saveCallCenterPhoneNumber(param.getString(CALL_CENTER_PHONE_NUMBER),ctx);
		}else{
			saveCallCenterPhoneNumber(null, ctx);
		}
	}

	private static void checkForReplayParam(JSONObject param, Context ctx) throws JSONException {
		if(param.has(WOWZA_REPLAY_WINDOW)){
			// Converts seconds to whole days rounding down: 172800 gives 2, 100000 gives 1, and
			// anything under 86400 gives 0.
			int replaySec = param.getInt(WOWZA_REPLAY_WINDOW);
			int secInDay = 24*60*60;
			saveParametrReplay(replaySec/secInDay, ctx);
		}else{
			saveParametrReplay(0, ctx);
		}
	}

	public static String checkCallCenterParameter(Context ctx){
		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref",0);
		return pref.getString(CALL_CENTER_PREF, null);
	}

	private static void saveCallCenterPhoneNumber(String string, Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref",0);
		Editor editor = pref.edit();
		editor.putString(CALL_CENTER_PREF, string).commit();
	}

	/**
	 * Stored under REPLAY_PREF.
	 */
	private static void saveParametrReplay(int days,Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref",0);
		Editor prefEd = pref.edit();
		prefEd.putInt(REPLAY_PREF, days).commit();
	}
}
