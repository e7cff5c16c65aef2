/*
 * Fluent builder that loads an image URL into an ImageView through the generated GlideApp API,
 * with full disk caching and an optional placeholder resource. Callers chain forContext, setUrl
 * and setPlaceholder, then call load. load refuses to start unless the context is an Activity that
 * is neither finishing nor destroyed.
 */
package tr.ixvoza.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import tr.ixvoza.app.VodafoneTVApplication;

public class ImageLoader {
    public String url;
    public int placeholder = 0;
    public Context context;

    public static ImageLoader forContext(Context context) {
        ImageLoader i = new ImageLoader();
        i.context = context;
        return i;
    }

    public void load(ImageView target) {
        // Returns without loading when the url or the context is null.
        if(url == null || context == null || url == null) {
            AppLogger.verbose("AcmeImageLoader", "Something Null");
            return;
        }

        try {
            // A context that is not an Activity throws ClassCastException here. The exception is
            // reported and the load stops.
            Activity a = (Activity) context;

            if(a.isFinishing() || a.isDestroyed()) {
                AppLogger.verbose("AcmeImageLoader", "Activity in Not Ready");
                return;
            }
        } catch (Exception e) {
            CrashHandler.reportException(e);
            return;
        }

        GlideRequests request = null;
        try {
            // If binding Glide to this context throws, the application context is used instead, so
            // the request is no longer tied to the Activity's lifecycle.
            request = GlideApp.with(context);
        } catch (Exception e) {
            request = GlideApp.with(VodafoneTVApplication.getAppContext());
            CrashHandler.reportException(e);
        }

        GlideRequestBuilder<Drawable> r = request.load(url);
        r.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        // A value of 0, the default, or any negative value means no placeholder is set.
        if(placeholder > 0) {
            r.placeholder(placeholder);
        }

        AppLogger.verbose("AcmeImageLoader", "Loading " + url + " P: " + placeholder + " Into " + target.toString());

        // Starts the request. The image arrives later, not when this returns.
        r.into(target);
    }

    public ImageLoader setUrl(String u) {
        url = u;

        return this;
    }

    public ImageLoader setPlaceholder(int resource) {
        placeholder = resource;

        return this;
    }
}
