/*
 * Static entry points for the app's HTTP calls: each method builds a fresh ServerRequest subclass
 * and sends one GET or POST through it, so no relogin state is shared between calls. Methods
 * ending in Sync block and return the body as a String or throw the app's network exceptions; the
 * others return at once and deliver a String, JSONObject or JSONArray to listeners. ResponseError,
 * Method and the two listener interfaces are the types those callers see in place of Volley's own.
 */
package app.norvator.tv.online.ds.network.server;

import android.content.Context;
import androidx.annotation.Nullable;

import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.network.server.volley.VolleyRequestQueue;

import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerRequestHelper {

    /**
     * A null context is ignored. Only the cache of the queue returned by getRequestQueue is
     * cleared.
     */
    public static void clearCache(Context ctx) {
        if (ctx != null) {
            VolleyRequestQueue.getInstance(ctx).getRequestQueue().getCache().clear();
        }
    }

    public static String requestGetForStringSync(Context ctx, String url, boolean isCachingResponse) throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException {
        return requestForStringSync(ctx, Method.GET, url, null, isCachingResponse);
    }

    public static String requestPostForStringSync(Context ctx, String url, String requestBody, boolean isCachingResponse) throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException {
        return requestForStringSync(ctx, Method.POST, url, requestBody, isCachingResponse);
    }

    /**
     * Goes through ServerRequestPostEntity, which builds a DefaultEntityRequest from the url and
     * body, whereas requestPostForStringSync goes through ServerRequestString.
     */
    public static String requestEntityPostForStringSync(Context ctx, String url, String requestBody, boolean isCachingResponse) throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException {
        return new ServerRequestPostEntity().sendRequestSync(ctx, Method.POST, url, requestBody, isCachingResponse);
    }

    protected static String requestForStringSync(Context ctx, Method method, String url, String requestBody, boolean isCachingResponse) throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException {
        return new ServerRequestString().sendRequestSync(ctx, method, url, requestBody, isCachingResponse);
    }

    /**
     * The public helpers take the success listener before the error listener, while sendRequest
     * takes them the other way round; the swap happens here. There is no sync JSON variant, since
     * the JSON subclasses throw UnsupportedOperationException from executeRequestSync.
     */
    public static void requestGetForJsonObject(Context ctx, String url, boolean isCachingResponse, ServerRequestHelper.ListenerResponseSuccess<JSONObject> listenerResponseSuccess, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError) {

        new ServerRequestJsonObject().sendRequest(ctx, Method.GET, url, null, isCachingResponse, listenerResponseError, listenerResponseSuccess);
    }

    public static void requestGetForJsonArray(Context ctx, String url, boolean isCachingResponse, ServerRequestHelper.ListenerResponseSuccess<JSONArray> listenerResponseSuccess, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError) {

        new ServerRequestJsonArray().sendRequest(ctx, Method.GET, url, null, isCachingResponse, listenerResponseError, listenerResponseSuccess);
    }

    public static void requestGetForString(Context ctx, String url, boolean isCachingResponse, ServerRequestHelper.ListenerResponseSuccess<String> listenerResponseSuccess, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError) {
        requestForString(ctx, Method.GET, url, null, isCachingResponse, listenerResponseSuccess, listenerResponseError);
    }

    public static void requestPostForString(Context ctx, String url, String requestBody, boolean isCachingResponse, ServerRequestHelper.ListenerResponseSuccess<String> listenerResponseSuccess, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError) {
        requestForString(ctx, Method.POST, url, requestBody, isCachingResponse, listenerResponseSuccess, listenerResponseError);
    }

    public static void requestEntityPostForString(Context ctx, String url, String requestBody, boolean isCachingResponse, ServerRequestHelper.ListenerResponseSuccess<String> listenerResponseSuccess, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError) {

        new ServerRequestPostEntity().sendRequest(ctx, Method.POST, url, requestBody, isCachingResponse, listenerResponseError, listenerResponseSuccess);
    }

    /**
     * A new instance per call gives each request its own mIsRetry flag, so each can relogin once
     * independently of others.
     */
    protected static void requestForString(Context ctx, Method method, String url, String requestBody, boolean isCachingResponse, ServerRequestHelper.ListenerResponseSuccess<String> listenerResponseSuccess, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError) {
        new ServerRequestString().sendRequest(ctx, method, url, requestBody, isCachingResponse, listenerResponseError, listenerResponseSuccess);
    }




    /**
     * Copies the fields of a Volley error for listeners. When the error has no network response,
     * as with no connection, the status code stays 0 and headers and data stay null, so callers
     * must check before reading them.
     */
    public static class ResponseError {
        protected Exception mException;
        protected int mStatusCode;
        protected Map<String, String> mHeaders;
        protected byte[] mData;

        public ResponseError(VolleyError error) {
            mException = error;

            if (error.networkResponse != null) {
                mStatusCode = error.networkResponse.statusCode;
                mHeaders = error.networkResponse.headers;
                mData = error.networkResponse.data;
            }
        }

        public Exception getException() {
            return mException;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        public byte[] getData() {
            return mData;
        }
    }

    /**
     * Only these two verbs exist; ServerRequestString switches on them to choose the StringRequest
     * constructor.
     */
    public enum Method {
        GET, POST
    }

    public interface ListenerResponseSuccess<T> {
        void onResponse(T response);
    }

    public interface ListenerResponseError {
        void onErrorResponse(ServerRequestHelper.ResponseError responseError);
    }
}
