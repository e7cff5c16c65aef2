/*
 * Caches typefaces loaded from asset font files by path, so each font file is read from assets
 * only once.
 */
package tr.ixvoza.app.c;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {

    private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static Typeface loadTypeface(String fontAsset, Context context) {
        Typeface typeface = typefaceCache.get(fontAsset);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontAsset);
            } catch (Exception e) {
                // A failed load returns null and is not cached, so the next call tries again.
                return null;
            }

            typefaceCache.put(fontAsset, typeface);
        }

        return typeface;
    }
}
