/*
 * Fetches a video's details from the API: it gets a token synchronously, fills the URL template
 * with the video id, every DmField name joined by commas and the token, then runs the request. It
 * returns the requested field as a string, the whole JSON when no field is given, or null on any
 * failure.
 */
package tv.norvator.app.data;

import android.content.Context;

import org.json.JSONObject;

import tv.norvator.app.networking.WebServiceRequest;

public class DmUrlManager {

    /**
     * A system property can replace the base URL; the placeholders take the video id, the field
     * list and the token, in that order.
     */
    private static final String DM_URL_TEMPLATE = System.getProperty("tv.norvator.app.dm", "https://api.dailymotion.com/") + "video/%1$s?fields=%2$s&access_token=%3$s";

    private DmTokenManager mTokenManager;

    public enum DmField {
        id, stream_h264_hq_url, stream_h264_url, stream_h264_ld_url, stream_3gp_url, stream_hls_url
    }

    public DmUrlManager(Context ctx) {
        mTokenManager = new DmTokenManager(ctx);
    }

    public String retrieveUrlSync(String id, DmField field) {
        String result = null;

        String token = mTokenManager.retrieveTokenSync();
        String fields = getDmFields();
        String dmUrl = String.format(DM_URL_TEMPLATE, id, fields, token);

        WebServiceRequest request = new WebServiceRequest(null, mTokenManager.getContext());
        request.setURL(dmUrl);
        try {
            String dmJson = request.execute();
            JSONObject obj = new JSONObject(dmJson);
            // optString does not throw when the field is absent, unlike getString.
            result = field != null ? obj.optString(field.toString()) : obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getDmFields() {
        StringBuilder sb = new StringBuilder();
        // Joins the enum names in declaration order, for example
        // "id,stream_h264_hq_url,...,stream_hls_url", with the trailing comma then removed.
        for (DmField f : DmField.values()) {
            sb.append(f).append(",");
        }
        //delete last ","
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }
}
