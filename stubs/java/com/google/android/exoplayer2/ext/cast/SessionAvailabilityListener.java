/*
 * Stand-in for ExoPlayer's cast extension (com.google.android.exoplayer2:extension-cast 2.14.x), which no registry
 * here serves. Only the listener the app's own cast player (tr.ixvoza.app.helpers.casting.CastPlayer) and
 * CastPlayerManager use, written from those callers.
 */
package com.google.android.exoplayer2.ext.cast;

/** Told when a Cast session becomes available and when it goes away. */
public interface SessionAvailabilityListener {

    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
