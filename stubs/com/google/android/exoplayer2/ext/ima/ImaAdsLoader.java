/*
 * Stand-in for ExoPlayer's IMA extension loader: the IMA ad SDK is not served by the registries
 * this project builds from, and an ad service is not rebuilt. It is a real ExoPlayer AdsLoader
 * that keeps the ad event listener it is built with and, on start, reports an ad playback state
 * with no ad groups, so the player plays the content. It neither fetches nor plays the VAST ad and
 * sends no ad events itself: whoever plays IMA's part sends them to adEventListener.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {
    public final AdEvent.AdEventListener adEventListener;
    private Player player;

    private ImaAdsLoader(AdEvent.AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    @Override
    public void setPlayer(Player player) {
        // No looper check is made here, unlike the IMA extension, which requires this call and the
        // player to be on the main looper.
        this.player = player;
    }

    @Override
    public void release() {
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        // Every content type is taken: the stand-in loads no ad media of its own.
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        if (player == null) {
            throw new IllegalStateException("Set the player with setPlayer before preparing it");
        }
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        // Nothing was started that runs on: start only reported the playback state.
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex,
                                      int adIndexInAdGroup) {
        // The playback state has no ad groups, so no ad media is ever prepared.
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex,
                                   int adIndexInAdGroup, IOException exception) {
        // As above: no ad media is ever prepared.
    }

    public static final class Builder {
        private AdEvent.AdEventListener adEventListener;

        /**
         * The context is ignored here, unlike IMA's Builder, which keeps the application context
         * to create the SDK's objects.
         */
        public Builder(Context context) {
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(adEventListener);
        }
    }
}
