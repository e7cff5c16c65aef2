package app.norvator.tv.online.ds.network.server;

import android.content.Context;
import androidx.annotation.Nullable;

import app.norvator.tv.online.ds.network.server.volley.DefaultEntityRequest;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends the request as a {@link DefaultEntityRequest} built from the url and the request body.
 */
public class ServerRequestPostEntity extends ServerRequest<String> {

    /**
     * @param method ignored, the request is always built as a DefaultEntityRequest.
     */
    @Override
    protected void executeRequest(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError, ServerRequestHelper.ListenerResponseSuccess<String> listenerResponseSuccess) {
        Response.ErrorListener listenerErrorLib = createListenerErrorLib(listenerResponseError);

        Response.Listener<String> listenerSuccessLib = createListenerSuccessLib(listenerResponseSuccess);

        DefaultEntityRequest request = new DefaultEntityRequest(url, requestBody, listenerSuccessLib, listenerErrorLib);
        enqueueRequest(ctx, request, isCachingResponse);
    }

    /**
     * @param method ignored, the request is always built as a DefaultEntityRequest.
     */
    @Override
    protected String executeRequestSync(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<String> volleyFuture = RequestFuture.newFuture();
        // One future acts as both listeners. get() returns the body on success, or throws an
        // ExecutionException wrapping the VolleyError that ServerRequest inspects for relogin.
        DefaultEntityRequest request = new DefaultEntityRequest(url, requestBody, volleyFuture/*listenerSuccessLib*/, volleyFuture/*listenerErrorLib*/);
        enqueueRequest(ctx, request, isCachingResponse);
        // Waits at most TIMEOUT (15 s). Volley may still finish the request after the
        // TimeoutException.
        String response = volleyFuture.get(TIMEOUT, TimeUnit.SECONDS);

        return response;
    }

}
