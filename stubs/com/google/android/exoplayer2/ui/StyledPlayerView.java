/*
 * Stand-in for exoplayer-ui's StyledPlayerView: the served exoplayer-ui's layouts need its
 * dependencies' resources, which Debian's aapt cannot compile. A FrameLayout that shows the
 * player's video on a SurfaceView, with an overlay above it for the ads loader (the real
 * AdViewProvider). It has no playback controls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class StyledPlayerView extends FrameLayout implements AdViewProvider {
    private final SurfaceView surfaceView;
    private final FrameLayout adOverlay;
    private Player player;

    /**
     * Only the Context constructor exists here, unlike exoplayer-ui's view, which also takes an
     * AttributeSet and inflates its layout.
     */
    public StyledPlayerView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        adOverlay = new FrameLayout(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(adOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike exoplayer-ui, no main-looper check is made here, and the player is only ever bound to
     * a SurfaceView.
     */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
        }
    }

    public void setUseController(boolean useController) {
        // The stand-in has no controls to show or hide.
    }

    public void onResume() {
        // A plain SurfaceView, unlike a GL surface, needs no resume.
    }

    public void onPause() {
        // A plain SurfaceView, unlike a GL surface, needs no pause.
    }

    @Override
    public ViewGroup getAdViewGroup() {
        return adOverlay;
    }
}
