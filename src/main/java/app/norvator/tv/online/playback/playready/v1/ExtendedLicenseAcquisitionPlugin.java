/*
 * Sends a PlayReady license challenge to the license server override and returns the server's
 * reply bytes. Before the request, the cookies held by the platform's default cookie handler are
 * copied into the Apache HTTP client, so the POST carries the same cookies. A status other than
 * 200 becomes a NetworkUnavailableException, and transport errors escape through the method's
 * declared Exception.
 */
package app.norvator.tv.online.playback.playready.v1;

import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;

import com.microsoft.playready.SimpleLicenseAcquisitionPlugin;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;

public class ExtendedLicenseAcquisitionPlugin extends SimpleLicenseAcquisitionPlugin {
	@Override
	public byte[] doLicenseRequest(byte[] challenge, String embeddedLicenseServerUri) throws Exception {
		DefaultHttpClient   client 	 = new DefaultHttpClient();
		HttpEntity		 	entity 	 = null;
        byte[]				content  = null;

		// The license server override is always used, the embedded URI is ignored.
		String url = getLicenseServerUriOverride();

		// First, copy the default cookies from Java's cookie store into Apache's cookie store.
		BasicCookieStore cookies = new BasicCookieStore();

		// Requires a CookieManager to be installed as the process-wide default handler, because
		// its store is the only source of cookies copied here.
		CookieHandler askedHandler = CookieHandler.getDefault();
		for(HttpCookie cookie : ((CookieManager)askedHandler).getCookieStore().getCookies()) {
			// Name, value, domain and path are copied; expiry is not carried over.
			BasicClientCookie bClientCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
			String cookieDomain = cookie.getDomain();
			// A cookie with no domain is scoped to the host of the override URL, so it still
			// matches the license request.
			bClientCookie.setDomain(cookieDomain != null ? cookieDomain : new URI(url).getHost());
			String cookiePath = cookie.getPath();
			// A missing path defaults to "/", which lets the cookie apply to every path on that
			// host.
			bClientCookie.setPath(cookiePath != null ? cookiePath : "/");
			cookies.addCookie(bClientCookie);
		}

		client.setCookieStore(cookies);

        {
			HttpUriRequest httpRequest;
			httpRequest = new HttpPost(url);

			HttpEntity reqEntity = new ByteArrayEntity(challenge);
			((HttpPost)httpRequest).setEntity(reqEntity);

			HttpResponse	response 	= client.execute(httpRequest);
			Integer			responseCode = Integer.valueOf(response.getStatusLine().getStatusCode());
			entity   					 =response.getEntity();

			// Only exactly 200 is accepted: a 204 or a redirect status such as 302 also throws.
			if (responseCode == 200) {
				// The whole response body is read into memory as the returned license.
				content = EntityUtils.toByteArray(entity);
			} else {
				throw new NetworkUnavailableException();
			}
		}

		return content;
	}
}
