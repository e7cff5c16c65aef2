/*
 * POSTs a caller-built string as a form-urlencoded body and hands the reply to the listener as a
 * string.
 */
package app.norvator.tv.online.ds.network.server.volley;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * A Volley POST whose body is sent as given, as a form entity (the content type of an Apache
 * StringEntity post); the answer is read as a string.
 */
public class DefaultEntityRequest extends com.android.volley.toolbox.StringRequest {
    private static final String PROTOCOL_CHARSET = "UTF-8";

    private final String mRequestBody;

    public DefaultEntityRequest(String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mRequestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        // The body is not encoded here, so the caller must pass it already in key=value&... form.
        return "application/x-www-form-urlencoded; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends none; UTF-8 is a charset every Java platform must support, so the
            // catch is not expected to run.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
