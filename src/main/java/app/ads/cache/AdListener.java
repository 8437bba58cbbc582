/*
 * Base for callbacks on an ad's load, display, click and close events; each method is empty, so
 * subclasses override only what they need.
 */
package app.ads.cache;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

import java.io.Serializable;

public abstract class AdListener implements Serializable {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(AdsError adsError) {
    }

    public void onAdDisplayed() {
    }

    public void onAdFailedToDisplay(AdsError adsError) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
