package com.zalnelia.improvedigital.sdk.rewardedvideo;

import app.ads.cache.AdListener;

/**
 * <i>RewardedVideoAdListener</i> class is to be used with the <i>RewardedVideoAd</i> class.
 * Used to listen for the ad lifecycle events.
 * <p>
 * A minimum working example would be as follows: <br><br>
 * <pre>
 * {@code
 * rewardedVideoAdListener = new RewardedVideoAdListener() {
 *
 * public void onAdLoaded() { ... }
 *
 * public void onAdFailedToLoad(AdsError error) { ... }
 *
 * public void onUserRewardEarned() { ... }
 *
 * };
 * } </pre>
 */

public abstract class RewardedVideoAdListener extends AdListener {
    /**
     * Called when the user should be rewarded for watching a video.
     */
    public void onUserRewardEarned() {
    }
}
