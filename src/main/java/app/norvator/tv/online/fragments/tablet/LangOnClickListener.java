/*
 * Click handler that switches the app's resource locale to a given language code, then opens an
 * optional next activity and always finishes the current one.
 */
package app.norvator.tv.online.fragments.tablet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Locale;

public class LangOnClickListener implements View.OnClickListener {

	private Activity mActivity;
	private String mLang;
	private Intent mNextIntent;

	public LangOnClickListener(Activity ctx, String lang, Intent nextIntent) {
		mActivity = ctx;
		mLang = lang;
		mNextIntent = nextIntent;
	}

	@Override public void onClick(View v) {
		Resources res = mActivity.getResources();
		//Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(mLang);
		// The locale is applied before the next activity starts, so that activity is created after
		// the change. A null intent just closes the current screen.
		res.updateConfiguration(conf, dm);
		if(mNextIntent != null){
			mActivity.startActivity(mNextIntent);
		}
		mActivity.finish();
	}
}
