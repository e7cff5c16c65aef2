/*
 * Forwards broadcasts to FullScreenPlayer and stamps a playback mode extra that it derives from
 * which extras the intent carries. The intent is reused as is, so its original extras still reach
 * the player.
 */
package app.norvator.tv.online.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.ds.models.VODMovie;

public class PlayerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

        Log.d(this.getClass().getSimpleName(), "PlayerReceiver got the broadcast");

        intent.setClass(context, FullScreenPlayer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Pick the playback mode from the extras present
        int mode = -1;
        // The branches are checked in order: a channel id wins over a VOD id, and within VOD a
        // trailer flag wins over the AVOD flag. If none of the keys is present, mode stays -1.
        if (intent.hasExtra("tr.ixvoza.app.playback.CHANNEL_ID")) {
            mode = 0;
        } else if (intent.hasExtra("tr.ixvoza.app.playback.VOD_ID")) {
            if (intent.hasExtra("app.norvator.tv.online.playback.vod.EXTRA_IS_TRAILER")) {
                mode = 2;
            } else if (intent.hasExtra(VODMovie.EXTRA_AVOD)) {
                mode = 5;
            } else {
                mode = 1;
            }
        } else if (intent.hasExtra("tr.ixvoza.app.playback.RECORDING_MODE")) {
            mode = 6;
        }

        // A replay stream overrides any mode chosen above, so channel id plus replay gives 3, not
        // 0.
        if (intent.hasExtra("tr.ixvoza.app.playback.REPLAY_STREAM")) {
            mode = 3;
        }

        intent.putExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", mode);
        context.startActivity(intent);
	}
}
