/*
 * Runnable for the location-mismatch dialog; running it calls exitPlayer on the listener's player,
 * which closes it only when idle.
 */
package app.norvator.tv.online.playback;

class ExitOnLocationMismatch implements Runnable {
    final ProximityStatusListener listener;
    ExitOnLocationMismatch(ProximityStatusListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.player.exitPlayer();
    }
}
