/*
 * Resolves drawable resource ids at run time from names, for images chosen by a string.
 */
package app.norvator.tv.online.ds.misc;

import android.content.Context;

/**
 * Looks resources up by name.
 */
public class ResourcesHelper {
	/**
	 * The id of the drawable called name in the app's resources, or 0 when there is none.
	 */
	public static int getIdDrawableByName(Context ctx, String name) {
		// name is the bare resource name, such as "ic_logo" for a drawable file ic_logo.png.
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}
}
