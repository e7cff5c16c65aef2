/*
 * Base for Volley-backed HTTP calls that returns a typed response either through listeners or by
 * blocking, and reacts to a 302 or 403 by logging in again and replaying the same request.
 * sendRequest and sendRequestSync first store the context and every argument in mRequestParams,
 * then hand off to the subclass's executeRequest or executeRequestSync, which build the concrete
 * Volley request and pass it to enqueueRequest. On failure the sync path relogins and replays at
 * once, while the async path relogins on a background task and parks the instance in the shared
 * static requestsToRetry list until retryFailedRequest is called. mIsRetry is never cleared, so
 * later failures of the same instance skip relogin.
 */
package app.norvator.tv.online.ds.network.server;

import android.content.Context;
import android.os.AsyncTask;
import androidx.annotation.Nullable;
import android.util.Log;

import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.network.LogonAfterRedirect;
import app.norvator.tv.online.ds.network.server.volley.VolleyRequestQueue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public abstract class ServerRequest<ResponseType> {
    protected static final boolean IS_LOGGING = true;

    /**
     * Seconds, not milliseconds: the subclasses pass it to RequestFuture.get together with
     * TimeUnit.SECONDS.
     */
    public static final long TIMEOUT = 15;//15 seconds
    public static final int STATUS_CODE_FORBIDDEN = 403;
    public static final int STATUS_CODE_NOT_FOUND = 404;
    /**
     * 302 and 403 are the only codes isStatusCodeToRetry treats as a reason to log in again.
     */
    public static final int STATUS_CODE_FOUND = 302;
    public static final int STATUS_CODE_OK = 200;
    private static final String TAG_ASYNC = ServerRequest.class.getSimpleName() + " ASYNC";
    private static final String TAG_SYNC = ServerRequest.class.getSimpleName() + " SYNC";

    /**
     * Shared by every instance; the relogin AsyncTask adds to it from a background thread while
     * retryFailedRequest may copy and drain it, which the copy-on-write list tolerates without
     * extra locking.
     */
    protected static List<ServerRequest> requestsToRetry = new CopyOnWriteArrayList<>();

    protected Context mCtx;

    private RequestParams mRequestParams;

    /**
     * Volatile because the async error listener and the background relogin task can touch it from
     * different threads. Once set it is never reset, so it records that this instance already used
     * its relogin attempt.
     */
    private volatile boolean mIsRetry;//retry means after relogin

    /**
     * Drains the queue by copying it first and removing exactly the copied instances, so a request
     * added by a relogin task in the meantime stays queued for the next call instead of being
     * lost. Each replayed request keeps mIsRetry set, so if it fails again retryToRelogin returns
     * early and it is not queued a second time.
     */
    public static synchronized void retryFailedRequest() {
        List<ServerRequest> listTmpCopy = new ArrayList(requestsToRetry);
        requestsToRetry.removeAll(listTmpCopy);

        for (ServerRequest sr : listTmpCopy) {
            sr.retry();
        }

        listTmpCopy.clear();
    }

    /**
     * Stored before execution because the error path reads them: logMessage prints mRequestParams,
     * relogin uses mCtx, and a later retry resends from mRequestParams.
     */
    public final void sendRequest(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError, ServerRequestHelper.ListenerResponseSuccess<ResponseType> listenerResponseSuccess) {
        mCtx = ctx;
        mRequestParams = new RequestParams(ctx, method, url, requestBody, isCachingResponse, listenerResponseError, listenerResponseSuccess);
        executeRequest(ctx, method, url, requestBody, isCachingResponse, listenerResponseError, listenerResponseSuccess);
    }

    /**
     * Listeners are stored as null because the result is returned instead; a replay through
     * retryRequestSync never reads them.
     */
    public final ResponseType sendRequestSync(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse) throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException {
        mCtx = ctx;
        mRequestParams = new RequestParams(ctx, method, url, requestBody, isCachingResponse, null, null);

        try {
            return executeRequestSync(ctx, method, url, requestBody, isCachingResponse);
        } catch (InterruptedException e) {
            // An interrupted wait gets no relogin or replay; it surfaces as UnknownCauseException.
            logMessage(TAG_SYNC, e);
            throw new UnknownCauseException(e);
        } catch (ExecutionException e) {
            logMessage(TAG_SYNC, e);

            //TIP: Volley throws ServerError if HTTP Status Code is for example 404 (ServerError is a subclass of VolleyError).
            //So after ExecutionException occured we have to check VolleyError.

            VolleyError error = (VolleyError) e.getCause();

            //relogin if 302, 403
            ResponseType response = retryToReloginSync(error);

            // Example: a 403 with a non-null context triggers relogin and one replay whose result
            // is returned here; a 404, a 403 with a null context, or a failure on an instance
            // whose mIsRetry is already set yields null and ends in ServerUnavailableException
            // below. A missing network response throws NetworkUnavailableException from
            // retryToReloginSync instead.
            if (response != null) {
                return response;//response after relogin is valid
            } else {
                throw new ServerUnavailableException(new ExecutionException("Request failed in relogin process.", e));
            }
        } catch (TimeoutException e) {
            // No answer within TIMEOUT seconds; treated as server unavailable and no relogin is
            // tried.
            logMessage(TAG_SYNC, e);
            throw new ServerUnavailableException(e);
        }
    }

    /**
     * The flag is set before the status check, so even a failure that leads to no relogin (no
     * network response, a non-retry code, a null context) uses up this instance's only attempt.
     */
    protected ResponseType retryToReloginSync(VolleyError error) throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException {
        if (mIsRetry) {//if this is retry then return null and at this point is meaning that is a failure in relogin process.
            return null;
        } else {
            mIsRetry = true;
        }

        final NetworkResponse errorResponse = error.networkResponse;

        if (errorResponse == null) {//error.networkResponse is null if doesn't connect to internet
            throw new NetworkUnavailableException("Volley returns null in error.networkResponse if doesn't connect to internet.", error);
        }

        final int responseCode = errorResponse.statusCode;

        // relogin passes mCtx to LogonAfterRedirect, so a null context skips relogin and returns
        // null.
        if (mCtx != null && isStatusCodeToRetry(responseCode)) {
            // relogin runs on the calling thread, so the replay below is sent only after
            // tryToRelogin returns.
            relogin();

            try {
                // The replay's own exceptions are converted here rather than passed back, so a
                // second 403 surfaces as ServerUnavailableException and never re-enters this
                // method.
                return retryRequestSync(mRequestParams);
            } catch (InterruptedException e1) {
                logMessage(TAG_SYNC, e1);
                throw new UnknownCauseException(e1);
            } catch (ExecutionException e1) {
                logMessage(TAG_SYNC, e1);
                throw new ServerUnavailableException(e1);
            } catch (TimeoutException e1) {
                logMessage(TAG_SYNC, e1);
                throw new ServerUnavailableException(e1);
            }
        } else {
            return null;
        }
    }

    /**
     * Replays with the saved listeners, so the caller's success listener can fire after its error
     * listener already ran for the first failure.
     */
    private final void retryRequest(RequestParams requestParams) {
        executeRequest(requestParams.ctx, requestParams.method, requestParams.url, requestParams.requestBody, requestParams.isCachingResponse, requestParams.listenerResponseError, requestParams.listenerResponseSuccess);
    }

    private final ResponseType retryRequestSync(RequestParams requestParams) throws InterruptedException, ExecutionException, TimeoutException {
        return executeRequestSync(requestParams.ctx, requestParams.method, requestParams.url, requestParams.requestBody, requestParams.isCachingResponse);
    }

    /**
     * The caller's success listener is invoked without a null check, so async callers must supply
     * one; only the error listener is optional.
     */
    protected Response.Listener<ResponseType> createListenerSuccessLib(final ServerRequestHelper.ListenerResponseSuccess<ResponseType> listenerResponseSuccess) {
        Response.Listener<ResponseType> listenerSuccessLib = new Response.Listener<ResponseType>() {
            @Override
            public void onResponse(ResponseType response) {
                listenerResponseSuccess.onResponse(response);
            }
        };

        return listenerSuccessLib;
    }

    protected Response.ErrorListener createListenerErrorLib(@Nullable final ServerRequestHelper.ListenerResponseError listenerResponseError) {
        Response.ErrorListener listenerErrorLib = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The caller is notified before any relogin starts, so it sees the error even when
                // a replay may later deliver a success to the same listeners.
                if (listenerResponseError != null) {
                    ServerRequestHelper.ResponseError responseError = new ServerRequestHelper.ResponseError(error);
                    listenerResponseError.onErrorResponse(responseError);
                }

                logMessage(TAG_ASYNC, error);

                // Only queues the request for replay; nothing is resent until retryFailedRequest
                // runs.
                retryToRelogin(error);
            }
        };

        return listenerErrorLib;
    }

    /**
     * Unlike the sync variant, nothing is thrown for a missing network response; that failure is
     * only reported through the listener and the log.
     */
    protected void retryToRelogin(VolleyError error) {
        if (mIsRetry) {//a second failure means the relogin process failed
            return;
        } else {
            mIsRetry = true;
        }

        final NetworkResponse errorResponse = error.networkResponse;

        if (errorResponse == null) {//error.networkResponse is null if doesn't connect to internet
            return;
        }

        final int responseCode = errorResponse.statusCode;

        // relogin runs inside an AsyncTask so the error callback thread is not blocked; the
        // request enters requestsToRetry only after relogin returns, so a retryFailedRequest call
        // made before then does not replay it.
        if (mCtx != null && isStatusCodeToRetry(responseCode)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    //relogin in background, then queue this request to be retried
                    relogin();
                    requestsToRetry.add(ServerRequest.this);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * isCachingResponse picks the cached or the uncached queue of the VolleyRequestQueue obtained
     * for ctx.
     */
    protected static void enqueueRequest(Context ctx, Request request, boolean isCachingResponse) {
        if (isCachingResponse) {
            VolleyRequestQueue.getInstance(ctx).addToRequestQueue(request);
        } else {
            VolleyRequestQueue.getInstance(ctx).addToUncachedRequestQueue(request);
        }
    }

    /**
     * Called by retryFailedRequest; resends through the subclass's executeRequest with the
     * arguments from the first send.
     */
    protected void retry() {
        retryRequest(mRequestParams);
    }

    protected void relogin() {
        LogonAfterRedirect lm = new LogonAfterRedirect(mCtx);
        lm.tryToRelogin();
    }

    /**
     * Example: 302 or 403 gives true; 404, 500 or 200 give false.
     */
    protected static boolean isStatusCodeToRetry(int responseCode) {
        return responseCode == STATUS_CODE_FOUND || responseCode == STATUS_CODE_FORBIDDEN;
    }

    protected abstract void executeRequest(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError, ServerRequestHelper.ListenerResponseSuccess<ResponseType> listenerResponseSuccess);

    protected abstract ResponseType executeRequestSync(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse) throws InterruptedException, ExecutionException, TimeoutException;

    /**
     * Handles both failure shapes: the async listener passes the VolleyError itself, while the
     * sync path passes a wrapper whose cause is the VolleyError. Status, notModified and every
     * response header are appended only when a network response exists; a null exception message
     * becomes an empty string so no "null" line is printed.
     */
    private void logMessage(String tag, Exception exception) {
        StringBuilder msg = new StringBuilder(2048);

        String exceptionMsg = exception.getMessage();

        if (exceptionMsg == null) {
            exceptionMsg = "";
        } else {
            exceptionMsg += "\n";
        }

        msg.append(exceptionMsg);
        msg.append(mRequestParams.toString() + "\n");

        VolleyError vError = null;

        if (exception instanceof VolleyError) {
            vError = (VolleyError) exception;
        } else if (exception.getCause() instanceof VolleyError) {
            vError = (VolleyError) exception.getCause();
        }

        if (vError != null && vError.networkResponse != null) {
            NetworkResponse networkResponse = vError.networkResponse;

            msg.append("StatusCode: " + networkResponse.statusCode + "\n");
            msg.append("NotModified: " + networkResponse.notModified + "\n");

            msg.append("### START HEADERS ###" + "\n");

            for (String headerName : networkResponse.headers.keySet()) {
                msg.append(headerName + ": " + networkResponse.headers.get(headerName) + "\n");
            }

            msg.append("###  END  HEADERS ###" + "\n");
        }

        Log.w(tag, msg.toString(), exception);
    }

    /**
     * Non-static inner class so the success listener can be typed with ResponseType; holds exactly
     * what executeRequest needs to rebuild the request for a replay.
     */
    protected class RequestParams {
        Context ctx;
        ServerRequestHelper.Method method;
        String url;
        String requestBody;
        boolean isCachingResponse;
        ServerRequestHelper.ListenerResponseError listenerResponseError;
        ServerRequestHelper.ListenerResponseSuccess<ResponseType> listenerResponseSuccess;

        public RequestParams(Context ctx, ServerRequestHelper.Method method, String url, String requestBody, boolean isCachingResponse, ServerRequestHelper.ListenerResponseError listenerResponseError, ServerRequestHelper.ListenerResponseSuccess<ResponseType> listenerResponseSuccess) {
            this.ctx = ctx;
            this.method = method;
            this.url = url;
            this.requestBody = requestBody;
            this.isCachingResponse = isCachingResponse;
            this.listenerResponseError = listenerResponseError;
            this.listenerResponseSuccess = listenerResponseSuccess;
        }

        @Override
        public String toString() {
            // super.toString gives the object's identity hash, so log lines from a request and its
            // replay, which share this object, can be matched.
            String msg = "RequestParams: " + super.toString() + "\n";
            msg += "Context: " + ctx + "\n";
            msg += "Method: " + method.name() + "\n";
            msg += "Url: " + url + "\n";
            msg += "PostBody: " + requestBody + "\n";
            msg += "IsCachingResponse: " + isCachingResponse;

            return msg;
        }
    }

}
