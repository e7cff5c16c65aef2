/*
 * Entry screen that shows a LogonFragment dialog over a splash layout and finishes when that
 * dialog is cancelled or reports it is done. On create it locks the orientation, clears obsolete
 * preferences and runs the update check. Each resume shows a fresh dialog only if none is already
 * attached, and the NO_AUTO_LOGIN extra turns off automatic logon for that dialog.
 */
package app.norvator.tv.online.activities;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.fragments.LogonFragment;
import app.norvator.tv.online.listeners.LogonDialogListener;
import app.norvator.tv.online.misc.HockeyAppHelper;

public class LogonActivity extends FragmentActivity implements LogonDialogListener {


	private LogonFragment lf;
	/**
	 * Only the presence of this key matters; its value is never read.
	 */
	public static final String NO_AUTO_LOGIN = "noAutoLogin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.logon_activity_layout);

		if (UIHelper.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			findViewById(R.id.contener).setBackgroundResource(R.drawable.splash_t);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		SharedPreferencesHelper.cleanObsoletePrefs(this);
        /* Hockey app update */
		HockeyAppHelper.checkForUpdates(this);
	}


	/**
	 * A new LogonFragment is shown on resume unless one is already present, so returning to this
	 * activity shows the dialog again.
	 */
	@Override
	protected void onResume() {
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the dialog itself, so showing another
		// would stack duplicates.
		if (fm.findFragmentByTag("logonFragment") != null) {
			super.onResume();
			return;
		}
		lf = new LogonFragment();

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(NO_AUTO_LOGIN)) {
			lf.setAutoLogon(false);
		}
		// Cancelling the dialog ends the activity through the same path as a finished logon.
		lf.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onFinishedDialog();
			}
		});
		lf.show(fm, "logonFragment");
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The orientation lock is applied again after each configuration change.
		if (UIHelper.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onFinishedDialog() {
		finish();
	}

}
