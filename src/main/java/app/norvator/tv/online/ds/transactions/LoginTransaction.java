/*
 * Logs a device in by POSTing credentials over HTTPS to login.aspx. Both methods build the same
 * request: defaultParameter(false), then a form body with secret, uid and the app code vft, built
 * before the URL. executeLogin sends it with listeners that ignore the reply, while
 * executeLoginSync blocks and turns each failure into LoginFailedException. A null ctx makes both
 * return without sending anything.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.exceptions.LoginFailedException;
import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

public class LoginTransaction {

    private static final String LOGIN_METHOD_NAME = "login.aspx";

    public static void executeLogin(Context ctx, String secretCode, String userId, String deviceId) {
        if (ctx != null) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx).methodHttps(LOGIN_METHOD_NAME);
            requestBuilder.defaultParameter(false);

            // The secret field joins the user id and the code with a tab, e.g. user 1234 and code
            // abcd become 1234, a tab, then abcd.
            String secertParamStr = userId + "\t" + secretCode;

            requestBuilder.addPOSTParameter("secret", secertParamStr);
            requestBuilder.addPOSTParameter("uid", deviceId);
            requestBuilder.addPOSTParameter("app", "vft");

            String postBody = requestBuilder.buildPOSTBody();
            String url = requestBuilder.build();

            ServerRequestHelper.ListenerResponseError error = new ServerRequestHelper.ListenerResponseError() {
                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError error) {

                }
            };

            ServerRequestHelper.ListenerResponseSuccess<String> response = new ServerRequestHelper.ListenerResponseSuccess<String>() {
                @Override
                public void onResponse(String response) {

                }
            };

            ServerRequestHelper.requestEntityPostForString(ctx, url, postBody, false, response, error);
        }
    }

    public static void executeLoginSync(Context ctx, String secretCode, String userId, String deviceId)
        throws LoginFailedException {
        if (ctx != null) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx).methodHttps(LOGIN_METHOD_NAME);
            requestBuilder.defaultParameter(false);

            String secertParamStr = userId + "\t" + secretCode;

            requestBuilder.addPOSTParameter("secret", secertParamStr);
            requestBuilder.addPOSTParameter("uid", deviceId);
            requestBuilder.addPOSTParameter("app", "vft");

            String postBody = requestBuilder.buildPOSTBody();
            String url = requestBuilder.build();

            try {
                String response = ServerRequestHelper.requestEntityPostForStringSync(ctx, url, postBody, false);
                // Any non-null body counts as success; its content is not checked, so only a null
                // reply or an exception fails the login.
                if (response == null) {
                    throw new LoginFailedException("response == null");
                }
            } catch (ServerUnavailableException ex) {
                throw new LoginFailedException(ex);
            } catch (UnknownCauseException ex) {
                throw new LoginFailedException(ex);
            } catch (NetworkUnavailableException ex) {
                throw new LoginFailedException(ex);
            }
        }
    }
}
