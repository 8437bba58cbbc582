/*
 * Starts the SDK with debug mode on. Only once it reports READY does it add a banner to a vertical
 * layout, load an interstitial that shows itself as soon as it loads, and load a rewarded video.
 * Every SDK callback goes through print, which logs the text and also appends it to the public
 * callbacks list, so a test can wait on that list. If initialization reports NOT_READY, nothing is
 * loaded, but the state is still printed.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.banner.BannerAdSize;
import com.zalnelia.improvedigital.sdk.banner.BannerAdView;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.initialization.AdNetworkStatus;
import com.zalnelia.improvedigital.sdk.interstitial.InterstitialAd;
import com.zalnelia.improvedigital.sdk.interstitial.InterstitialAdListener;
import com.zalnelia.improvedigital.sdk.interstitial.InterstitialPlacement;
import com.zalnelia.improvedigital.sdk.rewardedvideo.RewardedVideoAd;
import com.zalnelia.improvedigital.sdk.rewardedvideo.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An app screen that uses the SDK: it starts it, shows a banner, shows an interstitial once it
 * has loaded, loads a rewarded video, and prints each callback it receives.
 */
public class ExampleActivity extends Activity {
    /**
     * Public so ExampleRunner can poll it for the entries it expects; entries are added in arrival
     * order and nothing ever clears them.
     */
    public final List<String> callbacks = new ArrayList<>();
    /**
     * Kept in a field because the load listener reaches the ad through it to call show.
     */
    private InterstitialAd interstitial;
    /**
     * Held in a field so the loaded ad stays referenced after loadRewardedVideo returns.
     */
    private RewardedVideoAd rewardedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        Settings settings = new Settings();
        settings.setDebugModeEnabled(true);
        // Loading waits for this callback so the ads start only after a READY status; on NOT_READY
        // only the state is printed.
        ImproveDigitalAds.initialize(this, settings, status -> {
            print("SDK " + status.getState());
            if (status.getState() == AdNetworkStatus.State.READY) {
                showBanner(layout);
                loadInterstitial();
                loadRewardedVideo();
            }
        });
    }

    private void showBanner(LinearLayout layout) {
        BannerAdView banner = new BannerAdView(this);
        banner.setPlacementId("image-banner");
        banner.setBannerAdSize(BannerAdSize.BANNER);
        banner.setBannerAdEventListener(new BannerAdView.BannerAdEventListener() {
            @Override
            public void onAdLoaded(BannerAdView view) {
                print("banner onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(BannerAdView view, AdsError error) {
                print("banner onAdFailedToLoad " + error.errorCode);
            }

            @Override
            public void onAdDisplayed(BannerAdView view) {
                print("banner onAdDisplayed");
            }

            @Override
            public void onAdClicked(BannerAdView view) {
                print("banner onAdClicked");
            }
        });
        // The view joins the layout before loadAd, so it is already on screen when the ad arrives;
        // the runner expects its onAdDisplayed.
        layout.addView(banner);
        banner.loadAd();
    }

    private void loadInterstitial() {
        interstitial = new InterstitialAd(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                print("interstitial onAdLoaded");
                // Shows the ad from inside its own load callback, so the full-screen ad opens as
                // soon as it is ready. The field was assigned before load was called, so it is not
                // null here.
                interstitial.show(ExampleActivity.this);
            }

            @Override
            public void onAdFailedToLoad(AdsError error) {
                print("interstitial onAdFailedToLoad " + error.errorCode);
            }

            @Override
            public void onAdDisplayed() {
                print("interstitial onAdDisplayed");
            }

            @Override
            public void onAdFailedToDisplay(AdsError error) {
                print("interstitial onAdFailedToDisplay " + error.errorCode);
            }

            @Override
            public void onAdClosed() {
                print("interstitial onAdClosed");
            }
        });
        // MARKUP tells the SDK that this placement serves html or image markup rather than VAST
        // video.
        interstitial.load(this, new InterstitialPlacement("image-interstitial",
                InterstitialPlacement.PlacementType.MARKUP));
    }

    private void loadRewardedVideo() {
        rewardedVideo = new RewardedVideoAd("vast-rewarded", new RewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                print("rewarded video onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(AdsError error) {
                print("rewarded video onAdFailedToLoad " + error.errorCode);
            }
        });
        // Only loaded, never shown; the runner waits for its onAdLoaded.
        rewardedVideo.load(this);
    }

    /**
     * Records the text before printing it, so the list keeps every callback in arrival order,
     * duplicates included.
     */
    private void print(String callback) {
        callbacks.add(callback);
        System.out.println(callback);
    }
}
