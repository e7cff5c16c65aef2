/*
 * Web page fragment whose address is fetched when it attaches. It requests a token and a base URL
 * from the server's capi.aspx method and, on success, passes the built subscription address to
 * setUrlToLoad. View creation is left to WebPageFragment.
 */
package app.norvator.tv.online.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LCMFragment extends WebPageFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		UrlRequestBuilder urlBuilder = new UrlRequestBuilder(activity);
		urlBuilder.method("capi.aspx").addParameter("z", "lcmintegrationtoken").addParameter("v", "4");
		String url = urlBuilder.build();

		ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					String token = jsonObject.getString("token");
					String baseUrl = jsonObject.getString("lcmBaseUrl");

					// baseUrl is concatenated as is, so it must end with its own separator. For
					// example, base "B/" and token "T" give "B/Subscription/Index?token=T".
					String url = baseUrl + "Subscription/Index?token=" + token;
					setUrlToLoad(url);

				} catch (JSONException e) {
					// If either field is missing, the exception is only printed and no URL is set.
					e.printStackTrace();
				}
			}
		};
		// No error listener is passed, so a failed request sets no URL.
		ServerRequestHelper.ListenerResponseError responseError = null;

		ServerRequestHelper.requestGetForJsonObject(activity, url, false, responseSuccess, responseError);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
