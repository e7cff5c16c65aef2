/*
 * Classifies the device as a phone, tablet or small tablet from a resource qualifier and the
 * smallest screen width.
 */
package app.norvator.tv.online.ds.misc;

import android.content.Context;
import android.content.res.Configuration;

import app.norvator.tv.online.R;

/**
 * Phone or tablet: the layouts, screens and device type sent to the server follow this.
 */
public class UIHelper {
	/** Smallest width (dp) from which a tablet is no longer a small one. */
	private static final int LARGE_TABLET_DP = 720;

	/**
	 * True on screens of at least 600dp smallest width (R.bool.is_tablet, values-sw600dp).
	 */
	public static boolean isTablet(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.is_tablet);
	}

	/**
	 * A tablet whose smallest width is under 720dp (a 7" tablet).
	 */
	public static boolean isSmallTablet(Context ctx) {
		Configuration config = ctx.getResources().getConfiguration();
		// At a smallest width of 600dp this gives true and at 800dp false; when isTablet is false
		// it is false whatever the width.
		return isTablet(ctx) && config.smallestScreenWidthDp < LARGE_TABLET_DP;
	}
}
