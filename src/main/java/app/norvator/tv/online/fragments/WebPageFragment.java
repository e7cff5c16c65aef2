/*
 * Holds one WebView and the address to show in it. Both onCreateView and setUrlToLoad load the
 * stored address, so whichever of them runs second does the loading. A null address is stored but
 * never loaded.
 */
package app.norvator.tv.online.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page in the app. The address may be set before the view exists (it is loaded when the
 * view is created) or later (it is loaded at once).
 */
public class WebPageFragment extends Fragment {
	private WebView mWebView;
	private String mUrlToLoad;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// links open in this view, not in a browser
		mWebView.setWebViewClient(new WebViewClient());
		if (mUrlToLoad != null) {
			mWebView.loadUrl(mUrlToLoad);
		}
		return mWebView;
	}

	@Override
	public void onDestroyView() {
		// Dropping the reference makes setUrlToLoad only store the address until a new view is
		// created, and that new view then loads it.
		mWebView = null;
		super.onDestroyView();
	}

	public void setUrlToLoad(String url) {
		mUrlToLoad = url;
		if (mWebView != null && url != null) {
			mWebView.loadUrl(url);
		}
	}
}
