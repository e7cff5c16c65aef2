/*
 * Shows an HTML ad from the app's assets in a WebView that fills a given RelativeLayout, and
 * removes it when a countdown ends. The constructor builds and attaches the view and records a
 * banner statistics event. The caller must then call start(), inherited from CountDownTimer, for
 * onFinish to remove the view after millisInFuture. A touch hides the ad early, but the view stays
 * attached until onFinish.
 */
package app.norvator.tv.online.misc;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.norvator.tv.online.ds.statistics.BannerDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;

public class AdTimer extends CountDownTimer {
	private WebView wv;
	private RelativeLayout rl;

	public AdTimer(long millisInFuture, final Context ctx, RelativeLayout rl, boolean bSample)
    {
		// Ticks every 1000 ms, but onTick does nothing, so only onFinish has an effect.
		super(millisInFuture, 1000);
		wv = new WebView(ctx);
		this.rl = rl;

		wv.setWebViewClient(new WebViewClient () {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Clears the WebView cache after each page load, alongside LOAD_NO_CACHE set
				// below.
				view.clearCache(true);

				view.destroyDrawingCache();
			}
		} );

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A wide viewport together with overview mode scales the page to fit the view's width.
		wv.getSettings().setUseWideViewPort(true);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		if (Build.VERSION.SDK_INT >= 7)	{
			wv.getSettings().setLoadWithOverviewMode(true);

		}

		// bSample chooses between two bundled asset pages.
		String source = bSample ? "file:///android_asset/ad190.html" : "file:///android_asset/ad191.html";

		wv.loadUrl(source);
		wv.setBackgroundColor(Color.BLACK);
		wv.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch hides the ad; returning false leaves the event unconsumed for other
				// handlers.
				wv.setVisibility(View.GONE);
				return false;
			}
		});

		// The container's own params are set to MATCH_PARENT and reused for the WebView, so the
		// container and the ad both fill the parent.
		rl.getLayoutParams().width = LayoutParams.MATCH_PARENT;

		rl.getLayoutParams().height = LayoutParams.MATCH_PARENT;

		rl.addView(wv, rl.getLayoutParams());

		// The banner event tagged "startup" is published at construction, not when the timer
		// starts.
		StatisticsManager.getInstance(ctx).publishEvent(new BannerDictionary("startup"));
	}
 
	@Override
	public void onTick(long millisUntilFinished) {

	}
 
	@Override
	public void onFinish() {
		// Removes the WebView even if a touch has already hidden it.
		rl.removeView(wv);
	}
}
