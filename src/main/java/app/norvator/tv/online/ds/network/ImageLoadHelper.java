/*
 * A reusable builder that configures a CookieNetworkImageView and starts a Volley image request.
 * Callers chain image, url and any optional setters, then call load. load pushes the settings onto
 * the view, picks the cached or uncached ImageLoader and starts the request. It then resets every
 * field with clear, so the next chain starts from defaults.
 */
package app.norvator.tv.online.ds.network;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.norvator.tv.online.ds.network.server.volley.VolleyRequestQueue;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import com.android.volley.toolbox.ImageLoader;

public class ImageLoadHelper {
    protected CookieNetworkImageView mImageView;
    protected String mUrl;
    protected Animation mAnimation;
    protected int mDefaultImageResId;
    protected int mErrorImageResId;
    protected float mAlpha;
    protected boolean mCache;
    protected View.OnClickListener mClickListener;
    protected CookieNetworkImageView.BitmapLoadedListener mBitmapLoadedListener;

    public ImageLoadHelper() {
        clear();
    }

    /**
     * Must be set before load, which uses the view without a null check.
     */
    public ImageLoadHelper image(CookieNetworkImageView image) {
        mImageView = image;
        return this;
    }

    public ImageLoadHelper url(String url) {
        mUrl = url;
        // Null is kept as is; otherwise a URL such as a b.png becomes a%20b.png.
        if (mUrl != null) {
            //XXX hack -> replace all spaces in URL with %20
            mUrl = mUrl.replaceAll(" ", "%20");
        }
        return this;
    }

    public ImageLoadHelper animation(Animation animation) {
        mAnimation = animation;
        return this;
    }

    public ImageLoadHelper errorResId(int resId) {
        mErrorImageResId = resId;
        return this;
    }

    public ImageLoadHelper defaultResId(int resId) {
        mDefaultImageResId = resId;
        return this;
    }

    public ImageLoadHelper alpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    public ImageLoadHelper cache(boolean isCache) {
        mCache = isCache;
        return this;
    }

    public ImageLoadHelper clicked(View.OnClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public ImageLoadHelper onBitmapLoadedListener(CookieNetworkImageView.BitmapLoadedListener listener) {
        mBitmapLoadedListener = listener;
        return this;
    }

    public void load(Context ctx) {
        mImageView.setDefaultImageResId(mDefaultImageResId);
        mImageView.setErrorImageResId(mErrorImageResId);
        mImageView.setAlpha(mAlpha);

        final ImageLoader imageLoader;
        // cache(false) selects the uncached loader from the same shared queue.
        if (mCache) {
            imageLoader = VolleyRequestQueue.getInstance(ctx).getImageLoader();
        } else {
            imageLoader = VolleyRequestQueue.getInstance(ctx).getImageLoaderUncached();
        }

        // A null listener leaves any listener already on the view in place rather than clearing
        // it.
        if (mClickListener != null) {
            mImageView.setOnClickListener(mClickListener);
        }

        mImageView.setImageUrl(mUrl, imageLoader, mAnimation, mBitmapLoadedListener);

        // Reset after each load so that no setting carries over to the next image.
        clear();
    }

    protected void clear() {
        mImageView = null;
        mUrl = "";
        // A new AlphaAnimation is created on every reset, so loads never share one animation
        // object.
        mAnimation = getDefaultAnimation();
        mDefaultImageResId = 0;
        mErrorImageResId = 0;
        mAlpha = 1.0f;
        mCache = true;
        mClickListener = null;
        mBitmapLoadedListener = null;
    }

    /**
     * Fades from transparent to opaque over 300 ms and plays once.
     */
    public static Animation getDefaultAnimation() {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300L);
        animation.setRepeatCount(0);
        return animation;
    }
}
