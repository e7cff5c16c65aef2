/*
 * Asks the server for an integration token and base URL, then opens a page built from them in
 * WebPageActivity. The request is asynchronous, so the page opens from the success callback.
 */
package app.norvator.tv.online.data;

import android.content.Context;
import android.content.Intent;

import app.norvator.tv.online.activities.WebPageActivity;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UniversalDataCalls {

    public static void goToLcm(final Context ctx) {
        UrlRequestBuilder urb = new UrlRequestBuilder(ctx);
        // Calls capi.aspx with z=lcmintegrationtoken and v=4.
        urb.method("capi.aspx").addParameter("z", "lcmintegrationtoken").addParameter("v", "4");
        String url = urb.build();

        // Passed as null, so no callback here handles a failed request.
        ServerRequestHelper.ListenerResponseError er = null;

        ServerRequestHelper.ListenerResponseSuccess<JSONObject> es = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    String token = jObj.getString("token");
                    String lcmBaseUrl = jObj.getString("lcmBaseUrl");

                    // Concatenated as is, so the base URL must end with a slash to give
                    // ".../Subscription/Index?token=...".
                    String lcmLinkUrl = lcmBaseUrl + "Subscription/Index?token=" + token;

                    Intent i = new Intent(ctx, WebPageActivity.class);
                    i.putExtra("webPageUrl", lcmLinkUrl);
                    ctx.startActivity(i);

                } catch (JSONException e) {
                    // A reply missing either key lands here and no page is opened.
                    e.printStackTrace();
                }
            }
        };

        ServerRequestHelper.requestGetForJsonObject(ctx, url, false, es, er);
    }
}
