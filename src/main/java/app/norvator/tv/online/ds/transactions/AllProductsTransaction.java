/*
 * Fetches purchasable products from the products endpoint and hands them to a
 * ProductAQueryListener. Each method builds a URL with defaultParameter(false) and the app code
 * vft, sends a GET that expects a JSON array, and converts the array with Product's parsing
 * helpers. The station-specific methods pick a callback overload by array size: more than one
 * element yields a list, exactly one a single Product, and none a blank new Product(). A null ctx
 * sends nothing.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.models.Product;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.listeners.ProductAQueryListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AllProductsTransaction {

    /**
     * Offer flags for the of parameter; each is a distinct power of two and is sent as its decimal
     * text, so FLAG_NPVR becomes of=16.
     */
    public static int FLAG_LIVE_TV = 1;
    public static int FLAG_REPLAY = 2;
    public static int FLAG_VOD = 4;
    public static int FLAG_NPVR = 16;


    /**
     * Requests products without station or flag filters and always delivers a list, even for a
     * one-element or empty array, because the whole array is parsed with retriveListOfProducts.
     */
    public static void getNotUserProducts(Context ctx, final ProductAQueryListener<Product> callback) {
        if (ctx != null) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx);
            requestBuilder.method("capi.aspx").addParameter("z", "products").addParameter("a", "vft");
            requestBuilder.defaultParameter(false);

            String stringToBuild = requestBuilder.build();

            ServerRequestHelper.ListenerResponseError error = null;
            ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The array is turned back into text because retriveListOfProducts takes a
                    // JSON string.
                    ArrayList<Product> producList = new Product().retriveListOfProducts(response.toString());
                    callback.onCompleted(producList);
                }
            };

            ServerRequestHelper.requestGetForJsonArray(ctx, stringToBuild, true, responseSuccess, error);

        }
    }

    /**
     * Narrows the request to one station and one offer flag, e.g. stationId 42 with FLAG_VOD adds
     * of=4 and sid=42 to the URL.
     */
    public static void getNotUserProducts(Context ctx, final long stationId, final int flag, final ProductAQueryListener<Product> callback) {
        if (ctx != null) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx);
            requestBuilder.method("capi.aspx").addParameter("z", "products").addParameter("of", flag + "").addParameter("sid", "" + stationId).addParameter("a", "vft");
            requestBuilder.defaultParameter(false);

            String stringToBuild = requestBuilder.build();

            ServerRequestHelper.ListenerResponseError error = new ServerRequestHelper.ListenerResponseError() {
                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError error) {

                }
            };
            ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    // A two-element array gives the listener a list, a one-element array a single
                    // parsed Product, and an empty array a blank Product, so the caller is
                    // answered in each of the three size cases.
                    if (response.length() > 1) {
                        ArrayList<Product> producList = new Product().retriveListOfProducts(response.toString());
                        callback.onCompleted(producList);
                    } else if (response.length() == 1) {
                        try {
                            Product product = new Product().retriveProductFromJson(response.getJSONObject(0));
                            callback.onCompleted(product);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.onCompleted(new Product());
                    }
                }
            };

            ServerRequestHelper.requestGetForJsonArray(ctx, stringToBuild, true, responseSuccess, error);

        }
    }

    /**
     * Asks the capis.aspx upgrade-products endpoint, not capi.aspx, for products that add NPVR on
     * a station; the of value is fixed to FLAG_NPVR. The reply is handled with the same three size
     * cases as the station overload of getNotUserProducts.
     */
    public static void getNPVRProductByStationId(Context ctx, final long stationId, final ProductAQueryListener<Product> callback) {
        if (ctx != null) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx);
            requestBuilder.method("capis.aspx").addParameter("z", "getupgradeproducts").addParameter("a", "vft")
                    .addParameter("of", FLAG_NPVR + "").addParameter("sid", "" + stationId);
            requestBuilder.defaultParameter(false);

            String stringToBuild = requestBuilder.build();

            ServerRequestHelper.ListenerResponseError error = null;
            ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (response.length() > 1) {
                        ArrayList<Product> producList = new Product().retriveListOfProducts(response.toString());
                        callback.onCompleted(producList);
                    } else if (response.length() == 1) {
                        try {
                            Product product = new Product().retriveProductFromJson(response.getJSONObject(0));
                            callback.onCompleted(product);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // no upgrade product available for this station
                        callback.onCompleted(new Product());
                    }
                }
            };
            ServerRequestHelper.requestGetForJsonArray(ctx, stringToBuild, true, responseSuccess, error);
        }
    }

}
