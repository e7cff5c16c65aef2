/*
 * Creates a JavaScript-enabled web view in code. It loads the URL argument on first creation, and
 * saves and restores the view's state across recreation.
 */
package tv.norvator.app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;

import tv.norvator.app.activities.AbstractWebPageActivity;

/**
 * Shows the web page given in the "webPageUrl" argument; links open in the same view.
 */
public class WebPageFragment extends SherlockFragment {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getSherlockActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		// Restored state takes priority over the argument, so a recreated fragment returns to the
		// page the user had reached rather than the starting URL.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else if (getArguments() != null) {
			mWebView.loadUrl(getArguments().getString(AbstractWebPageActivity.WEB_PAGE_URL));
		}
		return mWebView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mWebView is still null if state is saved before onCreateView has run.
		if (mWebView != null) {
			mWebView.saveState(outState);
		}
	}
}
