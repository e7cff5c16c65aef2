/*
 * Runnable for the unset-location dialog; running it calls exitPlayer on the listener's player,
 * which closes it only when idle.
 */
package app.norvator.tv.online.playback;

class ExitOnUnsetLocation implements Runnable {
    final ProximityStatusListener listener;
    ExitOnUnsetLocation(ProximityStatusListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.player.exitPlayer();
    }
}
