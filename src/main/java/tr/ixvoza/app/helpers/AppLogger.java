/*
 * Static wrappers that write a message under a tag to the Android log, at verbose or error level.
 */
package tr.ixvoza.app.helpers;

import android.util.Log;

public class AppLogger {
    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
