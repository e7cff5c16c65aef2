/*
 * Resolves chains of HTTP 302 redirects with HEAD requests that have automatic redirects turned
 * off. Each URL's final target is remembered in a static map shared by every caller.
 * getRedirectUrl can be called directly, or the task can be executed with the URL as its first
 * parameter to resolve it off the main thread.
 */
package app.norvator.tv.online.ds.network;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class RedirectResolver extends AsyncTask<String, Void, String> {

	/**
	 * Maps each resolved URL to its final target. Entries are never removed, so a URL is resolved
	 * over the network at most once while the process lives.
	 */
	private static HashMap<String, String> mRedirects = new HashMap<String, String>();

	/**
	 * Checks redirect 
	 * @param url  
	 * @return cached redirect target if exists
	 */
	public static String checkRedirect(String url) {
		// Returns null for a URL that has never been resolved; it does not make a request.
		return mRedirects.get(url);
	}

	/**
	 * Follows temporary redirects of the url and caches the result
	 * @param url
	 * @return final redirect target, or the url itself if it is not redirected
	 */
	public static String getRedirectUrl(String url) {
		if (url != null) {
			// Secure and RTSP URLs are returned unchanged and are never requested or cached.
			if (url.startsWith("https") || url.startsWith("rtsp"))
				return url;

			if (mRedirects.containsKey(url)) {
				String red = mRedirects.get(url);
				Log.d("Redirect resolver", "Redirect cache hit for " + url + " --> " + red);
				return red;
			} else if (URLUtil.isValidUrl(url)) {
				HttpHead httpHead = new HttpHead(url);
				HttpParams param = new BasicHttpParams();
				HttpClientParams.setRedirecting(param, false);
				HttpClient httpClient = new DefaultHttpClient(param);
				try {
					HttpResponse res = httpClient.execute(httpHead);
					int code = res.getStatusLine().getStatusCode();
					Header[] loc = res.getHeaders("Location");
					
					// Only status 302 is followed. Any other status, a missing Location header or
					// an exception falls through to return the URL uncached, so it is retried on
					// the next call.
					if (code == HttpStatus.SC_MOVED_TEMPORARILY) {
						if (loc.length > 0) {
							// A placeholder mapping the URL to itself is stored before recursing,
							// so a loop ends at a cache hit. Example: A redirects to B and B
							// redirects back to A. While resolving B, A is found cached as A, so
							// both A and B end up mapped to A.
							mRedirects.put(url, url);
							String redirect = getRedirectUrl(loc[0].getValue());
							mRedirects.put(url, redirect);
							return redirect;
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		return url;
	}

	@Override
	protected String doInBackground(String... p) {
		return getRedirectUrl(p[0]);
	}

}
