/*
 * Drives one banner view. It validates the placement and context, builds a request URL, loads the
 * ad response off the main thread, and picks an HTML or image renderer for the response type. The
 * renderer calls back through its host field, which BaseAdRenderer casts to this class to read the
 * listener, ad size and view factory. trackBurl fires the burl for a loaded ad and then reports
 * onAdDisplayed, gated by impressionTracked. BannerAdView owns this controller and drives its
 * refresh timer and teardown.
 */
package com.zalnelia.improvedigital.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ads.init.AdsModuleInitializer;
import ads.init.ServiceLocator;
import adview.AdContainer;
import adview.AdImageView;
import adview.AdWebView;
import app.ads.request.AdRequestHandler;
import app.ads.response.AdResponseInfo;
import app.ads.response.AdUrlBuilder;
import app.ui.layout.GlobalLayoutWatcher;
import app.ui.layout.LayoutWatcherListener;
import layout.LifecycleObserver;
import attrs.BannerAttributes;
import logging.Logger;
import refresh.RefreshTimer;
import renderer.AdRenderer;
import renderer.BaseAdRenderer;
import renderer.HtmlAdRenderer;
import renderer.ImageAdRenderer;
import renderer.ErrorReporter;
import renderer.ViewabilityChecker;
import scheduling.SchedulerProvider;
import view.ViewFactory;
import wrapper.RequestWrapper;
import wrapper.StringUrlSource;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

public final class BannerAdController implements AdRenderer.Host, LayoutWatcherListener {
    /**
     * BannerAdView.destroy sets this to null. requestAd checks destroyed before it calls
     * adView.getContext(), so the destroyed check must stay first.
     */
    public BannerAdView adView;

    public String placementId;
    /**
     * Used when no XML attributes are given. With attributes, it is replaced by whatever the
     * adSize attribute maps to.
     */
    public BannerAdSize adSize = BannerAdSize.SMART_BANNER;

    public AdsModuleInitializer config;
    public BannerAdView.BannerAdEventListener listener;
    public LifecycleObserver lifecycleObserver;
    public ViewabilityChecker viewabilityChecker;
    public ErrorReporter errorReporter;
    public SchedulerProvider scheduler;
    public ViewFactory viewFactory;
    public Logger logger;

    public BaseAdRenderer renderer;
    public RefreshTimer refreshTimer;

    public AdRequestHandler adRequestor;
    public RequestWrapper burlTracker;
    public AdResponseInfo adResponse;

    public Disposable loadSubscription;
    public Disposable burlSubscription;

    public GlobalLayoutWatcher layoutWatcher;

    public View adViewLayout;

    /**
     * Reset to false in BaseAdRenderer.onLoaded for each new ad and set to true once the burl
     * request succeeds, so a later trackBurl call for the same ad does nothing.
     */
    public boolean impressionTracked;

    /**
     * The refresh timer runs this on each tick, so each refresh goes through all of requestAd's
     * checks again.
     */
    public Runnable refreshAction = () -> requestAd();

    /**
     * BannerAdView.loadAd reads this to decide whether to start the timer after the first request.
     * startAutoRefresh and stopAutoRefresh toggle it.
     */
    public boolean autoRefresh = true;
    public boolean destroyed;

    /**
     * Without attrs the placement id stays empty, so requestAd fails with NullPlacementId until
     * setPlacementId is called.
     */
    public BannerAdController(BannerAdView adView, AttributeSet attrs) {
        String placementId = "";
        if (attrs != null) {
            BannerAttributes bannerAttrs = new BannerAttributes(attrs);
            placementId = bannerAttrs.getPlacementId();
            adSize = bannerAttrs.getAdSize();
        }

        // refreshAction is already set here, because field initializers run before the constructor
        // body.
        configure(placementId, adView, AdsModuleInitializer.getInstance(),
                new RefreshTimer(ServiceLocator.getSchedulerProvider(), refreshAction),
                ServiceLocator.getViewabilityChecker(),
                ServiceLocator.getAdRequestHandler(),
                ServiceLocator.getSchedulerProvider(),
                ServiceLocator.getErrorReporter(),
                ServiceLocator.getLogger(),
                ServiceLocator.getViewFactory(),
                ServiceLocator.getLifecycleObserver(),
                ServiceLocator.getRequestWrapper());
    }

    /**
     * Assigns every collaborator in one place. The constructor passes the ServiceLocator objects,
     * and other callers can supply their own.
     */
    public final void configure(String placementId, BannerAdView adView, AdsModuleInitializer configurator,
                   RefreshTimer refreshTimer,
                   ViewabilityChecker viewabilityChecker,
                   AdRequestHandler adRequestor,
                   SchedulerProvider scheduler,
                   ErrorReporter errorReporter,
                   Logger logger,
                   ViewFactory viewFactory,
                   LifecycleObserver lifecycleObserver,
                   RequestWrapper burlTracker) {

        this.placementId = placementId;
        this.adView = adView;
        this.config = configurator;
        this.refreshTimer = refreshTimer;
        this.viewabilityChecker = viewabilityChecker;
        this.adRequestor = adRequestor;
        this.scheduler = scheduler;
        this.errorReporter = errorReporter;
        this.logger = logger;
        this.viewFactory = viewFactory;
        this.lifecycleObserver = lifecycleObserver;
        this.burlTracker = burlTracker;
    }

    /**
     * The checks run in order: destroyed, then a null or empty placement id, then whether the
     * view's context is an Activity. The first one that fails is reported through onAdError, and
     * no request is made.
     */
    public final void requestAd() {
        if (destroyed) {
            ErrorCodes error = ErrorCodes.ViewDestroyed;
            onAdError(new AdsError(error,
                    error.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));
        } else if (placementId == null || placementId.isEmpty()) {
            ErrorCodes error = ErrorCodes.NullPlacementId;
            onAdError(new AdsError(error,
                    error.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));
        } else if (!(adView.getContext() instanceof Activity)) {
            ErrorCodes error = ErrorCodes.NonActivityContext;
            onAdError(new AdsError(error,
                    error.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));
        } else {

            // Built from the current adSize and settings, so a change to either takes effect on
            // the next request or refresh tick.
            AdUrlBuilder request = new AdUrlBuilder(adView.getContext(),
                    placementId,
                    2,
                    2,
                    this.adSize,
                    this.config.settings);

            // Disposing a pending load stops an older response from arriving after a newer
            // request, for example when a refresh tick overlaps a slow load.
            if (loadSubscription != null && !loadSubscription.isDisposed()) {
                loadSubscription.dispose();
            }

            Observable<AdResponseInfo> observable = adRequestor.loadAd(request);
            // The request runs on the io scheduler, and the response is handled on the main
            // thread, where handleResponse creates views.
            loadSubscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleResponse(response),
                        error -> onAdError((AdsError) error));
        }
    }

    /**
     * Stores the response for trackBurl and releases any previous renderer. It then builds a view
     * and renderer for the type: "html" gets an AdContainer wrapping an AdWebView, "image" gets an
     * AdImageView, and any other type leaves both null.
     */
    private void handleResponse(AdResponseInfo adResponse) {
        this.adResponse = adResponse;

        Context context = adView.getContext();

        // release clears the old renderer's host, so events from the replaced view no longer reach
        // this controller.
        if (renderer != null) {
            renderer.release();
        }

        String type = adResponse.type;
        View view;
        if (type.equals("html")) {
            view = new AdContainer(context, new AdWebView(context));
        } else if (type.equals("image")) {
            view = new AdImageView(context);
        } else {
            view = null;
        }

        BaseAdRenderer created;
        if (type.equals("html")) {
            created = new HtmlAdRenderer(adResponse, (AdContainer) view, ServiceLocator.clickHandler);
        } else if (type.equals("image")) {
            created = new ImageAdRenderer(adResponse, ServiceLocator.clickHandler, (AdImageView) view);
        } else {
            created = null;
        }

        renderer = created;
        if (renderer != null) {
            renderer.host = this;
            // render only starts loading; the view joins the banner when the renderer later
            // reports onLoaded.
            renderer.render();
        } else {
            // An unknown response type is reported through onAdFailedToDisplay, not
            // onAdFailedToLoad.
            AdsError error = new AdsError(ErrorCodes.InvalidAdType,
                    "Failed to request banner with invalid adUnitId: null", ImproveDigitalAds.ERROR_CONTEXT);
            if (listener != null) {
                listener.onAdFailedToDisplay(adView, error);
            }
        }
    }

    /**
     * Request-side failures, from both the pre-checks and the load stream, reach onAdFailedToLoad
     * here. Nothing happens when no listener is set.
     */
    public final void onAdError(AdsError error) {
        if (listener != null) {
            listener.onAdFailedToLoad(adView, error);
        }
    }

    /**
     * Does nothing once the impression is tracked, or when there is no response or no burl.
     * BaseAdRenderer.onLoaded calls it when the ad is already visible at load time.
     */
    public final void trackBurl() {
        if (!impressionTracked && adResponse != null && adResponse.burl != null) {
            StringUrlSource burl = new StringUrlSource(adResponse.burl);

            // A burl request still in flight is dropped before the new one starts.
            if (burlSubscription != null && !burlSubscription.isDisposed()) {
                burlSubscription.dispose();
            }

            Observable<String> observable = burlTracker.request.fetchRequest(burl);
            burlSubscription = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        if (listener != null) {
                            listener.onAdDisplayed(adView);
                        }
                        impressionTracked = true;
                    }, error -> onBurlError(error));
        }
    }

    /**
     * Failures are only logged, and impressionTracked stays false, so a later trackBurl call for
     * the same response tries again.
     */
    private void onBurlError(Throwable error) {
        Logger.log("Banner burl tracking failed", 3);
    }
}
