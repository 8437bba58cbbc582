package com.zalnelia.improvedigital.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.VisibleForTesting;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;

import app.ads.cache.AdDataCache;
import app.ads.cache.LoadState;

import app.ads.request.AdRequestHandler;

import app.ads.response.AdResponseInfo;
import app.ads.response.AdUrlBuilder;

import app.ads.result.AdResult;
import app.ads.result.DisplayedResult;
import app.ads.result.ClosedResult;
import app.ads.result.ErrorResult;
import app.ads.result.ResultCache;
import app.ads.result.ResultStream;
import app.ads.result.StringResult;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import ads.init.AdsModuleInitializer;
import ads.init.ServiceLocator;

import uuid.UuidProvider;

import scheduling.SchedulerProvider;

import logging.Logger;

import wrapper.RequestWrapper;
import wrapper.StringUrlSource;

/**
 * Loads and shows interstitial ads. When the ad is displayed, a new activity will be
 * opened to show it but it will not change the state of the current activity.
 * <p>
 * A minimum working example would be as follows: <br><br>
 * <pre>
 * {@code
 *
 * InterstitialAd interstitialAd = new InterstitialAd(interstitialAdListener);
 *
 * if (interstitialAd.getAdState().equals(LoadState.LOADED)) {
 * interstitialAd.show(activity);
 * } else if (!interstitialAd.getAdState().equals(LoadState.LOADING)) {
 * interstitialAd.load(activity, placement);
 * }
 * } </pre>
 * <p>
 * Note: Since the context object will be used to display the interstitial ad, <i>getBaseContext()</i>
 * cannot be used for the context argument for the <i>load()</i> method. The context must be a
 * reference to an <i>Activity</i> or an <i>Activity</i> subclass.
 */

public class InterstitialAd {
    /**
     * Passed as the context of every AdsError this class reports.
     */
    public static final String ERROR_CONTEXT =
            "com.zalnelia.improvedigital.sdk.interstitial.InterstitialAd";

    private final AdsModuleInitializer internalImproveDigitalAds;
    private LoadState adState;
    private InterstitialAdListener adListener;

    /**
     * Key under which adEventChannel is registered in adEventChannelContainer; show() hands it to
     * AdsActivity so the ad screen can send events back to this instance.
     */
    private final String adEventChannelId;
    private ResultCache adEventChannelContainer;
    private ResultStream adEventChannel;
    private Disposable adEventChannelDisposable;
    private Disposable adLoadDisposable;
    private Disposable adTrackingDisposable;
    private final AdRequestHandler adsApiClient;
    private final SchedulerProvider adsRxSchedulers;
    private AdDataCache adDataCache;
    private AdResponseInfo adData;
    private String adCacheId;
    private final UuidProvider improveDigitalUUID;
    private RequestWrapper adsTracker;
    private Logger loggingUtilAds;

    /**
     * Creates an <i>InterstitialAd</i> object and sets the listener to be used for the ad events.
     * Note that an already created <i>InterstitialAd</i> instance cannot be used without loading
     * a new ad.
     *
     * @param adListener <i>InterstitialAdListener</i> instance to be used for the ad events.
     */
    public InterstitialAd(InterstitialAdListener adListener) {
        this(adListener,
                AdsModuleInitializer.getInstance(),
                ServiceLocator.getAdRequestHandler(),
                ServiceLocator.getSchedulerProvider(),
                ServiceLocator.getResultCache(),
                new ResultStream(),
                ServiceLocator.getAdDataCache(),
                ServiceLocator.getUuidProvider(),
                ServiceLocator.getRequestWrapper(),
                ServiceLocator.getLogger()
        );
    }

    public InterstitialAd(
            InterstitialAdListener adListener,
            AdsModuleInitializer internalImproveDigitalAds,
            AdRequestHandler adsApiClient,
            SchedulerProvider adsRxSchedulers,
            ResultCache adEventChannelContainer,
            ResultStream adEventChannel,
            AdDataCache adDataCache,
            UuidProvider improveDigitalUUID,
            RequestWrapper adsTracker,
            Logger loggingUtilAds) {
        // A null listener throws before any field is set, so no channel is registered and no
        // subscription is opened for a rejected instance.
        if (adListener != null) {
            this.adState = LoadState.NONE;
            this.adListener = adListener;
            this.internalImproveDigitalAds = internalImproveDigitalAds;
            this.adsApiClient = adsApiClient;
            this.adsRxSchedulers = adsRxSchedulers;
            this.adDataCache = adDataCache;
            this.improveDigitalUUID = improveDigitalUUID;
            this.adEventChannelId = improveDigitalUUID.getUuid();
            this.adEventChannel = adEventChannel;
            this.adEventChannelContainer = adEventChannelContainer;
            // The channel must be registered before show() passes adEventChannelId to AdsActivity,
            // since the activity finds the channel by that key.
            this.adEventChannelContainer.put(this.adEventChannelId, this.adEventChannel);
            // Events are delivered on the main thread, so every listener callback runs there.
            // Stream errors are only printed and never reach the listener.
            this.adEventChannelDisposable = this.adEventChannel.results().observeOn(
                            adsRxSchedulers.mainThread())
                    .subscribe(adEvent -> handleAdEvent(adEvent),
                            throwable -> throwable.printStackTrace());
            this.adsTracker = adsTracker;
            this.loggingUtilAds = loggingUtilAds;
        } else {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }
    }

    /**
     * Updates LoadState and calls <i>onAdFailedToLoad()</i> method from the ad listener.
     *
     * @param error <i>AdsError</i> object to represent the error.
     */
    private void sendAdLoadErrorCode(AdsError error) {
        // Resetting to NONE lets the caller try load() again after any failure.
        adState = LoadState.NONE;
        if (adListener != null) {
            adListener.onAdFailedToLoad(error);
        }
    }

    /**
     * Updates LoadState and calls <i>onAdFailedToDisplay()</i> method from the ad listener.
     *
     * @param error <i>AdsError</i> object to represent the error.
     */
    private void sendDisplayError(AdsError error) {
        adState = LoadState.NONE;
        if (adListener != null) {
            adListener.onAdFailedToDisplay(error);
        }
    }

    /**
     * Handles ad events, delegates to relevant callback.
     *
     * @param adEvent <i>AdResult</i> object to represent the event.
     */
    private void handleAdEvent(AdResult adEvent) {
        // Event type decides the callback: DisplayedResult means displayed, StringResult clicked,
        // ClosedResult closed, and ErrorResult a display failure. Any other type is ignored.
        if (adEvent instanceof DisplayedResult) {
            onAdDisplayed();
        } else if (adEvent instanceof StringResult) {
            onAdClicked();
        } else if (adEvent instanceof ClosedResult) {
            onAdClosed();
        } else if (adEvent instanceof ErrorResult) {
            sendDisplayError(((ErrorResult) adEvent).error);
        }
    }

    /**
     * Calls the ad listener's <i>onAdClosed()</i> method and updates the adState.
     */
    private void onAdClosed() {
        // Drops the cached ad under adCacheId so AdsActivity can no longer look it up; skipped
        // when nothing was loaded.
        if (adDataCache != null && adData != null) {
            adDataCache.takeAd(adCacheId);
        }
        if (adLoadDisposable != null && !adLoadDisposable.isDisposed()) {
            adLoadDisposable.dispose();
        }
        // The state stays LOADED while the ad is on screen and only returns to NONE here or on a
        // display error.
        adState = LoadState.NONE;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /**
     * Calls the ad listener's <i>onAdClicked()</i> method.
     */
    private void onAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    /**
     * Calls the ad listener's <i>onAdDisplayed()</i> method.
     */
    private void onAdDisplayed() {
        if (adListener != null) {
            adListener.onAdDisplayed();
        }
        // Tracking starts only after the listener has been told the ad is displayed.
        callBurl();
    }

    /**
     * Sends the tracking request for the ad's burl, if the ad has one.
     */
    private void callBurl() {
        // Without a response or without a burl, no tracking request is sent.
        if (adData != null && adData.burl != null) {
            // The type is captured now because destroy() can clear adData before the request
            // fails.
            final String burlType = adData.type;

            Observable<String> burlRequest = adsTracker
                    .request
                    .fetchRequest(new StringUrlSource(adData.burl));

            adTrackingDisposable = burlRequest
                    .subscribeOn(adsRxSchedulers.getIo())
                    .observeOn(adsRxSchedulers.mainThread())
                    .subscribe(
                            this::handleBurlSuccess,
                            (error) -> handleBurlError(error, burlType));
        }
    }

    /**
     * Handle the burl call success
     *
     * @param response <i>String</i> of the request
     */
    private void handleBurlSuccess(Object response) {
        //nothing required really here,...
    }

    /**
     * Handle the burl call error
     *
     * @param error    The error from the request
     * @param burlType the burl-type (tag)
     */
    private void handleBurlError(Throwable error, String burlType) {
        // With burlType "video" the log reads "Interstitial video burl tracking failed". Tracking
        // failures are only logged and never reach the listener.
        String message = "Interstitial ";
        message += burlType + " burl tracking failed";
        loggingUtilAds.log(message, 3);
    }

    /**
     * Initiates the load process to fetch an interstitial ad with a given context and a
     * <i>placementId</i>.
     * Calls either <i>onAdLoaded()</i> or <i>onAdFailedToLoad()</i> methods of the
     * <i>adListener</i>, unless an ad is already loading or the instance was destroyed.
     *
     * @param context Context object that represents the current context where the ad will be
     *                shown. The context must be a reference to an <i>Activity</i> or an
     *                <i>Activity</i> subclass.
     * @param placement     An interstitial placement object.
     */
    public void load(Context context,
                     InterstitialPlacement placement) {
        // A call while loading, or after the state is set to DESTROYED, returns without any
        // listener callback.
        if (adState == LoadState.LOADING || adState == LoadState.DESTROYED) {
            return;
        }

        // Checks run in this order and only the first failure is reported. Each failure sets the
        // state to NONE, even if an ad was already loaded.
        if (!internalImproveDigitalAds.initialized) {
            sendAdLoadErrorCode(
                    new AdsError(
                            ErrorCodes.NotInitialized,
                            ErrorCodes.NotInitialized.getMessage(),
                            ERROR_CONTEXT));
            return;
        }

        if (!(context instanceof Activity)) {
            sendAdLoadErrorCode(
                    new AdsError(
                            ErrorCodes.NonActivityContext,
                            ErrorCodes.NonActivityContext.getMessage(),
                            ERROR_CONTEXT));
            return;
        }

        // A null placement, a null id and an empty id all report NullPlacementId.
        if (placement == null || placement.getPlacementId() == null ||
                placement.getPlacementId().isEmpty()) {
            sendAdLoadErrorCode(
                    new AdsError(
                            ErrorCodes.NullPlacementId,
                            ErrorCodes.NullPlacementId.getMessage(),
                            ERROR_CONTEXT));
            return;
        }

        // The only argument that depends on the placement is the fourth one: 3 for VAST
        // placements, 2 otherwise.
        AdUrlBuilder url = new AdUrlBuilder(
                context,
                placement.getPlacementId(),
                3,
                placement.getPlacementType() == InterstitialPlacement.PlacementType.VAST ?
                        3 :
                        2,
                null,
                this.internalImproveDigitalAds.settings);

        // Set only after every check passes and before the request starts, so a second load()
        // during the request returns early.
        adState = LoadState.LOADING;

        // The request runs on the IO scheduler and its result is handled on the main thread. The
        // error path casts to AdsError, so the request is expected to fail only with AdsError.
        adLoadDisposable = adsApiClient.loadAd(url)
                .subscribeOn(adsRxSchedulers.getIo())
                .observeOn(adsRxSchedulers.mainThread())
                .subscribe(adInfo -> {
                    adData = adInfo;
                    if (adDataCache != null) {
                        // A fresh UUID is appended to the creative id, so loading the same
                        // creative twice gives distinct keys, for example crid "c1" with UUID "u1"
                        // gives "c1u1". If adDataCache is null, adCacheId keeps its earlier value.
                        adCacheId = adData.crid + improveDigitalUUID.getUuid();
                        adDataCache.putAd(adCacheId, adData);
                    }
                    // The state is LOADED before onAdLoaded() runs, so the listener can call
                    // show() from inside the callback.
                    adState = LoadState.LOADED;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }, error -> sendAdLoadErrorCode((AdsError) error));
    }

    /**
     * Initiates the show process to display an interstitial ad with a given context.
     * Calls either <i>onAdDisplayed()</i> or <i>onAdFailedToDisplay()</i> methods of the
     * <i>adListener</i> in any case.
     *
     * @param context Context object that represents the current context where the ad will be
     *                shown. Make sure that the same context is used for the <i>load()</i> method.
     */
    public void show(Context context) {
        // Checks run in this order. Each failure sets the state to NONE, so a loaded ad is also
        // discarded when the context is not an Activity.
        if (!internalImproveDigitalAds.initialized) {
            sendDisplayError(
                    new AdsError(
                            ErrorCodes.NotInitialized,
                            ErrorCodes.NotInitialized.getMessage(),
                            ERROR_CONTEXT));
            return;
        }

        if (adState != LoadState.LOADED) {
            sendDisplayError(
                    new AdsError(
                            ErrorCodes.NotLoaded,
                            ErrorCodes.NotLoaded.getMessage(),
                            ERROR_CONTEXT));
            return;
        }

        if (!(context instanceof Activity)) {
            sendDisplayError(
                    new AdsError(
                            ErrorCodes.NonActivityContext,
                            ErrorCodes.NonActivityContext.getMessage(),
                            ERROR_CONTEXT));
            return;
        }

        // AdsActivity gets the cache key for the ad data and the channel key for sending events
        // back. The state stays LOADED after this call.
        Intent intent = new Intent(context, AdsActivity.class);
        intent.putExtra("extra_ad_cache_key", adCacheId);
        intent.putExtra("extra_ad_event_channel_key", adEventChannelId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Completely destroys this <i>InterstitialAd</i> instance and frees up its resources.
     */
    public void destroy() {
        // The subscription is disposed before the channel is closed, so nothing emitted while it
        // closes reaches handleAdEvent.
        if (adEventChannelDisposable != null && !adEventChannelDisposable.isDisposed()) {
            adEventChannelDisposable.dispose();
        }
        if (adEventChannel != null) {
            adEventChannel.close();
        }
        if (adLoadDisposable != null && !adLoadDisposable.isDisposed()) {
            adLoadDisposable.dispose();
        }
        if (adTrackingDisposable != null && !adTrackingDisposable.isDisposed()) {
            adTrackingDisposable.dispose();
        }
        // Must run before adDataCache is nulled below, or the cached ad could no longer be
        // removed.
        if (adDataCache != null && adData != null) {
            adDataCache.takeAd(adCacheId);
        }
        if (adEventChannelContainer != null) {
            adEventChannelContainer.remove(adEventChannelId);
        }
        // A later load() returns at once. With adListener null, later events produce no callbacks.
        adState = LoadState.DESTROYED;
        adLoadDisposable = null;
        adTrackingDisposable = null;
        adListener = null;
        adData = null;
        adDataCache = null;
        adEventChannelDisposable = null;
        adEventChannel = null;
        adEventChannelContainer = null;
    }

    /**
     * Lets tests force any state, including LOADED with no ad data.
     */
    @VisibleForTesting
    public void setAdState(LoadState adState) {
        this.adState = adState;
    }

    @VisibleForTesting
    public LoadState getAdState() {
        return adState;
    }

    @VisibleForTesting
    public AdResponseInfo getAdData() {
        return adData;
    }

    @VisibleForTesting
    public String getAdCacheId() {
        return adCacheId;
    }

    @VisibleForTesting
    public String getAdEventChannelId() {
        return adEventChannelId;
    }

    public InterstitialAdListener getAdListener() {
        return adListener;
    }
}
