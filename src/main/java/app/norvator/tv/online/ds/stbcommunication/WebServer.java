/*
 * Runs a small HTTP server on its own thread, on the port read from shared preferences, and sends
 * every request path to the single handler passed in. startThread sets the run flag and starts the
 * thread. run binds the socket, notifies the callback, then accepts connections and serves each
 * one on a new worker thread. stopThread only clears the flag, so the accept loop notices it after
 * the next connection or timeout; then it closes the socket and reports the stop.
 */
package app.norvator.tv.online.ds.stbcommunication;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.norvator.tv.online.ds.listeners.RemoteAddressListener;
import app.norvator.tv.online.ds.listeners.WebServiceCallback;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class WebServer extends Thread {

	private static final String ALL_PATTERN = "*";
	private static final String SERVER_NAME = "MobistarServer";
	private static final String TAG = "WebServer";

	private boolean isRunning = false;
	private boolean isBound = false;

	private Context context = null;
	private int serverPort = 0;


	private BasicHttpProcessor httpproc = null;
	private BasicHttpContext httpContext = null;
	private HttpService httpService = null;
	private HttpRequestHandlerRegistry registry = null;

	private RemoteAddressListener mRemoteAddresslistener;
	private WebServiceCallback mCallback;

	public WebServer(Context ctx, HttpRequestHandler handler, RemoteAddressListener remoteAddresslistener, WebServiceCallback callback) {
		super(SERVER_NAME);
		mRemoteAddresslistener = remoteAddresslistener;
		setContext(ctx);
		mCallback = callback;
		/*
		 * Set up the HTTP protocol processor. This processor will set some
		 * mandatory headers for the response (e.g. Date, Server and
		 * Content-Type)
		 */

		serverPort = Integer.parseInt(SharedPreferencesHelper.getSharedPreferences(ctx).getString("prefServerPort", "54219"));

		httpproc = new BasicHttpProcessor();
		httpContext = new BasicHttpContext();
		// Each interceptor fills in a standard header on every response the service sends: date,
		// server, content length or chunking, and connection.
		httpproc.addInterceptor(new ResponseDate());
		httpproc.addInterceptor(new ResponseServer());
		httpproc.addInterceptor(new ResponseContent());
		httpproc.addInterceptor(new ResponseConnControl());

		/*
		 * Set up request handlers
		 */
		httpService = new HttpService(
				httpproc,
				new DefaultConnectionReuseStrategy(),
				new DefaultHttpResponseFactory());

		registry = new HttpRequestHandlerRegistry();
		// The "*" pattern matches any request path, so this one handler answers all requests.
		registry.register(ALL_PATTERN,
				handler);

		/*
		 * Set the request handler registry to the HTTP Service
		 */
		httpService.setHandlerResolver(registry);
	}

	/**
	 * Checks if the thread is running.
	 *
	 * @return	<code>true</code> if running, <code>false</code> otherwise.
	 */
	public final boolean isRunning(){
		return this.isRunning ;
	}

	@Override
	public final void run() {
		isRunning = true;

		try{
			ServerSocket serverSocket = null;
			try {
				serverSocket = new ServerSocket();
				serverSocket.setReuseAddress(true);
				serverSocket.bind(new InetSocketAddress(serverPort));
				// The 7000 ms accept timeout makes accept return regularly, so the loop below can
				// re-check isRunning even when no client connects.
				serverSocket.setSoTimeout(7000);
			} catch (BindException e) {
				// A port already in use ends the thread here, without starting the server or
				// calling either callback.
				Log.e(TAG, "BindException catched; exiting server");
				return;
			}

			final ServerSocket socket = serverSocket;
			socket.setReuseAddress(true);

			Log.i(TAG, "Server started");

			// onWebServiceReady fires only after a successful bind, so the port is listening by
			// then.
			if (mCallback != null) {
				mCallback.onWebServiceReady();
			}

			int threadNo = 0;
			while (isRunning) {
				try {
					isBound = true;
					final Socket socket2 = socket.accept();
					threadNo++;

					final DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();

					// The connection is bound on the server thread and then served by a worker, so
					// a slow client does not hold up the next accept.
					serverConnection.bind(socket2, new BasicHttpParams());

					Thread t = new Thread(new Runnable() {
						public void run() {
							try {
								Log.d(TAG, "Connection bound");

								//check the remote address of the connecting client
								mRemoteAddresslistener.checkRemoteAddress(socket2.getRemoteSocketAddress());

								/*
								 * Keep handling requests while the
								 * connection stays open.
								 */
								int i = 0;
								// A fresh context per connection keeps attributes of one client's
								// requests apart from another's.
								final BasicHttpContext connectionContext = new BasicHttpContext();
								// firstRun means the first request is always attempted before
								// isOpen is consulted; after that, requests are read only while
								// the connection stays open.
								boolean firstRun = true;
								while (firstRun || serverConnection.isOpen()) {
									firstRun = false;
									/*
									 * Try handling the request, if the
									 * connection is closed, an error will be
									 * raised and the checks will fail.
									 */
									try {
										httpService.handleRequest(serverConnection, connectionContext);
										i++;
									}catch (SocketException e) {
										Log.w(TAG,"Connection reset by peer; connection open: " + serverConnection.isOpen());
										break;
									}catch (ConnectionClosedException e) {
										Log.w(TAG,"Connection closed by client");
										break;
									}
								}

								// Reached after a reset, a client close or normal loop exit;
								// shutdown closes the socket at once.
								serverConnection.shutdown();

							} catch (IOException e) {
								Log.e("WebServer", "IOException");
								e.printStackTrace();
							} catch (HttpException e) {
								Log.e("WebServer", "HttpException");
								e.printStackTrace();
							}
						}
					});

					t.setName("BoxLink thread " + threadNo);
					t.start();

				} catch (SocketTimeoutException e) {
					// A timeout is the normal idle path, and the loop simply repeats. The
					// broadcast goes out only if the flag was cleared while accept was waiting.
					Log.e(TAG, "Server timeout! IsRunning: " + isRunning);

					if(!isRunning)
						sendTimeoutBroadcast();
				}
			}

			Log.d(TAG, "WebServer closing");
			// Closing the socket frees the port; isBound drops to false only after this.
			socket.close();
			isBound = false;
			try {
				// Exceptions from the stop callback are printed and swallowed, so they cannot
				// escape the thread.
				if (mCallback != null) {
					mCallback.onWebServiceStopped();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException");
			e.printStackTrace();
		}
	}

	public boolean isBound(){
		return isBound;
	}

	/**
	 * Thread.start throws IllegalThreadStateException on a second call, so startThread works once
	 * per instance.
	 */
	public synchronized void startThread() {
		isRunning = true;
		start();
	}

	/**
	 * Clearing the flag does not interrupt accept, and worker threads already serving connections
	 * keep running.
	 */
	public synchronized void stopThread(){
		isRunning = false;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	private void sendTimeoutBroadcast() {
		Intent intent = new Intent();
		intent.setAction(StbEventType.STB_TIMEOUT_BROADCAST_FILTER);
		if (context != null) {
			context.sendBroadcast(intent);
		} else {
			Log.d(TAG, "context is null");
		}
	}
}
