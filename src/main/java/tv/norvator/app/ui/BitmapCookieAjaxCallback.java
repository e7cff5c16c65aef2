package tv.norvator.app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import tv.norvator.app.networking.WebServiceRequest;

/**
 * Bitmap loader callback that sends the session cookie with each image request and shows a
 * fallback drawable when loading fails.
 */
public class BitmapCookieAjaxCallback extends BitmapAjaxCallback {

    private int mFallbackId;

    /**
     * Instantiates a new bitmap ajax callback with a fallback drawable for failed
     * bitmap loading.
     * 
     * @param fallbackId
     *            the id of the drawable displayed on error
     * 
     */
    public BitmapCookieAjaxCallback(int fallbackId) {
        this.mFallbackId = fallbackId;
        
        // 1000*60*60 = 3,600,000 ms, so a cached image older than one hour is fetched again.
        cookie(WebServiceRequest.getCookieName(), WebServiceRequest.buildCookieString())
                .expire(1000*60*60) // 1 hour cache
                .targetWidth(120)
                .memCache(true).fileCache(true)
                .fallback(fallbackId);
    }
    
    @Override
    public String getUrl() {
        // Only spaces are escaped; every other character in the URL passes through unchanged.
        String prepared = super.getUrl().replace(" ", "%20"); // encode spaces in the url
        return prepared;
    }

    @Override
    protected void callback(String url, ImageView iv, Bitmap bm,
            AjaxStatus status) {
        // A null bitmap means the load failed. This override draws the result itself, so the
        // fallback drawable has to be set here.
        if (bm != null) {
            iv.setImageBitmap(bm);
        } else {
            iv.setImageResource(mFallbackId);
        }
    }
}
