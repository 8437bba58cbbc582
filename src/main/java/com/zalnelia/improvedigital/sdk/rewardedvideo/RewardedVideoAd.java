package com.zalnelia.improvedigital.sdk.rewardedvideo;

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
import app.ads.result.IntResult;
import app.ads.result.ResultCache;
import app.ads.result.ResultStream;
import app.ads.result.StringResult;

import io.reactivex.disposables.Disposable;

import java.util.UUID;

import ads.init.AdsModuleInitializer;
import ads.init.ServiceLocator;

import uuid.UuidProvider;

import scheduling.SchedulerProvider;

/**
 * Loads and shows rewarded video ads. When the ad is displayed, a new activity will be
 * opened to show it but it will not change the state of the current activity.
 * <p>
 * A minimum working example would be as follows: <br><br>
 * <pre>
 * {@code
 *
 * RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(placementId, rewardedVideoListener);
 *
 * if (rewardedVideoAd.getAdState().equals(LoadState.LOADED)) {
 * rewardedVideoAd.show(activity);
 * } else if (!rewardedVideoAd.getAdState().equals(LoadState.LOADING)) {
 * rewardedVideoAd.load(activity);
 * }
 * } </pre>
 * <p>
 * Note: Since the context object will be used to display the rewarded ad, <i>getBaseContext()</i>
 * cannot be used for the context argument for the <i>load()</i>
 * and <i>show()</i> methods. The context must be a reference to an <i>Activity</i> or
 * an <i>Activity</i> subclass.
 */

public class RewardedVideoAd {
    /**
     * Passed as the context of every AdsError this class reports.
     */
    public static final String ERROR_CONTEXT = "RewardedAd";

    /**
     * Fixed at construction and checked only when load() runs, so a null or empty id fails at load
     * rather than in the constructor.
     */
    private String placementId;
    private LoadState adState;
    private RewardedVideoAdListener adListener;

    /**
     * Key under which adEventChannel is registered; show() passes it to AdsActivity so the ad
     * screen can send events back.
     */
    private final String adEventChannelId;
    private AdsModuleInitializer internalImproveDigitalAds;
    private ResultCache adEventChannelContainer;
    private ResultStream adEventChannel;
    private Disposable adEventChannelDisposable;
    private Disposable adLoadDisposable;
    private final AdRequestHandler adsApiClient;
    private final SchedulerProvider adsRxSchedulers;
    private AdDataCache adDataCache;
    private AdResponseInfo adData;
    private String adCacheId;
    private final UuidProvider improveDigitalUUID;

    /**
     * Creates a <i>RewardedVideoAd</i> object and sets the listener to be used for the ad events.
     * Note that an already created <i>RewardedVideoAd</i> instance cannot be used without
     * loading a new ad.
     *
     * @param placementId  PlacementId to request the rewarded video ad from.
     * @param adListener <i>RewardedVideoAdListener</i> instance to be used for the ad events.
     */
    public RewardedVideoAd(String placementId, RewardedVideoAdListener adListener) {
        this(placementId, adListener,
                AdsModuleInitializer.getInstance(),
                ServiceLocator.getAdRequestHandler(),
                ServiceLocator.getSchedulerProvider(),
                ServiceLocator.getResultCache(),
                new ResultStream(),
                ServiceLocator.getAdDataCache(),
                ServiceLocator.getUuidProvider()
        );
    }

    /**
     * Creates a <i>RewardedVideoAd</i> object and sets the listener
     * to be used for the ad events.
     * Note that an already created <i>RewardedVideoAd</i> instance cannot be used without
     * loading a new ad.
     *
     * @param placementId  PlacementId to request the rewarded video ad from.
     * @param adListener <i>RewardedVideoAdListener</i> instance to be used for the ad events.
     * @param internalImproveDigitalAds The SDK setup cache
     * @param adsApiClient The ad request handler
     * @param adsRxSchedulers The rx-scheduler cache
     * @param adEventChannelContainer The result cache
     * @param adEventChannel The result stream
     * @param adDataCache The ad cache
     * @param improveDigitalUUID The uuid generator/wrapper
     */
    public RewardedVideoAd(
            String placementId,
            RewardedVideoAdListener adListener,
            AdsModuleInitializer internalImproveDigitalAds,
            AdRequestHandler adsApiClient,
            SchedulerProvider adsRxSchedulers,
            ResultCache adEventChannelContainer,
            ResultStream adEventChannel,
            AdDataCache adDataCache,
            UuidProvider improveDigitalUUID) {
        // A null listener throws before anything is registered or subscribed.
        if (adListener != null) {
            this.adState = LoadState.NONE;
            this.placementId = placementId;
            this.adListener = adListener;
            this.internalImproveDigitalAds = internalImproveDigitalAds;
            this.adsApiClient = adsApiClient;
            this.adsRxSchedulers = adsRxSchedulers;
            this.adEventChannelContainer = adEventChannelContainer;
            this.adEventChannel = adEventChannel;
            // The channel key comes from UUID.randomUUID(), while cache keys use
            // improveDigitalUUID.
            this.adEventChannelId = UUID.randomUUID().toString();
            // The channel must be registered under this key before show() hands the key to
            // AdsActivity.
            this.adEventChannelContainer.put(this.adEventChannelId, this.adEventChannel);
            // Events are observed on the main thread, so listener callbacks run there. Stream
            // errors are only printed.
            this.adEventChannelDisposable = this.adEventChannel.results()
                    .observeOn(adsRxSchedulers.mainThread())
                    .subscribe(adEvent -> handleAdEvent(adEvent),
                            throwable -> throwable.printStackTrace());
            this.adDataCache = adDataCache;
            this.improveDigitalUUID = improveDigitalUUID;
        } else {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }
    }

    /**
     * Updates LoadState and calls <i>onAdFailedToLoad()</i> method from the ad listener.
     *
     * @param error <i>AdsError</i> object to represent error.
     */
    private void sendAdLoadErrorCode(AdsError error) {
        // Resetting to NONE lets the caller retry load() after any failure.
        adState = LoadState.NONE;
        if (adListener != null) {
            adListener.onAdFailedToLoad(error);
        }
    }

    /**
     * Updates LoadState and calls <i>onAdFailedToDisplay()</i> method from the ad listener.
     *
     * @param error <i>AdsError</i> object to represent error.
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
        // ClosedResult closed, ErrorResult a display failure, and IntResult a possible reward.
        if (adEvent instanceof DisplayedResult) {
            onAdDisplayed();
        } else if (adEvent instanceof StringResult) {
            onAdClicked();
        } else if (adEvent instanceof ClosedResult) {
            onAdClosed();
        } else if (adEvent instanceof ErrorResult) {
            sendDisplayError(((ErrorResult) adEvent).error);
        } else if (adEvent instanceof IntResult) {
            // Any IntResult code other than 5 is dropped without a callback.
            IntResult ev = (IntResult) adEvent;
            // code 5 signals that the reward was earned
            if (ev.code == 5) {
                onUserRewardEarned();
            }
        }
    }

    /**
     * Calls the ad listener's <i>onAdClosed()</i> method and updates the adState.
     */
    private void onAdClosed() {
        // Removes the cached ad under adCacheId; skipped when nothing was loaded.
        if (adDataCache != null && adData != null) {
            adDataCache.takeAd(adCacheId);
        }
        if (adLoadDisposable != null && !adLoadDisposable.isDisposed()) {
            adLoadDisposable.dispose();
        }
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
        // Unlike InterstitialAd, no burl tracking request is sent on display.
        if (adListener != null) {
            adListener.onAdDisplayed();
        }
    }

    /**
     * Calls the listener's <i>onUserRewardEarned()</i> method.
     */
    private void onUserRewardEarned() {
        if (adListener != null) {
            adListener.onUserRewardEarned();
        }
    }

    /**
     * Initiates the load process to fetch a rewarded video ad with a given context.
     * Calls either <i>onAdLoaded()</i> or <i>onAdFailedToLoad()</i> methods of the
     * <i>adListener</i>, unless an ad is already loading or the instance was destroyed.
     *
     * @param context Context object that represents the current context where the ad will be
     *                shown. The context must be a reference to an <i>Activity</i> or an
     *                <i>Activity</i> subclass.
     */
    public void load(Context context) {
        // A call while loading, or after the state is set to DESTROYED, returns with no callback.
        if (adState == LoadState.LOADING || adState == LoadState.DESTROYED) {
            return;
        }

        // Checks run in this order and only the first failure is reported. Each failure sets the
        // state to NONE, even when an ad was already loaded.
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

        if (this.placementId == null || this.placementId.isEmpty()) {
            sendAdLoadErrorCode(
                    new AdsError(
                            ErrorCodes.NullPlacementId,
                            ErrorCodes.NullPlacementId.getMessage(),
                            ERROR_CONTEXT));
            return;
        }

        // The numeric arguments are fixed and do not depend on the placement.
        AdUrlBuilder url = new AdUrlBuilder(
                context,
                this.placementId,
                4,
                3,
                null,
                this.internalImproveDigitalAds.settings);
        // Set only after all checks pass and before the request starts, so a second load() during
        // the request returns early.
        adState = LoadState.LOADING;

        // Fetched on the IO scheduler and handled on the main thread. The error path expects every
        // failure to be an AdsError.
        adLoadDisposable = adsApiClient.loadAd(url)
                .subscribeOn(adsRxSchedulers.getIo())
                .observeOn(adsRxSchedulers.mainThread())
                .subscribe(adInfo -> {
                    adData = adInfo;
                    if (adDataCache != null) {
                        // Creative id plus a fresh UUID gives a distinct key per load, for example
                        // "c1" with "u1" gives "c1u1". If adDataCache is null, adCacheId keeps its
                        // earlier value.
                        adCacheId = adData.crid + improveDigitalUUID.getUuid();
                        adDataCache.putAd(adCacheId, adData);
                    }
                    // LOADED is set before onAdLoaded() runs, so the listener may call show() from
                    // inside the callback.
                    adState = LoadState.LOADED;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }, error -> sendAdLoadErrorCode((AdsError) error));
    }

    /**
     * Initiates the show process to display a rewarded video ad with a given context.
     * Calls either <i>onAdDisplayed()</i> or <i>onAdFailedToDisplay()</i> methods of the
     * <i>adListener</i> in any case.
     *
     * @param context Context object that represents the current context where the ad will be
     *                shown. Make sure that the same context is used for the <i>load()</i> method.
     */
    public void show(Context context) {
        // Checks run in this order. Each failure sets the state to NONE, so a loaded ad is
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
        // back.
        Intent intent = new Intent(context, AdsActivity.class);
        intent.putExtra("extra_ad_cache_key", adCacheId);
        intent.putExtra("extra_ad_event_channel_key", adEventChannelId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Unlike InterstitialAd, the state returns to NONE as soon as the activity starts. A
        // second show() then reports NotLoaded, and load() may run while the ad is still on
        // screen.
        adState = LoadState.NONE;
    }

    /**
     * Completely destroy the RewardedVideoAd instance and free up all of its resources.
     */
    public void destroy() {
        // The subscription is disposed before the channel closes, so nothing emitted while it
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
        adListener = null;
        adData = null;
        adDataCache = null;
        adEventChannelDisposable = null;
        adEventChannel = null;
        adEventChannelContainer = null;
    }

    @VisibleForTesting
    public void setAdState(LoadState adState) {
        this.adState = adState;
    }

    @VisibleForTesting
    public LoadState getAdState() {
        return adState;
    }

    /**
     * Lets tests replace the placement id fixed in the constructor.
     */
    @VisibleForTesting
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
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

    @VisibleForTesting
    public RewardedVideoAdListener getAdListener() {
        return adListener;
    }
}
