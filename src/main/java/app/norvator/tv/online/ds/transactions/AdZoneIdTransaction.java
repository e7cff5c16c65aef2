/*
 * Looks up an ad zone id for one screen of the app. getAdZoneId maps the AdType and the isTablet
 * flag to a zone name, adds it to a zoneid.aspx URL as zoneName, and sends a GET whose JSON object
 * reply is reduced to a string for the caller's listener. When ctx is null nothing is sent and the
 * listener is not called.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AdZoneIdTransaction {

    public static final String AD_TYPE = "AdType";

    private static final String METHOD_NAME = "zoneid.aspx";

    private static final String HOME_PARAMETER = "AndroidTablet.HomePage.Banner";

    private static final String TABLET_EPG_PARAMETER = "AndroidTablet.Guide.Banner";
    private static final String TABLET_PLAYER_PARAMETER = "AndroidTablet.Player.Banner";

    private static final String PHONE_LIVE_PARAMETER = "AndroidPhone.Live.Banner";
    private static final String PHONE_VOD_PARAMETER = "AndroidPhone.Vod.Banner";
    private static final String PHONE_AVOD_PARAMETER = "AndroidPhone.Avod.Banner";
    private static final String PHONE_PARTNER_PARAMETER = "AndroidPhone.Partner.Banner";
    private static final String PHONE_EPG_PARAMETER = "AndroidPhone.Guide.Banner";
    private static final String PHONE_PLAYER_PARAMETER = "AndroidPhone.Player.Banner";
    private static final String PHONE_CATCHUP_PARAMETER = "AndroidPhone.Catchup.Banner";

    /**
     * Screens that can ask for a zone; each constant has its own case in getAdZoneId.
     */
    public enum AdType {
        EPG, LIVE, AVOD, PLAYER, HOME, VOD, PARTNER, CATCHUP
    }

    public static void getAdZoneId(Context ctx, boolean isTablet, final AdType type, final AQueryOnCompleteListener<String> callback) {
        if (ctx != null) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx).method(METHOD_NAME);
            String parameter;
            // Only EPG and PLAYER depend on isTablet. LIVE, VOD, PARTNER, AVOD and CATCHUP always
            // use a phone zone name, and HOME always uses the tablet home name, so (VOD, true)
            // still sends AndroidPhone.Vod.Banner.
            switch (type) {
                case LIVE:
                    parameter = PHONE_LIVE_PARAMETER;
                    break;
                case EPG:
                    if (isTablet) {
                        parameter = TABLET_EPG_PARAMETER;
                    } else {
                        parameter = PHONE_EPG_PARAMETER;
                    }
                    break;
                case PLAYER:
                    if (isTablet) {
                        parameter = TABLET_PLAYER_PARAMETER;
                    } else {
                        parameter = PHONE_PLAYER_PARAMETER;
                    }
                    break;
                case HOME:
                    parameter = HOME_PARAMETER;
                    break;
                case VOD:
                    parameter = PHONE_VOD_PARAMETER;
                    break;
                case PARTNER:
                    parameter = PHONE_PARTNER_PARAMETER;
                    break;
                case AVOD:
                    parameter = PHONE_AVOD_PARAMETER;
                    break;
                case CATCHUP:
                    parameter = PHONE_CATCHUP_PARAMETER;
                    break;
                // Every current AdType constant has a case, so this is reached only if a constant
                // is added to AdType without a matching case here.
                default:
                    throw new IllegalArgumentException("Wrong type for AdZoneIdTransaction!");
            }

            requestBuilder.addParameter("zoneName", parameter);
            final String url = requestBuilder.build();

            ServerRequestHelper.ListenerResponseError error = null;
            ServerRequestHelper.ListenerResponseSuccess<JSONObject> response = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A reply with Succeed false reports the zone id as the string "-1", so
                        // the listener gets a string in both branches; a missing or mistyped
                        // Succeed or ZoneId key goes to the catch below.
                        if (response.getBoolean("Succeed")) {
                            callback.onCompleted(response.getString("ZoneId"));
                        } else {
                            callback.onCompleted("-1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };


            // The zone id reaches the caller only through callback, never as a return value of
            // getAdZoneId.
            ServerRequestHelper.requestGetForJsonObject(ctx, url, true, response, error);
        }
    }

}
