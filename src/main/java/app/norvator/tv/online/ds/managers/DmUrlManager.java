/*
 * Looks up Dailymotion video data for an id synchronously. It gets an access token from the token
 * manager, builds a request asking for every field listed in the enum, and runs a blocking GET. It
 * then returns either one named field from the JSON reply or the whole reply as text.
 */
package app.norvator.tv.online.ds.managers;

import android.content.Context;
import android.util.Log;

import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DmUrlManager {

	private static final String BASE_URL_DAILYMOTION = "https://api.dailymotion.com/video/";
 
	private DmTokenManager mTokenManager;
	private Context mCtx;

	public static enum DmField {
		id, stream_h264_hq_url, stream_h264_url, stream_h264_ld_url, stream_3gp_url,
	};

	public DmUrlManager(Context ctx) {
		mTokenManager = new DmTokenManager(ctx);
		mCtx = ctx;
	}

	public String retrieveUrlSync(String id, DmField field) {
		String urlStr = null;
		// Without a context nothing is requested and null is returned.
		if (mCtx != null) {
			String token = mTokenManager.retrieveTokenSync();
			String fields = getDmFields();
			// The base address holds no format specifiers, so String.format returns it unchanged
			// and ignores the id; the id is passed to methodHttps on the next line instead.
			String baseUrl = String.format(BASE_URL_DAILYMOTION, id);
			UrlRequestBuilder b=new UrlRequestBuilder(mCtx,baseUrl);
			b.methodHttps(id).addParameter("fields", fields).addParameter("access_token", token);
			
			b.defaultParameter(false);
			String url = b.build();
			String resp = null;
			try {
				// Request failures are swallowed, which leaves resp null, so the method returns
				// null.
				resp = ServerRequestHelper.requestGetForStringSync(mCtx, url,
						true);
			} catch (ServerUnavailableException | UnknownCauseException | NetworkUnavailableException e1) {
			}

			// No response means the request failed; nothing to parse
			if (resp != null) {
				try {
					JSONObject j = new JSONObject(resp);
					if (field != null) {
						// optString gives an empty string rather than null when the reply lacks
						// that field.
						urlStr = j.optString(field.toString());
					} else {
						urlStr = j.toString();
					}
				} catch (JSONException e) {
					Log.w(DmUrlManager.class.getSimpleName(), e);
				}
			}
		}

		return urlStr;
	}

	private String getDmFields() {

		StringBuilder sb = new StringBuilder();
		for (DmField field : DmField.values()) {
			sb.append(field).append(",");
		}
		// Removes the trailing comma, so "id,...,stream_3gp_url," becomes "id,...,stream_3gp_url";
		// the length check stops an empty enum from failing here.
		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		return sb.toString();
	}

}
