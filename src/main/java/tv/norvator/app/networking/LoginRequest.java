/*
 * Login variant of WebServiceRequest that sends its parameters as a URL-encoded form POST through
 * a fresh Apache HTTP client. It then returns that client's cookie store, where the server's
 * session cookies land. buildPOSTBody turns the inherited parameter map into a form body.
 * executeLogin posts getBody() to the URL from buildRequest() and turns any I/O failure into
 * NetworkUnavailableException.
 */
package tv.norvator.app.networking;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import tv.norvator.app.exceptions.NetworkUnavailableException;

/**
 * The login request: posts the form body and hands back the session cookies the server set.
 */
public class LoginRequest extends WebServiceRequest {

    public LoginRequest() {
        super(null, null);
    }

    /** Build a form body (name=value&...) from the URL-encoded, non-null parameters **/
    public final String buildPOSTBody() {
        final StringBuffer body = new StringBuffer();
        boolean first = true;
        // Example: {user=a b, pin=null, id=7} gives user=a+b&id=7, in the map's iteration order;
        // keys are not encoded.
        for (Map.Entry<String, String> param : getParameters().entrySet()) {
            if (param.getValue() != null) {
                if (!first) {
                    body.append("&");
                }
                // first is cleared only when a pair is appended, so a skipped null value never
                // leaves a leading or doubled "&".
                first = false;
                body.append(param.getKey());
                body.append("=");
                try {
                    body.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return body.toString();
    }

    /**
     * Sends the login and returns the cookies of the new session, or null when the server did not
     * accept it.
     */
    public final CookieStore executeLogin() throws NetworkUnavailableException {
        final HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
        // A new client for each login, so the returned store holds only this session's cookies.
        final DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

        final HttpPost httpRequest = new HttpPost(buildRequest());
        httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        httpRequest.setHeader("Charset", "utf-8");
        try {
            httpRequest.setEntity(new StringEntity(getBody(), "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            // Reading the body to its end releases the connection before the client is dropped.
            if (httpResponse.getEntity() != null) {
                EntityUtils.consume(httpResponse.getEntity());
            }
            // Any status other than RESPONSE_OK gives null rather than an exception; only I/O
            // errors throw.
            if (responseCode != RESPONSE_OK) {
                return null;
            }
            return httpClient.getCookieStore();
        } catch (IOException e) {
            throw new NetworkUnavailableException();
        }
    }
}
