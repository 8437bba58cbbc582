/*
 * Shows an ad whose markup is rendered by an AdView. On CREATE it loads the ad's adm markup, and
 * the view's listener callbacks return here and are turned into results through handleEvent.
 * DESTROY releases the shared state and destroys the view.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

import adview.AdView;
import adview.AdViewListener;
import click.ClickHandler;
import app.ads.result.DisplayedResult;
import app.ads.result.ErrorResult;
import app.ads.result.ResultStream;
import app.ads.result.StringResult;
import host.AdsHost;
import logging.Logger;
import app.ads.response.AdResponseInfo;

public final class HtmlAdPresenter extends FullScreenAdPresenter implements AdViewListener {

    public AdView adView;

    public HtmlAdPresenter(@NonNull AdsHost activity,
                           @NonNull ResultStream adEventChannel,
                           @NonNull ClickHandler clickHandler,
                           @NonNull Logger logger,
                           @NonNull AdView adView,
                           @NonNull AdResponseInfo adData) {

        super(activity, adEventChannel, clickHandler, adData, logger);
        this.adView = adView;
        // Registering as the listener in the constructor means the load, click and error callbacks
        // reach this presenter from the first loadAd onward.
        this.adView.setAdViewListener(this);
    }

    @Nullable
    @Override
    public View getView() {
        // Returns the view the AdView exposes, not the AdView itself.
        return adView != null
                ? adView.getAdView()
                : null;
    }

    @Override
    public void onLifecycleEvent(@NonNull LifecycleEvent lifecycleEvent) {
        switch (lifecycleEvent) {
            case DESTROY:
                // release runs before destroy. Any callback the view fires while being destroyed
                // therefore finds no stream or host and is dropped.
                super.release();
                if (adView != null) {
                    adView.destroy();
                }

                adData = null;
                break;
            case CREATE:
                if (this.adData != null) {
                    adView.loadAd(this.adData.adm);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(@NonNull String clickUrl) {
        // The URL the view reports is passed on unchanged, and handleEvent hands it to the click
        // handler.
        handleEvent(new StringResult(clickUrl));
    }

    @Override
    public void onLoaded() {
        // A successful load goes out as DisplayedResult, which handleEvent neither finishes on nor
        // treats as a click. The countdown then appears in the top end corner.
        handleEvent(new DisplayedResult());

        if (activity != null) {
            ((AdsActivity) activity).showCountdown(Gravity.TOP|Gravity.END);
        }
    }

    @Override
    public void onError(@NonNull AdsError adsError) {
        handleEvent(new ErrorResult(adsError));
    }
}
