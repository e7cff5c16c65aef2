/*
 * Opens the full-screen player with a home screen already beneath it: the tablet HomeActivity or
 * the phone WatchTvActivity, chosen by device type. Both are started as one stack, with every
 * extra of the incoming intent passed to the player, and this activity finishes straight away.
 */
package app.norvator.tv.online.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.norvator.tv.online.activities.smartphone.WatchTvActivity;
import app.norvator.tv.online.activities.tablet.HomeActivity;
import app.norvator.tv.online.ds.misc.UIHelper;

public class PlayerStarterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent startIntent = getIntent();

		Class c = UIHelper.isTablet(this) ? HomeActivity.class : WatchTvActivity.class;
		Intent[] intents = new Intent[]{
				new Intent(this, c),
				new Intent(this, FullScreenPlayer.class)
		};

		// Treats the finishing starter as the caller, so the home screen is reported as launched
		// by the previous activity.
		intents[0].addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Log.i("PlayerStarterActivity", "redirecting to: " + intents[0].getComponent());
		intents[1].putExtras(startIntent.getExtras());

		startActivities(intents);

		// Finishing keeps this pass-through screen out of the back stack.
		finish();
	}
}
