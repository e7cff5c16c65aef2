/*
 * Resolves a base URL for the app by making a blocking GET to a fixed index endpoint and returning
 * the raw response body as the URL text. A null ctx returns an empty string and sends no request.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

public final class BaseURLTransaction {

    public static String getBaseURL(Context ctx, String staticBaseUrlSuffix)
        throws ServerUnavailableException, UnknownCauseException, NetworkUnavailableException {
        if (ctx == null) {
            return "";
        }

        // Uses this fixed index endpoint rather than the builder's default address. The server
        // is read from the system property app.norvator.tv.online.server (tests point it at a
        // local server).
        String server = System.getProperty("app.norvator.tv.online.server", "https://index.streaming.example/");
        UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx, server + "idx/idx.aspx");
        // zs carries the caller's suffix and a carries the app code vft; these are the only
        // parameters this method adds.
        requestBuilder.method("").addParameter("zs", staticBaseUrlSuffix).addParameter("a", "vft");
        requestBuilder.defaultParameter(false);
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
