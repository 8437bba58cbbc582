/*
 * Shared base for banner renderers. It registers itself as the ad view's listener and turns that
 * view's load, click and error events into BannerAdController updates and app callbacks.
 * Subclasses only implement render, which starts loading content into adView. Each event handler
 * casts host to BannerAdController. release clears the host, the click handler and the view, after
 * which these handlers do nothing.
 */
package renderer;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import adview.AdView;
import adview.AdViewListener;
import app.ads.response.AdResponseInfo;
import app.ui.layout.GlobalLayoutWatcher;
import click.ClickHandler;

import com.zalnelia.improvedigital.sdk.banner.BannerAdController;
import com.zalnelia.improvedigital.sdk.banner.BannerAdView;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

public abstract class BaseAdRenderer implements AdViewListener, AdRenderer {

    public AdRenderer.Host host;
    public AdView adView;
    public AdResponseInfo response;
    public ClickHandler clickHandler;

    public BaseAdRenderer(AdResponseInfo response, AdView adView, ClickHandler clickHandler) {
        this.response = response;
        this.adView = adView;
        adView.setAdViewListener(this);
        this.clickHandler = clickHandler;
    }

    @Override
    public final void onClick(String url) {
        if (host != null) {
            BannerAdController controller = (BannerAdController) host;
            BannerAdView.BannerAdEventListener listener = controller.listener;
            if (listener != null) {
                listener.onAdClicked(controller.adView);
            }
        }

        if (clickHandler != null) {
            Context context = adView.getContext();
            if (url == null) {
                url = response.clickUrl;
            }
            clickHandler.handle(context, url);
        }
    }

    @Override
    public final void onLoaded() {
        if (host != null) {
            View layout = adView.getAdView();
            BannerAdController controller = (BannerAdController) host;
            controller.adViewLayout = layout;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    controller.adSize.getWidthInPixels(), controller.adSize.getHeightInPixels());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            BannerAdView bannerAdView = controller.adView;
            bannerAdView.addAdView(controller.viewFactory.create(bannerAdView.getContext(), controller.adViewLayout),
                    layoutParams);
            controller.impressionTracked = false;

            ViewTreeObserver viewTreeObserver = controller.adViewLayout.getViewTreeObserver();
            GlobalLayoutWatcher watcher = new GlobalLayoutWatcher(controller, viewTreeObserver);
            // Stored before the visibility check so the detach below finds this same watcher
            // through controller.layoutWatcher.
            controller.layoutWatcher = watcher;

            if (watcher.listener != null) {
                ViewTreeObserver observer = watcher.observer;
                // Adds the layout listener only once, and only while the view tree observer is
                // still alive.
                if (observer != null && observer.isAlive() && !watcher.attached) {
                    watcher.observer.addOnGlobalLayoutListener(watcher.layoutListener);
                    watcher.attached = true;
                }

                // Track the impression right away if the ad is already visible
                int visibleArea = watcher.visiblePercent();
                // Any visible share above zero counts. The watcher is detached first, so later
                // layout passes do not track the impression again.
                if (visibleArea > 0) {
                    GlobalLayoutWatcher layoutWatcher = controller.layoutWatcher;
                    if (layoutWatcher != null) {
                        layoutWatcher.detach();
                    }
                    controller.trackBurl();
                }
            }

            // onAdLoaded fires after the view is attached and after any immediate impression
            // tracking has started.
            BannerAdView.BannerAdEventListener listener = controller.listener;
            if (listener != null) {
                listener.onAdLoaded(controller.adView);
            }
        }
    }

    @Override
    public final void onError(AdsError error) {
        if (host != null) {
            BannerAdController controller = (BannerAdController) host;
            BannerAdView.BannerAdEventListener listener = controller.listener;
            if (listener != null) {
                listener.onAdFailedToDisplay(controller.adView, error);
            }
        }
    }

    /**
     * Clears host first, so nothing from the destroyed view reaches the controller. The renderer
     * cannot be used again, because adView becomes null.
     */
    public final void release() {
        host = null;

        adView.destroy();

        adView = null;
        clickHandler = null;
        response = null;
    }
}
