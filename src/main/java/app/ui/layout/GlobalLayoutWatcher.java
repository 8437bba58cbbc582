/*
 * Watches a view tree's layout passes to record when a banner is shown. On each pass it checks
 * whether the controller's adViewLayout is shown; if so, it detaches the controller's
 * layoutWatcher and calls trackBurl. The listener is cast to BannerAdController, so it must be
 * one. detach clears the observer and listener, so any later pass that still arrives returns
 * early.
 */
package app.ui.layout;

import android.view.View;
import android.view.ViewTreeObserver;

import com.zalnelia.improvedigital.sdk.banner.BannerAdController;

public final class GlobalLayoutWatcher {
    public LayoutWatcherListener listener;
    public boolean attached;
    public ViewTreeObserver observer;

    /**
     * Runs on every layout pass. Once the banner counts as shown, the watcher is detached and
     * trackBurl is called.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (listener == null) {
                return;
            }
            int percentage = GlobalLayoutWatcher.this.visiblePercent();
            BannerAdController bannerAdController = (BannerAdController) listener;
            // visiblePercent only returns 0 or 100, so this fires as soon as the view is shown at
            // all.
            if (percentage > 0) {
                if (bannerAdController.layoutWatcher != null) {
                    bannerAdController.layoutWatcher.detach();
                }
                bannerAdController.trackBurl();
            }
        }
    };

    public GlobalLayoutWatcher(LayoutWatcherListener listener, ViewTreeObserver observer) {
        this.listener = listener;
        this.observer = observer;
    }

    /** Returns 100 when the banner view is shown, 0 otherwise. */
    public final int visiblePercent() {
        View adView = ((BannerAdController) listener).adViewLayout;
        boolean shown = adView != null && adView.isShown();
        return shown ? 100 : 0;
    }

    public final void detach() {
        // The listener is removed only from a live observer, but both references are cleared
        // either way.
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
            attached = false;
        }
        observer = null;
        listener = null;
    }
}
