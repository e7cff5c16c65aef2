/*
 * Turns the received broadcast into an activity start. The same intent, extras included, is
 * redirected to the full-screen player and tagged with a mode number chosen from the extras it
 * carries.
 */
package tv.norvator.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tv.norvator.app.activities.FullScreenPlayer;
import tv.norvator.app.playback.Player;

/**
 * Receiver that starts the full screen player.
 * 
 */
public class PlayerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(getClass().getSimpleName(), "PlayerReceiver got the broadcast");

		intent.setClass(context, FullScreenPlayer.class);
		// Required because the context given to a receiver is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Stays -1 when none of the known extras is present.
		int mode = -1;
		
		if (intent.hasExtra("tr.ixvoza.app.playback.CHANNEL_ID"))
			mode = 0;
		else if (intent.hasExtra("tr.ixvoza.app.playback.vod.EXTRA_TRAILER_URL"))
			mode = 2;
		else if (intent.hasExtra("tr.ixvoza.app.playback.VOD_ID")) {
			if (intent.hasExtra(Player.VodItem.EXTRA_AVOD))
				mode = 5;
			else
				mode = 1;
		}
		
		// Checked after the others, so a replay or catchup extra overrides any mode set above; for
		// example, a channel id plus a replay stream gives 3.
		if (intent.hasExtra("tr.ixvoza.app.playback.REPLAY_STREAM"))
			mode = 3;
		else if (intent.hasExtra("tr.ixvoza.app.playback.CATCHUP_STREAM"))
			mode = 4;

		intent.putExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", mode);
		
		context.startActivity(intent);
	}
	
}
