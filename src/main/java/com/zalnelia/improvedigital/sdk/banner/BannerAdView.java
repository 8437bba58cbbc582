/*
 * Layout view that shows a banner. Each instance creates its own BannerAdController from its XML
 * attributes and delegates to it. The public setters change the controller's placement, size and
 * listener. loadAd requests an ad once the ads module reports that it is initialized, and the
 * refresh methods start or stop the timer. destroy tears down the timer, subscriptions, renderer
 * and layout watcher, then removes the view from its parent.
 */
package com.zalnelia.improvedigital.sdk.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.ui.layout.GlobalLayoutWatcher;
import refresh.RefreshTimer;
import renderer.BaseAdRenderer;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

import io.reactivex.disposables.Disposable;

public class BannerAdView extends RelativeLayout {
    private BannerAdController bannerAdController;

    public BannerAdView(Context context) {
        super(context);
        initialize(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        bannerAdController = new BannerAdController(this, attrs);
    }

    /**
     * Before initialization the call fails with NotInitialized through onAdFailedToLoad, and the
     * timer is not started. Otherwise one request goes out now, and with auto refresh on the timer
     * repeats it every 30 seconds.
     */
    public void loadAd() {
        BannerAdController controller = this.bannerAdController;
        if (!controller.config.initialized) {
            ErrorCodes errorCode = ErrorCodes.NotInitialized;
            controller.onAdError(new AdsError(errorCode,
                    errorCode.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));
        } else {
            controller.requestAd();
            if (controller.autoRefresh) {
                controller.refreshTimer.start();
            }
        }
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        bannerAdController.adSize = bannerAdSize;
    }

    /**
     * Called by the renderer when an ad loads; clearing the children first keeps only the newest
     * ad view.
     */
    public void addAdView(View adView, RelativeLayout.LayoutParams layoutParams) {
        removeAllViews();
        addView(adView, layoutParams);
    }

    public void startAutoRefresh() {
        BannerAdController controller = this.bannerAdController;
        controller.autoRefresh = true;
        // start does nothing while the timer is already running, so repeated calls do not stack
        // intervals.
        controller.refreshTimer.start();
    }

    public void stopAutoRefresh() {
        BannerAdController controller = this.bannerAdController;
        controller.autoRefresh = false;
        // Disposing and clearing the subscription lets a later start create a fresh interval. A
        // request already in flight still completes.
        RefreshTimer refreshTimer = controller.refreshTimer;
        Disposable subscription = refreshTimer.subscription;
        if (subscription != null) {
            subscription.dispose();
            refreshTimer.subscription = null;
        }
    }

    public void destroy() {
        BannerAdController controller = this.bannerAdController;
        // Setting destroyed first makes any requestAd call that still reaches the controller
        // report ViewDestroyed instead of loading.
        controller.destroyed = true;
        RefreshTimer refreshTimer = controller.refreshTimer;
        Disposable subscription = refreshTimer.subscription;
        if (subscription != null) {
            subscription.dispose();
            refreshTimer.subscription = null;
        }
        // Without a listener, work that is still finishing no longer calls back into the app.
        controller.listener = null;
        controller.adView = null;
        GlobalLayoutWatcher layoutWatcher = controller.layoutWatcher;
        if (layoutWatcher != null) {
            layoutWatcher.detach();
        }

        if (controller.loadSubscription != null && !controller.loadSubscription.isDisposed()) {
            controller.loadSubscription.dispose();
        }

        if (controller.burlSubscription != null && !controller.burlSubscription.isDisposed()) {
            controller.burlSubscription.dispose();
        }

        BaseAdRenderer renderer = controller.renderer;
        if (renderer != null) {
            // release destroys the rendered ad view and detaches the renderer from the controller.
            renderer.release();
            controller.renderer = null;
        }

        controller.loadSubscription = null;
        controller.burlSubscription = null;
        controller.adResponse = null;
        controller.adViewLayout = null;

        // After this, the other public methods throw NullPointerException because they dereference
        // the controller.
        bannerAdController = null;
        removeAllViews();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void setPlacementId(String placementId) {
        bannerAdController.placementId = placementId;
    }

    public void setBannerAdEventListener(BannerAdEventListener eventListener) {
        bannerAdController.listener = eventListener;
    }

    /**
     * Every callback has an empty body, so apps override only the events they need.
     */
    public static class BannerAdEventListener {
        public void onAdLoaded(BannerAdView bannerAdView) {
        }

        public void onAdFailedToLoad(BannerAdView bannerAdView, AdsError error) {
        }

        public void onAdClicked(BannerAdView bannerAdView) {
        }

        public void onAdDisplayed(BannerAdView bannerAdView) {
        }

        public void onAdFailedToDisplay(BannerAdView bannerAdView, AdsError error) {
        }
    }
}
