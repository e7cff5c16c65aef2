/*
 * Shows LogonFragment as a dialog and closes when the dialog reports it is done through
 * onFinishedDialog. Orientation is locked to landscape on tablets and portrait elsewhere, and set
 * again on every configuration change. Launch extras can turn off automatic logon or, for launches
 * from a notification, pass a channel name and program start time to the fragment. The stored app
 * language is then applied to the resources before the update check runs.
 */
package tv.norvator.app.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.Locale;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.LogonFragment;
import app.norvator.tv.online.listeners.LogonDialogListener;
import app.norvator.tv.online.misc.HockeyAppHelper;
import tv.norvator.app.misc.SharedPreferencesHelper;
import tv.norvator.app.misc.SystemHelper;

public class LogonActivity extends SherlockFragmentActivity implements LogonDialogListener {

	public static final String NO_AUTO_LOGIN = "noAutoLogin";	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_fragment_layout);
		
		if(SystemHelper.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		FragmentManager fm = getSupportFragmentManager();
		
		LogonFragment lf = new LogonFragment();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Only the key's presence counts; its boolean value is ignored.
			if (extras.containsKey(NO_AUTO_LOGIN))
				lf.setAutoLogon(false);
			
			// Both conditions are needed: the key must be present and its value must be true.
			if (extras.containsKey("notification") && extras.getBoolean("notification")) {
				lf.setProgramData(extras.getString("channelName"), extras.getLong("programStartTime"));
			}
		}

		lf.show(fm, "logonFragment");
		
		final Resources res = getResources();
		final DisplayMetrics dm = res.getDisplayMetrics();
		final Configuration conf = res.getConfiguration();

		final String locale = SharedPreferencesHelper.getAppLanguage(this);
		// Only "nl" and "fr" change the locale; any other stored value keeps the configuration's
		// current locale. getAppLanguage must not return null, or equals throws.
		if(locale.equals("nl")){	
			conf.locale = new Locale("nl");
		} else if(locale.equals("fr")){
			conf.locale = new Locale("fr");
		}
		
		// Writes the changed locale into the app's Resources, so later lookups through them use
		// that language.
		res.updateConfiguration(conf, dm);

        // update dialog
        HockeyAppHelper.checkForUpdates(LogonActivity.this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(SystemHelper.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}
	
	@Override
	public void onFinishedDialog() {
		// Called by the logon dialog when it is done; closing the activity removes the empty host
		// screen too.
		finish();
	}
}
