/*
 * Decodes the image file at path into a full-size bitmap with BitmapFactory's default options.
 */
package tr.ixvoza.app.helpers.blur;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads the background that BlurAndLaunchTask wrote. A missing or unreadable file gives null.
 */
public class BitmapLoader {

    public static Bitmap loadFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
