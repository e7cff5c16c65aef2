/*
 * Runs a background Android service that lets a set-top box (STB) on the local network talk to the
 * phone through a small embedded HTTP server. On creation it holds Wi-Fi and CPU locks, registers
 * a broadcast receiver and starts the WebServer; once that server reports ready, the service
 * announces its URL and a random cook token to the backend. The STB then long-polls for queued
 * events, posts replies matched by a running zn number, and posts its own events, which are
 * offered to the registered StbHandler objects. A request is served only if its first path segment
 * contains the cook and the caller's address matches the first address recorded after the latest
 * announce.
 */
package app.norvator.tv.online.ds.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.listeners.RemoteAddressListener;
import app.norvator.tv.online.ds.listeners.WebServiceCallback;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.misc.Constants;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.services.stb.StbHandler;
import app.norvator.tv.online.ds.services.stb.StbHandlerKeyPressed;
import app.norvator.tv.online.ds.services.stb.StbHandlerPlayRecording;
import app.norvator.tv.online.ds.services.stb.StbHandlerPlayReplay;
import app.norvator.tv.online.ds.services.stb.StbHandlerPlayVideoById;
import app.norvator.tv.online.ds.statistics.PushDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.stbcommunication.ConnectionState;
import app.norvator.tv.online.ds.stbcommunication.StbEvent;
import app.norvator.tv.online.ds.stbcommunication.StbInfoType;
import app.norvator.tv.online.ds.stbcommunication.WebServer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebServer is built with this service in all four roles: it is the HTTP request handler, the
 * remote-address listener, the web-service callback and the context.
 */
public class StbCommunicationService extends Service implements HttpRequestHandler, RemoteAddressListener,
		WebServiceCallback {
	/**
	 * Milliseconds of silence after which queuing a new event triggers a fresh announce; with the
	 * last contact at 0 and an event queued at 6000, the server is restarted and re-announced.
	 */
	public static final int ANNOUNCE_TIMEOUT = 5000;
	public static final int QUEUE_TIMEOUT = 1000 * 10;
	private static final boolean DISPLAY_DEBUG_MESSAGES = false;
	private static final String ANNOUNCE_NAME = "announce.aspx";
	/**
	 * Sleep step of the long-poll loop in handleKey; a 10000 ms wait therefore takes at most 500
	 * sleeps.
	 */
	private static final int THREAD_SLEEP_TIME = 20;
	public static final String URL_PATTERN_PHOTOS = "photo";
	/**
	 * Static, so the token outlives a single request and is shared by all instances until
	 * onDestroy clears it; it is sent in the announce body and must appear in the first path
	 * segment of every accepted request.
	 */
	private static String mCook = null;
	/**
	 * Set to CONNECTING after a successful announce or a re-announce and to CONNECTED on each
	 * accepted request; in this class it is only logged.
	 */
	private static ConnectionState mConnectionState = ConnectionState.DISCONNECTED;

	private static final String TAG = "StbCommunicationService";
	/**
	 * Time of last contact, refreshed by the announce reply, by every accepted request and by
	 * every sleep step of a long poll; addStbEventToQueue compares it with ANNOUNCE_TIMEOUT.
	 */
	private long mConnectTime;
	/**
	 * Next zn sequence number to hand out; each queued event takes the current value and the
	 * counter then advances by one.
	 */
	private volatile int mZnNumber = 0;
	/**
	 * FIFO of events waiting to be delivered, one per long poll in handleKey.
	 */
	private List<StbEvent> mEventsQueue;
	/**
	 * Events keyed by zn that still await a reply; an entry stays here after delivery and is
	 * removed only when a reply with the same zn arrives.
	 */
	private Map<Integer, StbEvent> mPendingEvents;
	private WebServer mWebServer;

	private EventsBroadcastReceiver mEventsReceiver;
	/**
	 * Both are filled by checkRemoteAddress and reset to null by each announce, so the first peer
	 * to connect afterwards becomes the one whose requests are accepted.
	 */
	@SuppressWarnings("unused")
	private String mFirstStbAddress, mCurrentStbAddress;

	/**
	 * One handler per StbInfoType; the broadcast receiver and sendEvent walk the values in the
	 * TreeMap's key order, so that order decides which handler sees an event first.
	 */
	private Map<StbInfoType, StbHandler> mMapStbHandlers = new TreeMap<StbInfoType, StbHandler>();

	/**
	 * Local binder that hands bound clients the running service instance.
	 */
	public class MyBinder extends Binder {
		public StbCommunicationService getService() {
			return StbCommunicationService.this;
		}
	}

	/**
	 * A handler with an id that is already present replaces the earlier one.
	 */
	protected void addStbHandler(StbHandler handler) {
		mMapStbHandlers.put(handler.getHandlerId(), handler);
	}

	private final MyBinder mBinder = new MyBinder();
	/**
	 * Remaining milliseconds of the current long poll; reset to 10000 at the start and end of each
	 * poll.
	 */
	private int timeLeft;

	@SuppressLint("UseSparseArrays")
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d("StbCommunicationService", "Create StbCommunication");

		generateCook();

		mEventsQueue = new LinkedList<StbEvent>();
		mPendingEvents = new HashMap<Integer, StbEvent>();
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, this.getClass().getSimpleName() + ".WIFI_LOCK");
		mWifiLock.acquire();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName() + ".WAKE_LOCK");
		mWakeLock.acquire();

		mEventsReceiver = new EventsBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Only intents with this action reach the receiver; each handler then decides for itself
		// through isHandleIntent.
		filter.addAction("app.norvator.tv.online.networking.stbrequest");
		registerReceiver(mEventsReceiver, filter);

		// Only starts the server; the announce follows asynchronously from onWebServiceReady.
		startSendAnnounce();

		addStbHandler(new StbHandlerPlayRecording());
		addStbHandler(new StbHandlerPlayVideoById());
		addStbHandler(new StbHandlerPlayReplay());
		addStbHandler(new StbHandlerKeyPressed());
	}

	@Override
	public void onDestroy() {

		Log.d("StbCommunicationService", "Destroy StbCommunication");
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
			mWifiLock = null;
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mCook != null) {
			mCook = null;
		}

		super.onDestroy();

		if (mWebServer != null) {
			mWebServer.stopThread();
			mWebServer = null;
		}
		mEventsQueue.clear();
		unregisterReceiver(mEventsReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private volatile boolean mRestartServer = false;
	private Handler mHandler = new Handler();

	/**
	 * If a server is already bound it is stopped and mRestartServer is set, so onWebServiceStopped
	 * builds a new one; otherwise a server is created directly. In both cases the announce runs
	 * once the new server reports ready.
	 */
	private void startSendAnnounce() {
		if (mWebServer != null && mWebServer.isBound()) {
			Log.d("StbCommunicationService", "Restarting web server");
			mRestartServer = true;
			mWebServer.stopThread();
			mWebServer = null;
		} else {
			Log.d("StbCommunicationService", "Starting web server");
			mWebServer = new WebServer(this, this, this, this);
			mWebServer.startThread();
		}
	}

	/**
	 * Prevents overlapping announces; every early return and both response callbacks clear it
	 * again.
	 */
	private boolean mSendingAnnounce;
	private String mUrl;

	/**
	 * Does nothing unless a backend base URL is configured. It posts a JSON object with url, cook,
	 * name and serial to announce.aspx; a response containing "ok" moves the state to CONNECTING,
	 * any other response stops the service.
	 */
	private final void sendAnnounce() {
		if (BaseUrlHelper.getBaseUrl(StbCommunicationService.this) != null) {
			Log.d("StbCommunicationService", "send Announce");
			if (mSendingAnnounce) {
				return;
			}
			mSendingAnnounce = true;

			String ip;
			try {
				ip = getLocalIpAddress();
			} catch (NetworkUnavailableException e1) {
				Log.d("StbCommunicationService", "NetworkUnavailableException");
				e1.printStackTrace();
				mSendingAnnounce = false;
				return;
			}

			// the port the WebServer listens on
			mUrl = "http://" + ip + ":" + SharedPreferencesHelper.getSharedPreferences(this)
					.getString(Constants.PREF_SERVER_PORT, "54219") + "/";
			// Without a local IPv4 address nothing is announced and the flag is cleared.
			if (ip == null) {
				Log.d("StbCommunicationService", "Create no ip");
				mSendingAnnounce = false;
				return;
			} else {
				// Clearing both addresses lets checkRemoteAddress record the next connecting peer
				// as the accepted one.
				mFirstStbAddress = null;
				mCurrentStbAddress = null;
			}

			String serialNumber = SharedPreferencesHelper.getSelectedAbox(StbCommunicationService.this);
			JSONObject object = new JSONObject();

			// A failed put is only printed, and the body is still sent with the fields set so far.
			try {
				object.put("url", mUrl);
				object.put("cook", mCook);
				object.put("name", SharedPreferencesHelper.getPrettyName(StbCommunicationService.this));
				object.put("serial", serialNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			UrlRequestBuilder builder = new UrlRequestBuilder(this);
			builder.method(ANNOUNCE_NAME);
			String requestUrl = builder.build();

			ServerRequestHelper.ListenerResponseError listenerResponseError = new ServerRequestHelper.ListenerResponseError() {
				@Override
				public void onErrorResponse(ServerRequestHelper.ResponseError error) {
					mSendingAnnounce = false;
				}
			};
			ServerRequestHelper.ListenerResponseSuccess<String> listenerResponseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
				@Override
				public void onResponse(String response) {
					// The check is a substring test on the raw response text.
					if (response.contains("ok")) {
						Log.d("StbCommunicationService", "announce ok");

						mConnectionState = ConnectionState.CONNECTING;
						mConnectTime = System.currentTimeMillis();
					} else {
						Log.d("StbCommunicationService", "announce error " + response);
						// Stopping the service leads to onDestroy, which releases the locks and
						// stops the server.
						stopService(new Intent(StbCommunicationService.this, StbCommunicationService.class));
					}

					mSendingAnnounce = false;
				}
			};

			String body = object.toString();
			ServerRequestHelper.requestEntityPostForString(getApplicationContext(), requestUrl, body, false,
					listenerResponseSuccess, listenerResponseError);
		}
	}

	/**
	 * Walks every interface except point-to-point and virtual ones and keeps the last non-loopback
	 * IPv4 address it meets, so with several candidates the one enumerated last wins. Returns null
	 * if none is found or enumeration throws SocketException.
	 */
	private String getLocalIpAddress() throws NetworkUnavailableException {
		String ret = null;

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (intf.isPointToPoint() || intf.isVirtual()) {
					continue;
				}

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						if (inetAddress.getHostAddress() == null )
							throw new NetworkUnavailableException();

						ret = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ret = null;
		}

		return ret;
	}

	/**
	 * Keeps an existing cook; a new one is the low 64 bits of a random UUID written in decimal, so
	 * it may start with a minus sign.
	 */
	private String generateCook() {
		if (mCook == null) {
			mCook = "" + UUID.randomUUID().getLeastSignificantBits();
		}

		return mCook;
	}

	/**
	 * For a URI such as /<cook>/q?z=5, split("/") yields an empty string, the cook segment and
	 * "q?z=5". The request is refused with 403 unless there are at least three parts, the second
	 * contains the cook and the caller's address equals the first recorded one.
	 */
	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
			IOException {
		String uri = request.getRequestLine().getUri();
		Log.d("StbCommunicationService", "handle STB to Android uri=" + uri);

		boolean urlCheck = (mFirstStbAddress != null && mCurrentStbAddress != null && mCurrentStbAddress.toString()
				.equals(mFirstStbAddress)) ? true : false;

		String[] uriParts = uri.split("/");
		if (uriParts.length < 2) {
			urlCheck = false;
		}

		if (uriParts.length < 3 || mCook == null || uriParts[1] == null || !uriParts[1].contains(mCook) || !urlCheck) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			return;
		}

		// The third segment still carries its query string, because the split is on "/" only, and
		// the checks below look for markers such as "q?".
		String method = uriParts[2];
		response.setStatusCode(HttpStatus.SC_OK);
		response.addHeader("Accept-Ranges", "bytes");

		// Any accepted request counts as contact, whatever its method.
		mConnectionState = ConnectionState.CONNECTED;
		mConnectTime = System.currentTimeMillis();

		// Branches are tried in order with substring tests; a method that matches none gets status
		// 200 with no body.
		if (method.contains("q?"))
		{
			handleKey(request, response);
		} else if (method.contains("client.html") || method.contains("json.js"))
		{
			Log.d("StbCommunicationService", "handle client.html or json.js");
			handleClientJson(request, response);
		} else if (method.contains("e?"))
		{
			handleEvent(request, response);
		} else if (method.contains("r?"))
		{
			handleReply(request, response);
		} else if (method.equals(URL_PATTERN_PHOTOS)) {
			// A photo URI has the form /<cook>/photo/<albumId>/<position>, where position is a
			// decimal row index into that album.
			String albumId = uriParts[3];
			int position = Integer.valueOf(uriParts[4]);
			handlePhoto(request, response, albumId, position);
		}
	}

	/**
	 * Picks the content type from the URI; the raw resource itself is read and written only when
	 * the server writes the entity.
	 */
	private synchronized void handleClientJson(final HttpRequest request, final HttpResponse response) {
		String contenttype = "text/html";
		String uri = request.getRequestLine().getUri();
		if (uri.contains("client.html")) {
			contenttype = "text/html";
		} else if (uri.contains("json.js")) {
			contenttype = "text/javascript";
		}
		Log.d("StbCommunicationService", "handleClientJson");

		// EntityTemplate calls writeTo when the response body is sent, so the work below runs
		// then, not while this method runs.
		HttpEntity body = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				String uri = request.getRequestLine().getUri();
				response.setStatusCode(HttpStatus.SC_OK);
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");

				if (uri.contains("client.html")) {
					Log.d("StbCommunicationService", "send client.html response");
					InputStream is = getResources().openRawResource(R.raw.client);
					String client_html = convertStreamToString(is);
					writer.write(client_html);
					writer.flush();
				} else if (uri.contains("json.js")) {
					Log.d("StbCommunicationService", "send json.js response");
					InputStream is = getResources().openRawResource(R.raw.json);
					String json_js = convertStreamToString(is);
					writer.write(json_js);
					writer.flush();
				}
			}
		});

		((EntityTemplate) body).setContentType(contenttype);
		response.setEntity(body);
	}

	/**
	 * Long-poll endpoint. Nothing is written unless the URI contains "z="; otherwise the STB waits
	 * up to 10000 ms for an event, then gets the oldest queued event or a no-action body. The wait
	 * happens in writeTo, in the thread that writes the response.
	 */
	private void handleKey(final HttpRequest request, final HttpResponse response) {
		String contenttype = "text/html";
		timeLeft = 1000 * 10;
		HttpEntity body = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				String uri = request.getRequestLine().getUri();
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");

				if (uri.contains("z=")) {
					long timeout_step = THREAD_SLEEP_TIME;
					timeLeft = 1000 * 10;

					// long poll: wait until an event is queued, the time runs out or the server stops
					while (timeLeft > 0 && mEventsQueue.size() == 0 && mWebServer != null && mWebServer.isRunning()) {
						timeLeft -= timeout_step;
						try {
							mConnectTime = System.currentTimeMillis();
							Thread.sleep(timeout_step);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Everything after "z=", for example "7&t=1" from "q?z=7&t=1"; preparePostBody
					// keeps only the part before the first '&'.
					String strZ = uri.substring(uri.indexOf("z=") + 2);
					// -1 marks a body that carries no event.
					int rValue = -1;
					StbEvent eventToSend;
					String res;
					if (mEventsQueue.size() > 0) {
						// The event leaves the queue here but stays in mPendingEvents until its
						// reply comes back.
						eventToSend = mEventsQueue.remove(0);
						res = preparePostBody(eventToSend.getInfoType(), eventToSend.getParams(), strZ,
								eventToSend.getZn());
					} else {
						res = preparePostBody(StbInfoType.NO_ACTION, null, strZ, rValue);
					}
					timeLeft = 1000 * 10;

					Log.d("StbCommunicationService", "Android to STB body response:: " + res);
					writer.write(res);
					writer.flush();
				}

			}
		});

		((EntityTemplate) body).setContentType(contenttype);
		response.setEntity(body);
		// Refreshing the contact time here marks the poll even before the body is written.
		mConnectTime = System.currentTimeMillis();
	}

	/**
	 * Reads the stream as UTF-8 in 1024-character chunks and always closes it; a null stream gives
	 * an empty string, and a read error returns whatever was read before it.
	 */
	private String convertStreamToString(InputStream is) {
		String line = "";
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			line = writer.toString();
		}

		return line;
	}

	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock;

	/**
	 * Builds the three-element JSON array [z, null, payload], where z is parsed from strZ up to
	 * the first '&'. The payload is null for NO_ACTION; otherwise it comes from the registered
	 * handler, or from params parsed as a JSON string, with evt and zn added. With strZ "7&t=1"
	 * and zn 3 this gives [7,null,{...,"evt":<type>,"zn":3}].
	 */
	private String preparePostBody(StbInfoType infoType, Object params, String strZ, int rValue) {
		JSONArray arr = new JSONArray();

		int z;
		if (strZ.contains("&")) {
			z = Integer.parseInt(strZ.split("&")[0]);
		} else {
			z = Integer.parseInt(strZ);
		}

		arr.put(z);
		arr.put(null);
		JSONObject jsonObject = null;
		try {
			if (infoType != StbInfoType.NO_ACTION) {
				StbHandler sh = mMapStbHandlers.get(infoType);
				if (sh != null) {
					jsonObject = sh.createPostBody(params);
				} else {
					jsonObject = new JSONObject();
					if (params != null) {
						jsonObject = new JSONObject((String) params);
					} else {
						jsonObject = new JSONObject();
					}
				}

				jsonObject.put("evt", infoType.toString());
				jsonObject.put("zn", rValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		arr.put(jsonObject);

		String body = arr.toString();
		try {
			// The indented form is used for logging only; the compact body is what gets returned.
			Log.d("StbCommunicationService", "Prepared response: " + arr.toString(1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Only entity-enclosing requests have a body to read; any other request, or a read error,
	 * yields an empty string.
	 */
	protected String fetchPostBodyFromRequest(HttpRequest request) {
		String post_body = "";
		if (request instanceof BasicHttpEntityEnclosingRequest) {
			BasicHttpEntityEnclosingRequest b = (BasicHttpEntityEnclosingRequest) request;
			try {
				String streamAsString = convertStreamToString(b.getEntity().getContent());
				post_body = streamAsString;
			} catch (IOException e) {
				Log.w(StbCommunicationService.class.getSimpleName(), e);
			}
		}

		Log.d("StbCommunicationService", "STB to Android body response: " + post_body);
		return post_body;
	}

	/**
	 * Looks at error.message in the STB's reply: "pin required" maps to PIN_REQUIRED, "incorrect
	 * pin" to PIN_INCORRECT, and any other text, a missing error object or a null body maps to
	 * NO_ACTION.
	 */
	protected StbInfoType resolveActionFromPostBody(JSONObject postBodyStbToAndroid) {
		String message = "";
		if (postBodyStbToAndroid != null) {
			try {
				JSONObject errorJson = (JSONObject) postBodyStbToAndroid.get("error");
				message = errorJson.getString("message");
			} catch (JSONException e) {
				Log.w(StbCommunicationService.class.getSimpleName(), e);
			}
		}

		return (message.equals("pin required")) ? StbInfoType.PIN_REQUIRED
				: (message.equals("incorrect pin")) ? StbInfoType.PIN_INCORRECT : StbInfoType.NO_ACTION;
	}

	/**
	 * Always answers with a no-action body for the poll number in the URI. The posted body is
	 * parsed as JSON, and its zn, or -1 if absent, is used to match the reply with a pending
	 * event.
	 */
	private synchronized void handleReply(final HttpRequest request, final HttpResponse response) {
		String contenttype = "text/html";

		HttpEntity body = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				String uri = request.getRequestLine().getUri();
				String strZ = uri.substring(uri.indexOf("z=") + 2);
				int rValue = -1;
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				String res = preparePostBody(StbInfoType.NO_ACTION, null, strZ, rValue);
				writer.write(res);
				writer.flush();
			}
		});

		((EntityTemplate) body).setContentType(contenttype);

		response.setEntity(body);

		JSONObject postBodyFromStb = null;

		if (request instanceof BasicHttpEntityEnclosingRequest) {
			BasicHttpEntityEnclosingRequest b = (BasicHttpEntityEnclosingRequest) request;
			try {
				String streamAsString = fetchPostBodyFromRequest(request);

				postBodyFromStb = new JSONObject(streamAsString);


				int znNumber = postBodyFromStb.optInt("zn", -1);

				Log.d("StbCommunicationService", "handle reply zn=" + znNumber);
				sendReply(postBodyFromStb, znNumber);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Answers with a no-action body like handleReply, then parses the posted JSON as an event
	 * started by the STB and offers it to the handlers.
	 */
	private synchronized void handleEvent(final HttpRequest request, final HttpResponse response) {
		Log.d("StbCommunicationService", "handle event");
		String contenttype = "text/html";

		HttpEntity body = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				String uri = request.getRequestLine().getUri();
				String strZ = uri.substring(uri.indexOf("z=") + 2);
				int rValue = -1;
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				String res = preparePostBody(StbInfoType.NO_ACTION, null, strZ, rValue);
				writer.write(res);
				writer.flush();
			}
		});

		((EntityTemplate) body).setContentType(contenttype);
		response.setEntity(body);
		if (request instanceof BasicHttpEntityEnclosingRequest) {
			BasicHttpEntityEnclosingRequest b = (BasicHttpEntityEnclosingRequest) request;

			try {
				String streamAsString = fetchPostBodyFromRequest(b);
				Log.d("StbCommunicationService", "Event request body: " + streamAsString);
				JSONObject replay = new JSONObject(streamAsString);
				sendEvent(replay);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records a statistics event, then selects the images in the given bucket newest first and
	 * takes the row at position. If no such row exists the method returns, leaving status 200 with
	 * no body; otherwise the file is streamed in 64 KiB chunks with its MediaStore MIME type.
	 */
	private synchronized void handlePhoto(final HttpRequest request, final HttpResponse response, String albumId,
			final int position) {
		StatisticsManager.getInstance(this).publishEvent(new PushDictionary("photo"));

		Uri photoUri;
		String mimeType;

		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.BUCKET_ID },
				MediaStore.Images.Media.BUCKET_ID + " = ?", new String[] { albumId },
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cur != null && cur.moveToPosition(position)) {
			photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID)));
		} else {
			return;
		}
		try {
			final InputStream is = cr.openInputStream(photoUri);
			mimeType = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
			HttpEntity body = new EntityTemplate(new ContentProducer() {
				@Override
				public void writeTo(final OutputStream out) throws IOException {
					byte[] buffer = new byte[65536];
					int read = 0;

					while ((read = is.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					is.close();
					out.close();
				}
			});

			((EntityTemplate) body).setContentType(mimeType);
			response.setEntity(body);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called by the WebServer with the caller's socket address; only the text before the first '/'
	 * of its string form is kept. The first value sticks until the next announce resets it, while
	 * the current value is updated on every call.
	 */
	@Override
	public final void checkRemoteAddress(SocketAddress remoteSocketAddress) {
		if (mFirstStbAddress == null) {
			mFirstStbAddress = remoteSocketAddress.toString().split("/")[0];
		}

		mCurrentStbAddress = remoteSocketAddress.toString().split("/")[0];
	}

	/**
	 * Works out any PIN condition from the reply and hands it to the handler registered for the
	 * event's type; returns false when no handler is registered for it.
	 */
	protected boolean onReplyFromStb(StbEvent event, JSONObject reply) {
		StbInfoType actionReply = resolveActionFromPostBody(reply);

		StbHandler sh = mMapStbHandlers.get(event.getInfoType());
		if (sh != null) {
			return sh.onReplyFromStb(getBaseContext(), reply, event, actionReply);
		}

		return false;
	}

	/**
	 * Removing the pending entry means a second reply with the same zn finds nothing and is
	 * ignored.
	 */
	private void sendReply(JSONObject reply, int rvalue) {
		Log.d("StbCommunicationService", "sendReply");
		try {
			showMessage("Got reply: " + reply.toString(2));
		} catch (JSONException e) {
			showMessage("Got reply, but whoops");
			e.printStackTrace();
		}

		StbEvent event = mPendingEvents.remove(Integer.valueOf(rvalue));

		// replies whose zn matches no pending event are ignored
		if (event != null) {
			onReplyFromStb(event, reply);
		}
	}

	/**
	 * Reads the "evt" name and offers the event to the handlers in map order until one returns
	 * true; if "evt" is missing, no handler is called.
	 */
	public void sendEvent(JSONObject replay) {
		Log.d("StbCommunicationService", "sendEvent");
		try {
			showMessage("Got event: " + replay.toString(2));
		} catch (JSONException e) {
			showMessage("Got event, but whoops");
			e.printStackTrace();
		}

		try {
			String stbEvent = replay.getString("evt");
			boolean isConsumed = false;
			for (StbHandler handler : mMapStbHandlers.values()) {
				isConsumed = handler.onEventFromStb(getBaseContext(), replay, stbEvent);
				if (isConsumed) {
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Debug output only, logged under its own tag.
	 */
	private void showMessage(String msg) {
		Log.d("StbPhone", msg);
	}

	/**
	 * If more than ANNOUNCE_TIMEOUT ms have passed since the last contact and a base URL exists,
	 * the server is restarted and re-announced first. The event then takes the current zn, for
	 * example 4, the counter becomes 5, and the event goes into both the queue and the pending
	 * map.
	 */
	private synchronized void addStbEventToQueue(StbEvent event) {
		boolean timeout = (System.currentTimeMillis() - mConnectTime) > ANNOUNCE_TIMEOUT ? true : false;
		Log.d("StbCommunicationService", "addStbEventToQueue timeout " + timeout + ", mConnectionState: " + mConnectionState
				);
		if (timeout && BaseUrlHelper.getBaseUrl(StbCommunicationService.this) != null) {
			mConnectionState = ConnectionState.CONNECTING;
			mConnectTime = System.currentTimeMillis();
			Log.w("StbCommunicationService", "Possible disconnect, repeating announce");
			startSendAnnounce();
		}

		event.setZn(mZnNumber);
		Log.d("StbCommunicationService", "Putting event " + event.getInfoType() + " with zn " + event.getZn());
		Log.d("StbCommunicationService", "mZn++, new value: " + mZnNumber);
		++mZnNumber;
		mEventsQueue.add(event);
		mPendingEvents.put(event.getZn(), event);
	}

	/**
	 * Every handler that accepts the intent builds and queues its own event, so one intent can
	 * produce several queued events.
	 */
	private class EventsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (StbHandler handler : mMapStbHandlers.values()) {
				if (handler.isHandleIntent(intent)) {
					StbEvent event = handler.createStbEvent(context, intent);
					addStbEventToQueue(event);
				}
			}
		}
	}

	@Override
	public void onWebServiceReady() {
		Log.d("StbCommunicationService", "WebService ready");
		sendAnnounce();
	}

	@Override
	public void onWebServiceStopped() {
		Log.d("StbCommunicationService", "WebServer stopped");
		if (mRestartServer) {
			Log.d("StbCommunicationService", "restarting webService");
			mWebServer = new WebServer(this, this, this, this);
			mWebServer.startThread();
			mRestartServer = false;
		}
	}
}
