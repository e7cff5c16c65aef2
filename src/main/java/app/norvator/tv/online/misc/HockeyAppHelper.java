package app.norvator.tv.online.misc;

import android.app.Activity;

import net.hockeyapp.android.CrashManager;

public class HockeyAppHelper {

	public static void checkForUpdates(Activity context) {
	}

	/**
	 * Registers HockeyApp crash reporting for this activity on each call.
	 */
	public static void checkForCrashes(Activity context) {
		CrashManager.register(context, "YOUR_HOCKEYAPP_APP_ID");
	}
}
