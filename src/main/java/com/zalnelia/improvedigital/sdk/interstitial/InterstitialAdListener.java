package com.zalnelia.improvedigital.sdk.interstitial;

import app.ads.cache.AdListener;

/**
 * <i>InterstitialAdListener</i> class is to be used with the <i>InterstitialAd</i> class.
 * Used to listen for the ad lifecycle events.
 * <p>
 * A minimum working example would be as follows: <br><br>
 * <pre>
 * {@code
 * interstitialAdListener = new InterstitialAdListener() {
 *
 * public void onAdLoaded() { ... }
 *
 * public void onAdFailedToLoad(AdsError error) { ... }
 *
 * };
 * } </pre>
 */

public class InterstitialAdListener extends AdListener {
}
