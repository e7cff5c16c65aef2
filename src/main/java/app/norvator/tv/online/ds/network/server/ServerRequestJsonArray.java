/*
 * Sends an asynchronous request through Volley's JsonArrayRequest and delivers the parsed
 * JSONArray to the caller's listeners, with the relogin handling inherited from ServerRequest.
 */
package app.norvator.tv.online.ds.network.server;

import android.content.Context;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

public class ServerRequestJsonArray extends ServerRequest<JSONArray> {

    @Override
    protected void executeRequest(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError, ServerRequestHelper.ListenerResponseSuccess<JSONArray> listenerResponseSuccess) {
        Response.ErrorListener listenerErrorLib = createListenerErrorLib(listenerResponseError);

        Response.Listener<JSONArray> listenerSuccessLib = createListenerSuccessLib(listenerResponseSuccess);

        // Only url and listeners are passed, so the method and requestBody arguments are not read;
        // Volley's url-only constructor issues a GET.
        JsonArrayRequest request = new JsonArrayRequest(url, listenerSuccessLib, listenerErrorLib);

        enqueueRequest(ctx, request, isCachingResponse);
    }

    @Override
    protected JSONArray executeRequestSync(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse) throws InterruptedException, ExecutionException, TimeoutException {
        // No blocking path: sendRequestSync on this class ends in UnsupportedOperationException,
        // which is unchecked and not caught by ServerRequest's handlers.
        throw new UnsupportedOperationException();
    }

}
