/*
 * Completion listener for a proximity check that decides whether a live stream request may go on.
 * It keeps the getStreamUrl arguments given at construction; on MISMATCH or UNSET it shows the
 * matching location error dialog with a runnable that calls player.exitPlayer, on UNKNOWN_ERROR it
 * exits at once, and on any other status it repeats the stored request through
 * player.getStreamUrl. exitPlayer closes the player only when nothing is playing.
 */
package app.norvator.tv.online.playback;

import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.transactions.ProximityDetection;

class ProximityStatusListener implements OnCompleteListener<ProximityDetection.ProximityStatus> {
    final String streamId;
    final String error;
    final long blackoutEnd;
    final long stationId;
    final int flags;
    final Player player;

    ProximityStatusListener(Player player, String streamId, String error, long blackoutEnd, long stationId, int flags) {
        this.player = player;
        this.streamId = streamId;
        this.error = error;
        this.blackoutEnd = blackoutEnd;
        this.stationId = stationId;
        this.flags = flags;
    }
    @Override
    public void onCompleted(ProximityDetection.ProximityStatus status) {
        switch (status) {
            case MISMATCH:
                ProximityDetection.showLocationErrorDialog(player.getContext(), new ExitOnLocationMismatch(this));
                break;
            case UNSET:
                ProximityDetection.showUnsetLocationErrorDialog(player.getContext(), new ExitOnUnsetLocation(this));
                break;
            case UNKNOWN_ERROR:
                player.exitPlayer();
                break;
            default:
                player.getStreamUrl(streamId,error,blackoutEnd,stationId,flags);
                break;
        }
    }
}
