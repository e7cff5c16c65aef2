/*
 * A single instance holds the application context, a pool of four daemon threads and a Handler on
 * the main looper. Every public request method goes through send. send takes the headers and the
 * current generation on the caller's thread, runs the HTTP exchange on the pool, and hands the
 * outcome to deliver. deliver posts it to the main thread and drops it if cancelAllRequests has
 * run since. The cached user key is the only state shared across requests, and it is read and
 * reset under the instance's lock.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import tr.ixvoza.app.c.AppSession;

/**
 * Sends the app's requests on a background executor and answers on the main thread. App API
 * responses come in an envelope {"ErrorCode", "ErrorMessage", "Data"}: code 0 hands Data to
 * onSuccess, any other code goes to onError. Bodies without an "ErrorCode" key (sign-in services,
 * update file) reach onSuccess as they are. A non-200 status goes to onError with that status, a
 * network failure with -1.
 */
public class ApiRequester {

    /**
     * For each request delivered, exactly one of the two methods runs, on the main thread; code 0
     * is never passed to onError.
     */
    public interface ApiCallback {
        void onSuccess(Object response);

        void onError(int code, String message);
    }

    /**
     * Created by the first getInstance call; the Context given to later calls is ignored.
     */
    private static ApiRequester instance;

    private final Context context;
    /**
     * At most four requests are in flight at a time and the rest wait in the queue; daemon threads
     * do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ApiRequester");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised by cancelAllRequests; a request started under an older generation drops its answer.
     */
    private volatile int generation = 0;
    /**
     * The stored user key, read from preferences when first needed and again after
     * resetCacheAndLogin.
     */
    private String userKey;

    private ApiRequester(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The lock makes sure that concurrent first calls still create only one instance.
     */
    public static synchronized ApiRequester getInstance(Context context) {
        if (instance == null) {
            instance = new ApiRequester(context);
        }
        return instance;
    }

    //----------------------------------------------------
    // REQUESTS
    //----------------------------------------------------

    public void requestSession(String url, Map<String, Object> params, ApiCallback callback) {
        // requestSession, requestAuthenticated and submitRequest send exactly the same request: a
        // JSON body with the session headers.
        send("POST", url, "application/json", jsonBody(params), true, callback);
    }

    public void requestAuthenticated(String url, Map<String, Object> params, ApiCallback callback) {
        send("POST", url, "application/json", jsonBody(params), true, callback);
    }

    public void submitRequest(String url, HashMap<String, Object> params, ApiCallback callback) {
        send("POST", url, "application/json", jsonBody(params), true, callback);
    }

    public void postForm(String url, Map<String, ?> params, ApiCallback callback) {
        // postForm and postFormChecked send the same form-encoded body with the session headers;
        // they differ only in the map types they accept.
        send("POST", url, "application/x-www-form-urlencoded", formBody(params), true, callback);
    }

    public void postFormChecked(String url, Map<String, String> params, ApiCallback callback) {
        send("POST", url, "application/x-www-form-urlencoded", formBody(params), true, callback);
    }

    /**
     * GET of a full address the server supplied, with the session headers.
     */
    public void getAuthenticated(String url, ApiCallback callback) {
        send("GET", url, null, null, true, callback);
    }

    /**
     * Plain GET without session headers; params, when given, go into the query string.
     */
    public void getJson(String url, Map<String, String> params, ApiCallback callback) {
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            // Uses "&" when the address already has a query string. For example, "a?x=1" with {y:
            // 2} becomes "a?x=1&y=2".
            fullUrl = url + (url.contains("?") ? "&" : "?") + formBody(params);
        }
        send("GET", fullUrl, null, null, false, callback);
    }

    /**
     * Drops the remembered user key so the next request reads the stored login again. The
     * callback, when given, is answered on the main thread.
     */
    public void resetCacheAndLogin(final ApiCallback callback) {
        synchronized (this) {
            // Cleared under the lock, then reloaded from preferences at once on the calling
            // thread. The callback always gets an empty JSONObject, and only after this method has
            // returned.
            userKey = null;
        }
        readUserKey();
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new JSONObject());
                }
            });
        }
    }

    /**
     * Requests already sent finish, but their callbacks are no longer called.
     */
    public void cancelAllRequests() {
        // Only requests whose send ran before this call are dropped. For example, a request sent
        // at generation 3 is finished by the time the generation becomes 4, so deliver sees 3 ≠ 4
        // and returns.
        generation++;
    }

    public void cancelAll2() {
        cancelAllRequests();
    }

    //----------------------------------------------------
    // INTERNALS
    //----------------------------------------------------

    private synchronized String readUserKey() {
        // While no key is stored, the value stays null, so preferences are read again on every
        // call.
        if (userKey == null) {
            SharedPreferences prefs = context.getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
            userKey = prefs.getString("tr.ixvoza.appUSER_KEY", null);
        }
        return userKey;
    }

    private static String jsonBody(Map<String, ?> params) {
        JSONObject body = new JSONObject();
        if (params != null) {
            try {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // JSONObject.wrap converts collections, maps and arrays into JSON types. A
                    // null result is stored as JSONObject.NULL, so the key is still sent. An
                    // exception ends the loop, and the keys put so far make up the body.
                    Object value = JSONObject.wrap(entry.getValue());
                    body.put(entry.getKey(), value == null ? JSONObject.NULL : value);
                }
            } catch (Exception e) {
                CrashHandler.reportException(e);
            }
        }
        return body.toString();
    }

    private static String formBody(Map<String, ?> params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // A null value gives "key=" with nothing after it. For example, {a: "x y"}
                    // becomes "a=x+y".
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    if (entry.getValue() != null) {
                        body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                }
            } catch (Exception e) {
                CrashHandler.reportException(e);
            }
        }
        return body.toString();
    }

    private void send(final String method, final String url, final String contentType, final String body,
                      boolean withSession, final ApiCallback callback) {
        final Map<String, String> headers = new HashMap<>();
        if (withSession) {
            // The headers are fixed when send is called, so a key or number that changes later
            // does not affect requests already queued.
            String key = readUserKey();
            if (key != null) {
                headers.put("UserKey", key);
            }
            String msisdn = AppSession.getInstance().msisdn;
            if (msisdn != null) {
                headers.put("Msisdn", msisdn);
            }
        }
        // Taken on the caller's thread and compared with the live value at delivery time.
        final int requestGeneration = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                Object result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting may take 15 seconds and each read 30, before the request fails
                    // with -1.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Accept", "application/json");
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    // From 400 upward the error stream is read, which may be null. Other statuses
                    // read the normal stream.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    String text = read(in);
                    connection.disconnect();

                    if (status != 200) {
                        code = status;
                        // Every status other than 200, including other 2xx codes, goes to onError
                        // with that status. The message is the body, or the HTTP reason phrase
                        // when the body is empty.
                        message = text.isEmpty() ? connection.getResponseMessage() : text;
                    } else {
                        // An empty 200 body counts as an empty object without ErrorCode, so it
                        // reaches onSuccess as {}.
                        Object json = text.trim().isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
                        if (json instanceof JSONObject && ((JSONObject) json).has("ErrorCode")) {
                            JSONObject envelope = (JSONObject) json;
                            // A missing or non-numeric ErrorCode becomes -1. Data that is neither
                            // an object nor an array, such as a missing value, null or a number,
                            // becomes an empty JSONObject.
                            code = envelope.optInt("ErrorCode", -1);
                            // A JSON null message reaches onError as a Java null, not as the text
                            // "null".
                            message = envelope.isNull("ErrorMessage") ? null : envelope.optString("ErrorMessage");
                            Object data = envelope.opt("Data");
                            result = (data instanceof JSONObject || data instanceof JSONArray) ? data : new JSONObject();
                        } else if (json instanceof JSONObject || json instanceof JSONArray) {
                            code = 0;
                            message = null;
                            result = json;
                        } else {
                            // A top-level string or number is not accepted and fails with -1.
                            code = -1;
                            message = "Unexpected response";
                        }
                    }
                } catch (Exception e) {
                    // Timeouts, network failures and malformed JSON all end here with -1, and the
                    // message is that of the exception, which may be null.
                    code = -1;
                    message = e.getMessage();
                }
                // Every path through the try arrives here, so each request is delivered exactly
                // once.
                deliver(requestGeneration, callback, code, message, result);
            }
        });
    }

    private void deliver(final int requestGeneration, final ApiCallback callback, final int code, final String message, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the answer arrives, so a cancel made while the
                // request was in flight still drops it.
                if (callback == null || requestGeneration != generation) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(code, message);
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        // A request that has no error body to read yields an empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        in.close();
        // The bytes are always decoded as UTF-8, whatever charset the response declares.
        return buffer.toString("UTF-8");
    }
}
