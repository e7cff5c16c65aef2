package app.norvator.tv.online.playback.playready;

import android.os.Build;

/**
 * Chooses between the old and the new PlayReady library.
 */
public class MixedLibraryPlayReady {

    /**
     * The old library is used on API levels 14 to 18, the new one everywhere else.
     * @return True if a new library is used
     */
    public static boolean isItNewVersion() {
        // Starts as true, so levels below 14 and above 18 both select the new library; only 14 to
        // 18 select the old one.
        boolean versionNew = true;
        switch (Build.VERSION.SDK_INT) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                versionNew = false;
                break;
        }
        return versionNew;
    }
}
