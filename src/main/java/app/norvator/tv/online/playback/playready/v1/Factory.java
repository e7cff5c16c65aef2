/*
 * Lazily creates one PlayReady factory from the first library and keeps it in a static field.
 * Later calls reuse it and ignore their Context. A null result from creation throws
 * IllegalStateException and leaves the field null.
 */
package app.norvator.tv.online.playback.playready.v1;

import android.content.Context;

import com.microsoft.playready.IPlayReadyFactory;
import com.microsoft.playready.PlayReadySuperFactory;

public class Factory {
    private static IPlayReadyFactory sFactory = null;

    public static IPlayReadyFactory getFactory(Context ctx) {
        if (sFactory == null) {
            sFactory = PlayReadySuperFactory.createFactory(ctx);
            if (sFactory == null) {
                throw new IllegalStateException("PlayReady Factory creation failed unexpectedly");
            }
        }
        return sFactory;
    }
}
