/*
 * Builds the JSON body for the pairing request to challenge.aspx and posts it over HTTPS.
 * getPairHash sends it asynchronously with caller-supplied listeners, while getPairHashSync blocks
 * and returns the reply string. Both use the same body rules. autologin 1 sends an "autotype"
 * entry. autologin 0 sends an OAuth code, a login with password, or the user name alone as
 * challenge. Any other autologin value sends no credential. Every body also carries app, serial,
 * prettyname and a model string made from versionName.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PairingTransaction {

    private final static String PAIR_METHOD_NAME = "challenge.aspx";

    /**
     * Returns silently for a null context, so neither listener fires. Otherwise the reply string
     * goes to onResponse and failures go to onErrorResponse, both invoked by ServerRequestHelper.
     */
    public static void getPairHash(final Context context,
                                   final ServerRequestHelper.ListenerResponseError onErrorResponse,
                                   final ServerRequestHelper.ListenerResponseSuccess<String> onResponse,
                                   final String serialId, String userName, String prettyName, String pwd, String versionName, int autologin, boolean ssoLoginFlag) {
        if(context==null) return;

        JSONObject jBody = new JSONObject();
        try {
            // Example: autologin 0, ssoLoginFlag false, userName "ann" and pwd null give
            // {"challenge":"ann"} plus the common fields. With pwd "x1", the body gets challenge
            // "x1" and login "ann" instead.
            if(autologin==1){
                jBody.put("autotype", "nl");
            } else if(autologin==0){
                // With ssoLoginFlag set, pwd carries the OAuth code and userName is not sent at
                // all.
                if(ssoLoginFlag) {
                    jBody.put("oauthcode", pwd);
                }else if (pwd != null && userName != null) {
                    jBody.put("challenge", pwd);
                    jBody.put("login", userName);
                } else {
                    jBody.put("challenge", userName);
                }
            }
            jBody.put("app", "vft");
            jBody.put("serial", serialId);
            jBody.put("prettyname", prettyName);
            // model is the text "Android " followed by versionName as given.
            jBody.put("model", "Android " + versionName);

        } catch(JSONException e) {
            // A JSONException leaves the body with whatever fields were put before it, and the
            // request is still sent.
            e.printStackTrace();
        }
        String body = jBody.toString();

        UrlRequestBuilder builder = new UrlRequestBuilder(context);
        builder.methodHttps(PAIR_METHOD_NAME);
        String requestUrl = builder.build();

        ServerRequestHelper.requestPostForString(context, requestUrl, body, false, onResponse, onErrorResponse);

    }


    /**
     * Uses the same body as getPairHash, but blocks the calling thread and returns the server
     * reply, or null when context is null. The URL is built with defaultParameter(false), unlike
     * getPairHash.
     */
    public static String getPairHashSync(final Context context, final String serialId, String userName, String prettyName, String pwd, String versionName, int autologin, boolean ssoLoginFlag) throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException {
        if(context==null) return null;

        JSONObject jBody = new JSONObject();
        try {
            if(autologin==1){
                jBody.put("autotype", "nl");
            } else if(autologin==0){
                if(ssoLoginFlag) {
                    jBody.put("oauthcode", pwd);
                }else if(pwd != null && userName != null) {
                    jBody.put("challenge", pwd);
                    jBody.put("login", userName);
                } else  {
                    jBody.put("challenge", userName);
                }
            }
            jBody.put("app", "vft");
            jBody.put("serial", serialId);
            jBody.put("prettyname", prettyName);
            jBody.put("model", "Android " + versionName);

        } catch(JSONException e) {
            e.printStackTrace();
        }
        String body = jBody.toString();

        UrlRequestBuilder builder = new UrlRequestBuilder(context);
        builder.methodHttps(PAIR_METHOD_NAME).defaultParameter(false);
        String requestUrl = builder.build();

        String res = null;
        // Each of the three exceptions from requestPostForStringSync reaches the caller unchanged.
        try {
            res = ServerRequestHelper.requestPostForStringSync(context, requestUrl, body, false);
        } catch(ServerUnavailableException e1) {
            throw e1;
        } catch(UnknownCauseException e2) {
            throw e2;
        } catch (NetworkUnavailableException e) {
            throw e;
        }

        return res;
    }

}
