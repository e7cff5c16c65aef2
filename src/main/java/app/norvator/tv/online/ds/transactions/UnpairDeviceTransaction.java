/*
 * Sends a synchronous HTTPS POST to challenge.aspx with "r" set to 1 and returns the server's
 * reply string. The body carries the old pairing's serial and secret alongside the new serial. It
 * is built from a map, and challenge and prettyname are included only when a challenge is given.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnpairDeviceTransaction {

    private final static String PAIR_METHOD_NAME = "challenge.aspx";
    
    /**
     * Returns an empty string without any request when context is null. Otherwise it blocks the
     * calling thread until the post completes.
     */
    public static String unpairDevice(final Context context, final String serialId, final String oldPairUniqueId,
                                      final String oldPairSecret, final String challengeParam, final String prettyName)
            throws NetworkUnavailableException, ServerUnavailableException, UnknownCauseException{
        if (context == null) return "";

        UrlRequestBuilder builder = new UrlRequestBuilder(context);
        builder.methodHttps(PAIR_METHOD_NAME);
        builder.addParameter("r","1");
        builder.defaultParameter(false);
        String requestUrl = builder.build();

        Map<String, String> objMap = new HashMap<String, String>();
        objMap.put("serial", serialId);
        objMap.put("oldserial", oldPairUniqueId);
        objMap.put("secret", oldPairSecret);
        // prettyName is sent only together with challengeParam.
        if(null != challengeParam){
        	objMap.put("challenge",challengeParam);
            objMap.put("prettyname",prettyName);
        }
        objMap.put("app", "vft");
        JSONObject jBody = new JSONObject(objMap);
        String body = jBody.toString();

        // process request
        String res = null;
		// Server-unavailable and unknown-cause exceptions reach the caller unchanged.
		try {
			res = ServerRequestHelper.requestEntityPostForStringSync(context, requestUrl, body, false);
		}
		catch (ServerUnavailableException e) {
			throw e;
		}
		catch (UnknownCauseException e) {
			throw e;
		}

        return res;
    }

}
