/*
 * Shows the selfcare.aspx page in the inherited web view.
 */
package app.norvator.tv.online.fragments;

import android.app.Activity;

import app.norvator.tv.online.ds.network.UrlRequestBuilder;

/**
 * Self-care: the FAQ page of the service (selfcare.aspx), with the account's device parameters.
 */
public class SelfCareFragment extends WebPageFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set in onAttach, before any view exists, so WebPageFragment keeps the address and loads
		// it once onCreateView runs.
		setUrlToLoad(new UrlRequestBuilder(activity).method("selfcare.aspx").build());
	}
}
