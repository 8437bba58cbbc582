/*
 * Base for full-screen ad presenters. Subclasses supply the view and react to lifecycle events,
 * and handleEvent is the shared route by which every result reaches the stream, ends the host or
 * triggers click handling. Once release has run, handleEvent no longer forwards events, finishes
 * or handles clicks.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import click.ClickHandler;
import app.ads.result.AdResult;
import app.ads.result.ClosedResult;
import app.ads.result.ErrorResult;
import app.ads.result.ResultStream;
import app.ads.result.StringResult;
import host.AdsHost;
import logging.Logger;
import app.ads.response.AdResponseInfo;

public abstract class FullScreenAdPresenter {

    public AdsHost activity;
    public ResultStream adEventChannel;
    public ClickHandler clickHandler;
    public AdResponseInfo adData;
    /**
     * Never set in this class. AdsActivity lets the back key close the ad only when a subclass
     * sets this to true.
     */
    public boolean backPressEnabled;
    public Logger logger;

    public FullScreenAdPresenter(@NonNull AdsHost activity,
                                 @NonNull ResultStream adEventChannel,
                                 @NonNull ClickHandler clickHandler,
                                 @NonNull AdResponseInfo adData,
                                 @NonNull Logger logger) {

        this.activity = activity;
        this.adEventChannel = adEventChannel;
        this.clickHandler = clickHandler;
        this.adData = adData;
        this.logger = logger;
    }

    @Nullable
    public abstract View getView();

    public abstract void onLifecycleEvent(@NonNull LifecycleEvent lifecycleEvent);

    /**
     * Each event is logged and forwarded while a channel is set. ClosedResult and ErrorResult then
     * finish the host, and a StringResult passes its value to the click handler. The host is cast
     * to AdsActivity.
     */
    public final void handleEvent(@NonNull AdResult event) {
        if (adEventChannel != null) {
            logger.log("AdEvent: " + event.toString(), 1);
            adEventChannel.events.onNext(event);
        }

        if (event instanceof ClosedResult || event instanceof ErrorResult) {
            if (activity != null) {
                ((AdsActivity) activity).finish();
            }
        } else if (event instanceof StringResult && activity != null) {
            clickHandler.handle((AdsActivity) activity, ((StringResult) event).value);
        }
    }

    /**
     * Subclasses call this on DESTROY. With the stream null, handleEvent stops logging and
     * forwarding, and with the host null it skips finishing and clicks.
     */
    public void release() {
        activity = null;
        adEventChannel = null;
        adData = null;
    }

    public enum LifecycleEvent {
        CREATE,
        START,
        RESUME,
        PAUSE,
        STOP,
        DESTROY
    }
}
