/*
 * Builds the URL that starts an SSO request and checks redirect URLs for the code it returns. The
 * caller keeps the timestamp that buildSsoUrl stores in state[0]. checkSsoRedirect accepts a code
 * only when the redirect's "state" parameter equals the state value it is given.
 */
package app.norvator.tv.online.ds.network;

import android.content.Context;
import android.util.Log;

import app.norvator.tv.online.ds.misc.RequestsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SsoHelper
{
    private SsoHelper() {
	}
    
    /**
     * Returns full URL string that can be used for SSO request
     * @param context Context
     * @param state If set, current time in ms will be stored in the first index of array
     * @return Full URL string
     */
    public static String buildSsoUrl(final Context context, long[] state) {
		// The same timestamp is used as the "s" parameter and returned through state[0]. An empty
		// or null array simply skips storing it.
		long curTime = System.currentTimeMillis();
		if(state != null && state.length > 0)
			state[0] = curTime;
		return BaseUrlHelper.getBaseUrl(context)+"sso.aspx?s="+curTime+"&a=vft&u="+RequestsHelper.getDeviceId(context);
	}

    /**
     * Parses URL string to find code and state params
     * @param url URL string
     * @param state state param from last request
     * @return Code string is found, otherwise null
     */
    public static String checkSsoRedirect(final String url, final String state) {
		// The cheap text check avoids parsing URLs that carry no code. The code value is
		// URL-encoded again before it is returned.
		if(url.contains("code=")) {
			try {
				List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
				
				String code = null, lstate = null;
				for (NameValuePair param : params) {
					if("code".equals(param.getName()))
						code = URLEncoder.encode(param.getValue(),"UTF-8");
					else if("state".equals(param.getName()))
						lstate = param.getValue();
				}
				
				// A missing or different state returns null, as does a malformed URI, because both
				// catch blocks fall through to the log and the null return.
				if(lstate != null && lstate.equals(state)) {
					Log.i("SSO check", "Code found");
					return code;
				}
				
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		Log.w("SSO check", "No code found");
		return null;
	}
}
