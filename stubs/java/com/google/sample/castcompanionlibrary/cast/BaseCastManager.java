/*
 * Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary), which no registry serves:
 * only the members app.norvator.tv.online calls. It finds no Cast device, so it is never connected.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;

public abstract class BaseCastManager {
    protected int mUiCounter;

    /** The stand-in has no Play services to check. */
    public static boolean checkGooglePlayServices(Activity activity) {
        // Always false, unlike the library, which reports whether Play services are available.
        return false;
    }

    public void enableFeatures(int capabilities) { }

    public void reconnectSessionIfPossible(int timeoutInSeconds) { }

    public boolean isConnected() {
        return false;
    }

    public void incrementUiCounter() { mUiCounter++; }

    public void decrementUiCounter() { mUiCounter--; }

    /** No route button: there is no Cast device to route to. */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            // The library attaches a route action provider rather than hiding the item.
            item.setVisible(false);
        }
        return item;
    }

    protected void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException("not connected to a Cast device");
        }
    }
}
