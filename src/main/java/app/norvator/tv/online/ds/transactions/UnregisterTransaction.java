/*
 * Posts the push token to unregister.aspx over HTTPS in a small JSON body and returns the server
 * reply synchronously.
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

public class UnregisterTransaction {

    private final static String UNPAIR_METHOD_NAME = "unregister.aspx";
    
    /**
     * Returns an empty string without any request when context is null. Otherwise it sends
     * {"app":"vft","uid":pushToken} and blocks the caller until the reply arrives.
     */
    public static String unregister(final Context context, final String pushToken) throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException{
        if(context==null) return "";
        
        UrlRequestBuilder builder = new UrlRequestBuilder(context);
        builder.methodHttps(UNPAIR_METHOD_NAME);
        builder.defaultParameter(false);
        String requestUrl = builder.build();
        
        Map<String, String> objMap = new HashMap<String, String>();
        objMap.put("app", "vft");
        objMap.put("uid", pushToken);
        JSONObject jBody = new JSONObject(objMap);
        String body = jBody.toString();

        // process request
        String res = null;
        // Each of the three exceptions from the post is rethrown unchanged.
        try {
            res = ServerRequestHelper.requestEntityPostForStringSync(context, requestUrl, body, false);
        }
        catch (ServerUnavailableException e) {
            throw e;
        }
        catch (UnknownCauseException e) {
            throw e;
        }
        catch (NetworkUnavailableException e1) {
            throw  e1;
        }
        return res;
    }

}
