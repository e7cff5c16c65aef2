/*
 * Loads the genre tree from the EPG endpoint and hands it to the listener as parsed supergenres.
 * The URL asks for format cg, version 3, the preferred languages from EpgAqDataAccess and the
 * device type from RequestsHelper, and the JSON array reply goes through
 * Supergenre.getSupergenres. A null ctx sends nothing.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.models.Supergenre;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;

import org.json.JSONArray;
import org.json.JSONException;

public class GenreTransaction {

    public static void getGenres(final Context ctx, final AQueryOnCompleteListener<String> callback) {
        if (ctx != null) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx).method("epg.aspx").addParameter("f_format", "cg").addParameter("v", "3").addParameter("lng", EpgAqDataAccess.getProfferedLangs(ctx)).addParameter("d", RequestsHelper.getDevType(ctx, false));
            String url = requestBuilder.build();

            ServerRequestHelper.ListenerResponseError error = new ServerRequestHelper.ListenerResponseError() {
                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError error) {

                }
            };

            ServerRequestHelper.ListenerResponseSuccess<JSONArray> response = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // A null callback is allowed: the reply is then not parsed at all, and a
                        // JSONException from getSupergenres is caught here instead of reaching the
                        // listener.
                        if (null != callback) {
                            callback.onCompleted(Supergenre.getSupergenres(response));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, response, error);
        }
    }
}
