/*
 * Shows an image ad in an AdImageView, which is itself the view that is returned. CREATE loads the
 * adm value into it, and its listener callbacks become results through handleEvent. DESTROY
 * releases the shared state, destroys the view and drops it, so getView returns null afterward.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

import adview.AdImageView;
import adview.AdViewListener;
import click.ClickHandler;
import app.ads.result.DisplayedResult;
import app.ads.result.ErrorResult;
import app.ads.result.ResultStream;
import app.ads.result.StringResult;
import host.AdsHost;
import logging.Logger;
import app.ads.response.AdResponseInfo;

public final class ImageAdPresenter extends FullScreenAdPresenter implements AdViewListener {

    public AdImageView adView;

    public ImageAdPresenter(@NonNull AdsHost activity,
                            @NonNull ResultStream adEventChannel,
                            @NonNull ClickHandler clickHandler,
                            @NonNull Logger logger,
                            @NonNull AdResponseInfo adData,
                            @NonNull AdImageView adView) {

        super(activity, adEventChannel, clickHandler, adData, logger);
        this.adView = adView;
        this.adView.setAdViewListener(this);
    }

    @Nullable
    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void onLifecycleEvent(@NonNull LifecycleEvent lifecycleEvent) {
        switch (lifecycleEvent) {
            case DESTROY:
                super.release();
                if (adView != null) {
                    adView.destroy();
                }

                adView = null;
                adData = null;
                break;
            case CREATE:
                // Loading is skipped once DESTROY has cleared either the view or the data.
                if (adView != null && this.adData != null) {
                    adView.loadAd(this.adData.adm);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(@NonNull String clickUrl) {
        // Unlike the HTML presenter, this ignores the reported URL and uses the click URL from the
        // ad data. Once DESTROY clears adData, clicks are dropped.
        if (adData != null) {
            handleEvent(new StringResult(adData.clickUrl));
        }
    }

    @Override
    public void onLoaded() {
        // Load success is reported as DisplayedResult, which neither finishes nor clicks. The
        // countdown then starts in the top end corner.
        handleEvent(new DisplayedResult());
        if (activity != null) {
            ((AdsActivity) activity).showCountdown(Gravity.TOP|Gravity.END);
        }
    }

    @Override
    public void onError(@NonNull AdsError adsError) {
        // Errors go out as ErrorResult, which handleEvent also treats as the signal to finish the
        // host.
        handleEvent(new ErrorResult(adsError));
    }
}
