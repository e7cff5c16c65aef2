/*
 * Forwards every broadcast it receives to BlankParentalDialogActivity by retargeting the same
 * Intent, so all of its extras reach the activity.
 */
package app.norvator.tv.online.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.norvator.tv.online.activities.BlankParentalDialogActivity;

public class ParentalDialogReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

        Log.d(this.getClass().getSimpleName(), "ParentalDialog got the broadcast");

        intent.setClass(context, BlankParentalDialogActivity.class);
        // Needed because a receiver's Context is not an Activity, and starting an activity from
        // such a Context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}

}
