/*
 * Lazily creates one factory from the playready2 library and caches it statically, so only the
 * first Context passed is used. If creation returns null, IllegalStateException is thrown and the
 * next call tries again.
 */
package app.norvator.tv.online.playback.playready.v2;

import android.content.Context;

import com.microsoft.playready2.IPlayReadyFactory;
import com.microsoft.playready2.PlayReadySuperFactory;

public class Factory {
    private static IPlayReadyFactory sFactory = null;

    public static IPlayReadyFactory getFactory(Context ctx) {
        if (sFactory == null)
        {
            sFactory = PlayReadySuperFactory.createFactory(ctx);
            if (sFactory == null)
            {
                throw new IllegalStateException("PlayReady2 Factory creation failed unexpectedly");
            }
        }
        return sFactory;
    }
}
