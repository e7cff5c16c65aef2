/*
 * Stand-in for ExoPlayer's IMA extension (com.google.android.exoplayer2:extension-ima 2.14.x), which no registry here
 * serves; the IMA SDK itself (interactivemedia 3.22.0) is served and gives AdEvent. Written from the calls of
 * tr.ixvoza.app.activities.VodVideoPlayerActivity (Builder, setAdEventListener, buildForAdTag, setPlayer, stop,
 * release) plus the AdsLoader contract that ExoPlayer's AdsMediaSource drives.
 * It requests no ads: every ad tag is answered with an ad playback state without ad groups, as when the ad server
 * has no ad to serve, so the content plays at once and no AdEvent is sent.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {

        private final Context context;
        @Nullable private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader(adTagUri, adEventListener);
        }
    }

    private final Uri adTagUri;
    /**
     * The ad tag and listener are kept but never read, unlike the library, which loads ads from
     * the tag and sends their events to the listener.
     */
    @Nullable private final AdEvent.AdEventListener adEventListener;
    @Nullable private Player player;

    private ImaAdsLoader(Uri adTagUri, @Nullable AdEvent.AdEventListener adEventListener) {
        this.adTagUri = adTagUri;
        this.adEventListener = adEventListener;
    }

    @Override
    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    /** Stops the ad playing now; no ad ever plays here. */
    public void stop() {
    }

    @Override
    public void release() {
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider, EventListener eventListener) {
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    /**
     * This is empty here, unlike the library, which marks the failed ad in the playback state so
     * the content goes on.
     */
    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }
}
