package app.norvator.tv.online.misc;

import android.app.Activity;

import net.hockeyapp.android.CrashManager;

public class HockeyAppHelper {

	public static void checkForUpdates(Activity context) {
	}

	/**
	 * HockeyApp's id of this app. This build has none: HockeyApp refuses the placeholder (it
	 * throws IllegalArgumentException), so crash reporting is registered only with a real id.
	 */
	private static final String APP_ID = "YOUR_HOCKEYAPP_APP_ID";

	/**
	 * Registers HockeyApp crash reporting for this activity on each call.
	 */
	public static void checkForCrashes(Activity context) {
		if (!APP_ID.startsWith("YOUR_")) {
			CrashManager.register(context, APP_ID);
		}
	}
}
