package tv.norvator.app.networking;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.exceptions.LoginFailedException;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SharedPreferencesHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.transactions.LoginTransaction;

/**
 * WebServiceRequest
 */
public class WebServiceRequest {

    /**
     * Forbidden is read as an expired or missing session and becomes NotLoggedInException in
     * execute().
     */
    public static final int RESPONSE_FORBIDDEN = 403;
	public static final int RESPONSE_OK = 200;
	/**
	 * Both timeouts are in milliseconds: 15 s to connect and 16 s of read inactivity.
	 */
	public static final int TIMEOUT_CONNECTION = 15000;
	public static final int TIMEOUT_SOCKET = 16000;

	public static String baseUrl = null;
	public static CookieStore cookies = null;
	private String mBody;
    private static String[] sReloginData;
    private Context mCtx;

    private String mURL;
	private final boolean isNetAvailable;
    private final HashMap<String, String> mParameters;

    /**
     * hasHTTPS does not change the scheme; use setUsingHttps for that.
     */
    public WebServiceRequest(String url, boolean hasHTTPS, Context ctx){
        this(url, ctx);
    }

	public WebServiceRequest(String url, Context ctx) {

		// This local shadows the static field. The first request caches the stored base URL for
		// all later instances.
		String baseUrl = WebServiceRequest.baseUrl;
        if( ctx != null ){
            mCtx = ctx.getApplicationContext();
        }
		// lets first obtain the base url
		if (baseUrl == null) {
			baseUrl = WebServiceRequest.baseUrl = SharedPreferencesHelper.getBaseUrl(mCtx);
		}

		// then attach the url parameter
        if( url != null) {
            if ((baseUrl.endsWith("/") || url.startsWith("/"))) {
                mURL = baseUrl + url;
            } else {
                mURL = baseUrl + "/" + url;
            }
        }

		// and initialize the variable for the parameters
		mParameters = new HashMap<String, String>();

		isNetAvailable = true;
	}

    public WebServiceRequest(String url, String body, boolean hasHTTPS, Context ctx) {
        this(url, ctx);
        this.mBody = body;
    }

    public WebServiceRequest(String url, String body, Context ctx){
        this(url, ctx);
        mBody = body;
    }

	/** Add parameter to address string **/
	public final void addParameter(String name, String value) {
		getParameters().put(name, value);
	}

	/** Clear parameter from parameters hashmap **/
	public final void clearParameters() {
		getParameters().clear();
	}

	/**
	 * @return the mParameters
	 */
	protected final HashMap<String, String> getParameters() {
		return mParameters;
	}

	/**
	 * @param body
	 *            the mBody to set
	 */
	public final void setBody(String body) {
		this.mBody = body;
	}

	/**
	 * @return the mBody
	 */
	public final String getBody() {
		return mBody;
	}

	/** Return the URL **/
	public final String getURL() {
		return mURL;
	}

	/** Set/replace the URL **/
	public final void setURL(String url) {
		this.mURL = url;
	}

	/** Set/replace the URL **/
    public final void setURL(String baseUrl, String path) {
        //lets first obtain the base url
        if( baseUrl == null ){
            // Falling back to the stored base URL here does not update the static cache.
            mURL = baseUrl = SharedPreferencesHelper.getBaseUrl(mCtx);
        }

        // then attach the url parameter
        if (baseUrl != null && (baseUrl.endsWith("/") || path.startsWith("/"))) {
            mURL = baseUrl + path;
        } else {
            mURL = baseUrl + "/" + path;
        }
    }

    /** Specify if this URL should use the HTTPS protocol **/
    public final void setUsingHttps(boolean https) {

        if (https) {
            // Every occurrence in the whole URL is replaced, not only the scheme.
            setURL(getURL().replace("http://", "https://"));
        } else {
            setURL(getURL().replace("https://", "http://"));
        }
    }

	/** Build the full address with the URL-encoded, non-null parameters appended as query string **/
	public final String buildRequest() {
		// Null values are skipped, and '?' is written only before the first non-null one. Keys are
		// appended as given; values are URL-encoded, e.g. {q: "a b"} gives "...?q=a+b". HashMap
		// order decides parameter order.
		final StringBuffer request = new StringBuffer(mURL);
		boolean first = true;
		for (Map.Entry<String, String> param : getParameters().entrySet()) {
			if (param.getValue() != null) {
				if (first) {
					request.append("?");
					first = false;
				} else {
					request.append("&");
				}
				request.append(param.getKey());
				request.append("=");
				try {
					request.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return request.toString();
	}

    /**
     * This method executes the current request. It builds
     * the request with the current parameters, sends the
     * request and obtains the response.
     * 
     * If an error occurs, then it throws the corresponding
     * exception depending on the HTTP response status code.
     * 
     * @return
     * @throws NotLoggedInException
     * @throws NetworkUnavailableException
     */
	public final String execute() throws NotLoggedInException, NetworkUnavailableException {

		// first check if the network is available
		if (!isNetAvailable) {
			throw new NetworkUnavailableException();
		}

		int responseCode;
        HttpResponse httpResponse;
		HttpEntity entity = null;
        HttpUriRequest httpRequest;

		// now lets set the parameters for our HTTP
		// connection
		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);

		final DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		// redirects are not followed, so a 302 is returned
		// as the status code
		httpClient.setRedirectHandler(new RedirectHandler() {
			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				return false;
			}

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context)
					throws ProtocolException {
				return null;
			}
		});

		final String addressRequest = buildRequest();

		// All instances share this static store, so cookies from one request are sent with the
		// next.
		httpClient.setCookieStore(cookies);

		// if there is a body send the request as POST,
		// otherwise just send the request as GET through
		// the HttpGet object
		if (mBody != null && mBody.length() != 0) {
			httpRequest = new HttpPost(addressRequest);
			// Parameters still go in the query string. Only mBody is sent as the form entity.
			httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
			httpRequest.setHeader("Charset", "utf-8");

			try {
				((HttpPost) httpRequest).setEntity(new StringEntity(mBody, "UTF-8"));
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
                return null;
			}
		} else {

			// this is a GET request
			httpRequest = new HttpGet(addressRequest);
		}

		try {
			// let's send our request through here
			httpResponse = httpClient.execute(httpRequest);

			// if request was executed, then obtain
			// the response code that was received
            responseCode = httpResponse.getStatusLine().getStatusCode();

            // if there is some response process it
            entity = httpResponse.getEntity();

            // This throws before the body is read. The finally block still consumes the entity.
            if (responseCode == RESPONSE_FORBIDDEN) {
                throw new NotLoggedInException();
            }

            if (responseCode != RESPONSE_OK) {
                entity = httpResponse.getEntity();
                String error = EntityUtils.toString(entity);
                // A 404 body is expected to be JSON with error.message, which becomes the
                // exception text.
                if (responseCode == HttpStatus.SC_NOT_FOUND) {
                    throwWithMessage(error);
                } else if (responseCode == HttpStatus.SC_MOVED_TEMPORARILY && sReloginData != null) {
                        // A 302 counts as a lapsed session only because redirects are not
                        // followed. Login runs with the relogin entries in reverse order (2, 1,
                        // 0). Its cookies replace the static store shared by every request, and
                        // the same request is sent exactly once more.
                        cookies = new LoginTransaction(sReloginData[2], sReloginData[1], sReloginData[0]).executeLogin();
                        httpClient.setCookieStore(cookies);
                        //trying again
                        httpResponse = httpClient.execute(httpRequest);
                        responseCode = httpResponse.getStatusLine().getStatusCode();
                        entity = httpResponse.getEntity();
                }
            }

            // Any status other than 200 ends here, including a retry that failed again.
            if (responseCode != RESPONSE_OK) {
                throw new NetworkUnavailableException();
            }

            return EntityUtils.toString(entity, HTTP.UTF_8);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw new NetworkUnavailableException();
        } catch (LoginFailedException e) {
            // try to recover by restarting app
            if( mCtx != null ){
                Utils.restartApp(mCtx);
            }
            // The app is restarted before the caller is told it is not logged in.
            throw new NotLoggedInException();

		} catch (IllegalStateException e) {
			// try to recover by restarting app
            Log.d(getClass().getName(), "IllegalStateException. Can restart app: " + (mCtx != null));
			if (mCtx != null) {
				Utils.restartApp(mCtx);
			}
		} finally {
            // Shutting down consumers need try clauses
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                httpRequest.abort();
            }
		}
        // Reached after a ClientProtocolException or IllegalStateException, so every non-returning
        // path throws.
        throw new NetworkUnavailableException();
	}

    private void throwWithMessage(String error) throws NetworkUnavailableException {
        try {
            JSONObject json = new JSONObject(error);
            // Both branches throw. A body without error.message gives an exception without text.
            String errorMsg = json.getJSONObject("error").getString("message");
            throw new NetworkUnavailableException(errorMsg);
        } catch (JSONException e) {
            throw new NetworkUnavailableException();
        }
    }

    /**
     * Only the first stored cookie is used, and its name is left out; getCookieName() supplies it.
     */
    public static final String buildCookieString() {
		// USE COOKIE IF EXISTS !!!
		if (cookies != null) {
			List<Cookie> lc = cookies.getCookies();
			if (lc.size() > 0) {
				Cookie cookie = lc.get(0);

                return cookie.getValue() + ";domain=" + cookie.getDomain() + ";expires=null;path=/;version=" + cookie.getVersion();
            }
		}

		return null;
	}
	
	
	public static final String getCookieName() {
		// USE COOKIE IF EXISTS !!!
		if (cookies != null) {
			List<Cookie> lc = cookies.getCookies();
			if (lc.size() > 0) {
				Cookie cookie = lc.get(0);

				return cookie.getName();
			}
		}

		return null;
	}

    /**
     * The array needs at least three entries; execute() passes indexes 2, 1 and 0 to
     * LoginTransaction.
     */
    public static void setReloginData(String[] userData) {
        sReloginData = userData;
    }
}
