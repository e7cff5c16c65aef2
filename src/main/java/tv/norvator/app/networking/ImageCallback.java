/*
 * Single-method callback; implementers must accept a null bitmap and can match the result to its
 * request by the URL.
 */
package tv.norvator.app.networking;

import android.graphics.Bitmap;

/**
 * Receives an image downloaded by ImageFromWebHandler: the request URL and the decoded bitmap,
 * which is null when the cached file could not be read.
 */
public interface ImageCallback {
    void handleImage(String requestString, Bitmap bitmap);
}
