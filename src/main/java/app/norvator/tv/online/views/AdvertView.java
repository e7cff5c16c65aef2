/*
 * Shows an ad banner inside a WebView. startLoadAd asks AdZoneIdTransaction for a zone id for the
 * device class and ad type, and its callback hands the id to onAdIdRetrieved. That method stores
 * the id and sets the view height to 52 dp. It then either hides the view when there is no id or
 * context, or renders the HTML that Utils.getAdBody builds for the id. Link clicks inside the ad
 * open WebPageActivity instead of navigating in place, and each rendered ad publishes a banner
 * statistics event.
 */
package app.norvator.tv.online.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.norvator.tv.online.activities.WebPageActivity;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.statistics.BannerDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.transactions.AdZoneIdTransaction;

import java.util.List;

public class AdvertView extends WebView {

	private String mId;

	public AdvertView(Context context) {
		super(context);
	}

	public AdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startLoadAd(AdZoneIdTransaction.AdType type) {
		// The tablet flag is computed from the current context on each call, so phone and tablet
		// layouts can receive different zone ids.
		AdZoneIdTransaction.getAdZoneId(getContext(), UIHelper.isTablet(getContext()), type, new AQueryOnCompleteListener<String>() {

			@Override
			public void onCompleted(List<String> results) {
			}

			@Override
			public void onCompleted(Object results) {
				// A result of "-1" means no zone is available and is turned into null, which makes
				// onAdIdRetrieved hide the view.
				if (!results.equals("-1")) {
					onAdIdRetrieved((String)results);
				} else {
					onAdIdRetrieved(null);
				}
			}
		});
	}

	public void onAdIdRetrieved(String id) {
		mId = id;
		Log.d(getClass().getSimpleName(), "Ad ID retrieved! " + id);
		try {
			// getLayoutParams returns null until the view has a parent layout; in that case the
			// load is abandoned and the view is left neither shown nor hidden.
			this.getLayoutParams().height = Utils.dip(getContext(), 52.0F);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}

		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// This check comes after the height change, so a view without an ad still gets 52 dp
		// before GONE removes it from layout.
		if ((getContext() == null) || (id == null)) {
			setVisibility(View.GONE);
			return;
		}

		getSettings().setJavaScriptEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		setVisibility(View.VISIBLE);

		
        // The base URL only gives the ad markup a file origin for relative references; the path
        // itself is not loaded.
        loadDataWithBaseURL("file:///not_used/anyway", Utils.getAdBody(id), "text/html", "UTF-8", null);
        
        setWebViewClient(new WebViewClient(){    
        	   @Override
        	   public boolean shouldOverrideUrlLoading(WebView view, String url)
        	   {
        	       // Returning true stops the WebView from following the link, so each navigation
        	       // the ad triggers opens in WebPageActivity under the extra key webPageUrl.
        	       Intent intent = new Intent(getContext(), WebPageActivity.class);
        	       intent.putExtra("webPageUrl", url);
        	       getContext().startActivity(intent);
        	       return true;
        	   }
        });
        
    	// The event carries the fixed label epg whatever ad type was requested.
    	StatisticsManager.getInstance(getContext()).publishEvent(new BannerDictionary("epg"));

	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Bundle params = new Bundle();
		params.putString("ad_name", mId);

		// Touches are passed on to WebView's own touch handling, so links in the ad respond.
		return super.onTouchEvent(event);
	}

}
