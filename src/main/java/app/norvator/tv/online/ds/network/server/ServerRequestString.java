/*
 * Sends string-bodied GET or POST requests through the app's StringRequest, either with the
 * caller's listeners or blocking on a RequestFuture for up to TIMEOUT seconds; createStringRequest
 * is shared by both paths so they build the same request.
 */
package app.norvator.tv.online.ds.network.server;

import android.content.Context;
import androidx.annotation.Nullable;

import app.norvator.tv.online.ds.network.server.volley.StringRequest;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ServerRequestString extends ServerRequest<String> {

    @Override
    protected void executeRequest(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError, ServerRequestHelper.ListenerResponseSuccess<String> listenerResponseSuccess) {
        Response.ErrorListener listenerErrorLib = createListenerErrorLib(listenerResponseError);

        Response.Listener<String> listenerSuccessLib = createListenerSuccessLib(listenerResponseSuccess);

        StringRequest request = createStringRequest(method, url, requestBody, listenerErrorLib, listenerSuccessLib);
        enqueueRequest(ctx, request, isCachingResponse);
    }

    @Override
    protected String executeRequestSync(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse) throws InterruptedException, ExecutionException, TimeoutException {
        // The future serves as both success and error listener: get returns the body, throws
        // ExecutionException wrapping the VolleyError on failure, or TimeoutException after 15 s,
        // and ServerRequest.sendRequestSync turns these into the app's exceptions.
        RequestFuture<String> volleyFuture = RequestFuture.newFuture();
        Response.ErrorListener listenerErrorLib = volleyFuture;
        Response.Listener<String> listenerSuccessLib = volleyFuture;

        StringRequest request = createStringRequest(method, url, requestBody, listenerErrorLib, listenerSuccessLib);

        enqueueRequest(ctx, request, isCachingResponse);

        // Blocks the calling thread; if that thread is the one Volley delivers responses on, the
        // future cannot complete before the timeout.
        String response = volleyFuture.get(TIMEOUT, TimeUnit.SECONDS);

        return response;
    }

    protected static StringRequest createStringRequest(ServerRequestHelper.Method method, String url, String requestBody, Response.ErrorListener listenerErrorLib, Response.Listener<String> listenerSuccessLib) {
        StringRequest request;
        // GET uses the url-only constructor and drops requestBody; POST passes the body. Method
        // declares only these two constants, so each one reaches a case.
        switch (method) {
            case GET: {
                request = new StringRequest(url, listenerSuccessLib, listenerErrorLib);
            }
            break;
            case POST: {
                request = new StringRequest(url, requestBody, listenerSuccessLib, listenerErrorLib);
            }
            break;
            default: {
                request = null;
            }
        }

        return request;
    }

}
