/*
 * Builds request URLs and POST bodies for server methods. The order of calls matters: method or
 * methodHttps creates the Uri.Builder and a fresh POST map, then addParameter and addPOSTParameter
 * fill them, then build appends the default device parameters and resets every field. The base URL
 * is either given to the constructor or read from BaseUrlHelper each time. Because build also
 * clears mBaseUrl, later builds on the same instance use the stored base URL.
 */
package app.norvator.tv.online.ds.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.norvator.tv.online.ds.misc.RequestsHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 *  Class for creating correct URL requests to server.
 *
 */
public class UrlRequestBuilder {
    /** Android context used for getting the base URL and the device id */
    protected final Context mCtx;
    /**
     * Base URL
     */
    protected String mBaseUrl;
    /**
     * Method
     */
    protected String mMethod;
    /**
     * UriBuilder
     */
    protected Uri.Builder mUriBuilder;
    /**
     * Indicates whether default parameters are ("a=vft&u=" + vSerialId) should be added to built URL
     */
    protected boolean mIsAddingDefaultParameter;
    /**
     * Stores all POST parameter names and values
     */
    protected HashMap<String, String> mPostParameters;

    /**
     * Passes a null base URL, so every build uses the stored one.
     */
    public UrlRequestBuilder(Context ctx) {
        this(ctx, null);
    }

    /**
     * Valid Constructor
     * @param ctx   android context, needed for getting the base URL and the device id
     * @param baseUrl base URL to use, or null for the stored one
     */
    public UrlRequestBuilder(Context ctx, String baseUrl) {
        // A null context is only logged; build then returns an empty string.
        if (ctx == null) {
            Log.e("UrlRequestBuilder", "context == null");
        }
        // clear runs before mBaseUrl is assigned, so the base URL given here survives until the
        // first build.
        clear();
        mCtx = ctx;
        mBaseUrl = baseUrl;
    }

    /**
     * Creates base url for request
     */
    protected String createBaseUrl() {
        return mBaseUrl == null ? BaseUrlHelper.getBaseUrl(mCtx) : mBaseUrl;
    }

    /**
     * Adds base URL and method name to created URL
     * @param isHttps Checks if protocol is HTTPS
     * @return uri in string format
     */
    protected String createUrl(boolean isHttps) {
        String url = createBaseUrl() + mMethod;
        if (isHttps) {
            url = url.replace("http://", "https://");
        } else {
            url = url.replace("https://", "http://");
        }
        return url;
    }

    /**
     * Fills mUriBuilder with standard URL content and returns itself
     * to continue building URL
     * @param method methodName to use in URL
     * @return UrlRequestBuilder
     */
    public UrlRequestBuilder method(String method) {
        mMethod = method;
        // Calling method again throws away any query and POST parameters added before.
        mUriBuilder = Uri.parse(createUrl(false)).buildUpon();
        mPostParameters = new HashMap<String, String>();
        return this;
    }

    /**
     * Fills mUriBuilder with standard URL content and returns itself
     * to continue building URL with https
     * @param method methodName to use in URL
     * @return UrlRequestBuilder
     */
    public UrlRequestBuilder methodHttps(String method) {
        mMethod = method;
        mUriBuilder = Uri.parse(createUrl(true)).buildUpon();
        mPostParameters = new HashMap<String, String>();
        return this;
    }

    /**
     * Calls mUriBuilder.appendQueryParameter and returns itself to continue building URL
     * @param key Additional parameter key
     * @param value Additional parameter value
     * @return UrlRequestBuilder
     */
    public UrlRequestBuilder addParameter(String key, String value) {
        // method or methodHttps must be called first, because mUriBuilder is null after
        // construction and after build.
        mUriBuilder.appendQueryParameter(key, value);
        return this;
    }

    /**
     * Builds URL according to previous settings and returns its String representation.
     * Resets all variables.
     * @return String representation of URI
     */
    public String build() {
        String url;
        // With a null context the fields are not cleared, so earlier settings stay in place.
        if (mCtx == null) {
            url = "";
        } else {
            // The default parameters come after any parameters the caller added.
            addDefaultParameters(mCtx);
            url = mUriBuilder.build().toString();
            if (mMethod == null) {
                Log.w(UrlRequestBuilder.class.getSimpleName(), "Method name isn't set. Url = " + url);
            }
            // The reset also drops a base URL given to the constructor and turns default
            // parameters back on.
            clear();
        }
        return url;
    }

    /**
     * Sets that default parameters ("a=vft&u=" + vSerialId) should be added to built URL
     */
    public void defaultParameter(boolean isAddingDefaultParameter) {
        // Affects only the next build, because build resets it to true.
        mIsAddingDefaultParameter = isAddingDefaultParameter;
    }

    /**
     * Appends the default parameters ("a=vft&u=" + device id) if enabled
     * @param context
     */
    protected void addDefaultParameters(Context context) {
        if (mIsAddingDefaultParameter) {
            mUriBuilder.appendQueryParameter("a", "vft");
            mUriBuilder.appendQueryParameter("u", RequestsHelper.getDeviceId(context));
        }
    }

    /**
     * Erases all previous settings
     */
    protected void clear() {
        mMethod = null;
        mUriBuilder = null;
        // Default parameters are on unless turned off before each build.
        mIsAddingDefaultParameter = true;
        mPostParameters = null;
        mBaseUrl = null;
    }


    /* BELOW STUFF FOR POST METHOD */

    public UrlRequestBuilder addPOSTParameter(String key, String value) {
        // Needs method or methodHttps first, since the map is null otherwise.
        mPostParameters.put(key, value);
        return this;
    }

    /**
     * Call this before build, because build sets the map to null; this method does not clear the
     * map. Keys go in as-is and values are encoded with the single-argument URLEncoder.encode. The
     * order follows HashMap iteration, so it is not fixed. Example: {a="x y", b=null} gives
     * "a=x+y".
     */
    public final String buildPOSTBody() {
        StringBuffer postParams = new StringBuffer();

        boolean isParamAdded = false;
        for (Map.Entry<String, String> mapEntry : mPostParameters.entrySet()) {
            // Skipping null values and joining with the flag means the body never has a leading or
            // doubled "&".
            if (mapEntry.getValue() != null) {
                if (isParamAdded) {
                    postParams.append("&");
                } else {
                    isParamAdded = true;
                }
                postParams.append(mapEntry.getKey());
                postParams.append("=");
                postParams.append(URLEncoder.encode(mapEntry.getValue().toString()));
            }
        }
        return postParams.toString();

    }
}
