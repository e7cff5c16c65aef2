/*
 * Fetches a token with a blocking GET to dmtoken.aspx and returns the raw response body; a null
 * ctx returns an empty string without a request.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

public class DmTokenTransaction {
    public static String getToken(Context ctx)
        throws NetworkUnavailableException, ServerUnavailableException, UnknownCauseException {
        if (ctx == null) {
            return "";
        }

        // Unlike the index, product and login requests, defaultParameter is not called here, so
        // the builder's own default setting applies.
        UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx);
        requestBuilder.method("dmtoken.aspx");
        String url = requestBuilder.build();

        String response;
        try {
            response = ServerRequestHelper.requestGetForStringSync(ctx, url, false);
        } catch (ServerUnavailableException ex) {
            throw ex;
        } catch (UnknownCauseException ex) {
            throw ex;
        } catch (NetworkUnavailableException ex) {
            throw ex;
        }

        return response;
    }
}
