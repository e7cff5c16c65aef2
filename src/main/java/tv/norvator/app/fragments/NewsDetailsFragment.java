/*
 * Shows either an ad banner or a news HTML page in a single WebView. On resume, the fragment
 * records a statistics event and calls loadAd. loadAd reuses cached content if that content is an
 * ad; otherwise it fetches an ad body on a background thread with AdZoneIdTransaction and renders
 * it full-size with JavaScript on. loadNews is the news counterpart: it requests mobinews.aspx
 * with a device zone name and a language code, and keeps the second element of the returned JSON
 * array. Both paths share the static mContent and mContentAd, so the cached content and its kind
 * persist across instances of this fragment.
 */
package tv.norvator.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import tr.ixvoza.app.R;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.BannerDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.transactions.AdZoneIdTransaction;

public class NewsDetailsFragment extends SherlockFragment {

	private View mRoot;
	/**
	 * Static, so shared by every instance. mContentAd records which loader filled it, and each
	 * loader reuses the cache only when the flag matches its own kind.
	 */
	private static String mContent;
	private static boolean mContentAd;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mRoot = inflater.inflate(R.layout.fragment_home_news, null);
		return mRoot;
	}

	/**
	 * 
	 * @param body
	 *            News body
	 */
	private void updateUI(final String body) {
		try {
			WebView wv = (WebView) mRoot.findViewById(R.id.news_webview);
			wv.setHorizontalScrollBarEnabled(false);

			// The news body is wrapped in html tags and rendered without enabling JavaScript,
			// unlike the ad path.
			wv.loadDataWithBaseURL("", "<html>" + body + "</html>", "text/html", "UTF-8", null);

		} catch (Exception e) {
			Log.e("NewsDetailsFragment", "Cannot update News UI!");
		}
	}

	private void updateUIForAd(String result) {
		WebView wv = (WebView) mRoot.findViewById(R.id.news_webview);

		// Clears the root padding and the WebView margins so the ad fills the whole fragment.
		mRoot.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0); // left, top, right, bottom
		wv.setLayoutParams(params);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.setVisibility(View.VISIBLE);

		wv.loadDataWithBaseURL("file:///not_used/anyway", Utils.getAdBody(result), "text/html", "UTF-8", null);

		// Published every time an ad is shown, including when it comes from the cache.
		StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new BannerDictionary("home"));
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new AppDictionary("mobistar news"));
		loadAd();
	}

	protected final void loadAd() {
		// A cached ad is shown at once with no network call. Cached news or an empty cache
		// triggers a new ad fetch.
		if (mContent != null && mContentAd) {
			updateUIForAd(mContent);
		} else {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					try {
						// Runs off the UI thread. Network-unavailable and not-logged-in failures
						// are logged and become a null result.
						return new AdZoneIdTransaction(SystemHelper.isTablet(getSherlockActivity()),
								2).execute();
					} catch (NetworkUnavailableException e) {
						e.printStackTrace();
					} catch (NotLoggedInException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					Log.d(AbstractChannelsFragment.class.getSimpleName(), "Ad ZoneID transaction finished");
					// A null result leaves the WebView and the cache unchanged. A non-null result
					// is cached as ad content before it is rendered.
					if (result != null) {
						mContent = result;
						mContentAd = true;
						updateUIForAd(result);
					}
				}

			}.execute();
		}
	}

	protected final void loadNews() {

		final boolean tablet = SystemHelper.isTablet(getSherlockActivity());
		if (mContent != null && !mContentAd)
			updateUI(mContent);
		else {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {

					WebServiceRequest request = new WebServiceRequest("mobinews.aspx", getSherlockActivity());
					request.addParameter("cmd", "info2");
					request.addParameter("zoneName", getParameterName(tablet));
					// Maps the device language to the service's code: French to LANG_fr-BE, "nl"
					// to LANG_nl-BE, anything else to LANG_en. For example, a German device gets
					// LANG_en.
					String systemLang = Locale.getDefault().getLanguage();
					String lang;
					if (systemLang.equals(Locale.FRENCH.getLanguage())) {
						lang = "LANG_fr-BE";
					} else if (systemLang.equals("nl")) {
						lang = "LANG_nl-BE";
					} else {
						lang = "LANG_en";
					}
					request.addParameter("language", lang);
					request.addParameter("format", "html");
					try {

						String response = request.execute();
						JSONArray jArray = new JSONArray(response);
						// Only the element at index 1 is used as the body. A shorter array raises
						// JSONException, which is caught and turns into null.
						return jArray.getString(1);

					} catch (NotLoggedInException e) {
						e.printStackTrace();
					} catch (NetworkUnavailableException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						mContent = result;
						mContentAd = false;
						updateUI(result);
					}
				}

			}.execute();
		}
	}

	protected String getParameterName(boolean tablet) {
		return tablet ? "AndroidTablet.Info2" : "AndroidMobile.Info2.Retina";
	}

}
