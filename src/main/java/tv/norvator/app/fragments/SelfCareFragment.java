/*
 * Reuses the parent's JavaScript-enabled web view. On first creation only, it loads a self-care
 * request URL built from the device id through WebServiceRequest.
 */
package tv.norvator.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

/**
 * Self-care page, shown by SelfCareActivity (phone and tablet): the service's page (selfcare.aspx), with the
 * account's device parameters.
 */
public class SelfCareFragment extends WebPageFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView page = (WebView) super.onCreateView(inflater, container, savedInstanceState);
		// After recreation, the parent has already restored the web view's saved state, so the
		// request is not built or loaded again.
		if (savedInstanceState == null) {
			WebServiceRequest request = new WebServiceRequest("selfcare.aspx", getSherlockActivity());
			request.addParameter("a", "vft");
			request.addParameter("u", SystemHelper.getDeviceId(getSherlockActivity()));
			// Loaded after the parent's onCreateView, so this URL replaces any argument URL the
			// parent started.
			page.loadUrl(request.buildRequest());
		}
		return page;
	}
}
