/*
 * Sends an asynchronous GET through Volley's JsonObjectRequest with a shorter retry policy and
 * delivers the parsed JSONObject to the caller's listeners; the blocking path is not supported.
 */
package app.norvator.tv.online.ds.network.server;

import android.content.Context;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class ServerRequestJsonObject extends ServerRequest<JSONObject> {

    @Override
    protected void executeRequest(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse, @Nullable ServerRequestHelper.ListenerResponseError listenerResponseError, ServerRequestHelper.ListenerResponseSuccess<JSONObject> listenerResponseSuccess) {
        Response.ErrorListener listenerErrorLib = createListenerErrorLib(listenerResponseError);

        Response.Listener<JSONObject> listenerSuccessLib = createListenerSuccessLib(listenerResponseSuccess);

        // A null jsonRequest body makes Volley send a GET, so the method and requestBody arguments
        // have no effect.
        JsonObjectRequest request = new JsonObjectRequest(url, null, listenerSuccessLib, listenerErrorLib);
        // Volley grows the timeout by timeout times multiplier on each retry: first attempt 5000
        // ms, the single retry 10000 ms, so about 15 s before the error listener runs and the
        // relogin logic sees the error.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,//timeout in ms
                1,//max retries
                1.0F));//backoff multiplier

        enqueueRequest(ctx, request, isCachingResponse);
    }

    @Override
    protected JSONObject executeRequestSync(@Nullable Context ctx, ServerRequestHelper.Method method, String url, @Nullable String requestBody, boolean isCachingResponse) throws InterruptedException, ExecutionException, TimeoutException {
        throw new UnsupportedOperationException();
    }

}
