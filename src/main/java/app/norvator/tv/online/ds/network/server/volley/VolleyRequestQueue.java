/*
 * Creates one process-wide pair of Volley queues that share a single network stack, and hands out
 * the queues and their image loaders. The first getInstance call builds everything and installs
 * the cookie manager before any request is sent, so all requests share one cookie jar.
 */
package app.norvator.tv.online.ds.network.server.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The app's two Volley queues: one with a disk cache and one without, each with an image loader.
 * The server session lives in cookies, so a java.net.CookieManager is installed as the default
 * cookie handler; HttpURLConnection (HurlStack) sends and stores the session cookies through it.
 */
public class VolleyRequestQueue {
    private static final String CACHE_DIR = "volley";

    /**
     * Lazily created in getInstance and kept for the life of the process.
     */
    private static VolleyRequestQueue mInstance;

    private RequestQueue mRequestQueue;
    private RequestQueue mUncachedRequestQueue;
    private ImageLoader mImageLoader;
    private ImageLoader mImageLoaderUncached;

    private VolleyRequestQueue(Context ctx) {
        // An existing CookieManager is left in place, so cookies it already holds are kept; a null
        // store means the default in-memory store, so cookies do not outlive the process.
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }

        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(ctx.getCacheDir(), CACHE_DIR)), network);
        // Each queue is started here, so requests added later are dispatched at once.
        mRequestQueue.start();
        mUncachedRequestQueue = new RequestQueue(new NoCache(), network);
        mUncachedRequestQueue.start();

        // Each loader gets its own BitmapCache; LruCache counts entries by default, so each keeps
        // at most 20 bitmaps, not 20 bytes.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
        mImageLoaderUncached = new ImageLoader(mUncachedRequestQueue, new BitmapCache());
    }

    public static synchronized VolleyRequestQueue getInstance(Context ctx) {
        if (mInstance == null) {
            // Only the first context counts, and its application context is kept so no activity is
            // held.
            mInstance = new VolleyRequestQueue(ctx.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public <T> void addToUncachedRequestQueue(Request<T> request) {
        // Also marks the request as not cacheable, matching the NoCache queue it joins.
        request.setShouldCache(false);
        mUncachedRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public ImageLoader getImageLoaderUncached() {
        return mImageLoaderUncached;
    }

    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapCache() {
            super(20);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
