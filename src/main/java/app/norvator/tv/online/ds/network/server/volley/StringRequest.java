/*
 * Shares its simple name with the Volley toolbox StringRequest it extends, so the parent is named
 * in full; the constructor without a body makes a GET and the one with a body makes a POST.
 */
package app.norvator.tv.online.ds.network.server.volley;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * A Volley string request: GET without a body, or POST with a text (JSON) body.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {
    private static final String PROTOCOL_CHARSET = "utf-8";

    private final String mRequestBody;

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        mRequestBody = null;
    }

    /**
     * A null body still gives a POST, just without content.
     */
    public StringRequest(String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mRequestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        // Reported for GETs too, though they carry no body.
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() {
        try {
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
