/*
 * Shows the logon splash layout with the device-specific orientation, tablet background included,
 * and immediately asks UpdateAppManager to show its forced-update dialog over it.
 */
package app.norvator.tv.online.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.managers.UpdateAppManager;
import app.norvator.tv.online.ds.misc.UIHelper;

public class ForceUpdateActivity extends FragmentActivity {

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
		UpdateAppManager.getInstance(this).showForceUpdateDialog(this);
	}
}
