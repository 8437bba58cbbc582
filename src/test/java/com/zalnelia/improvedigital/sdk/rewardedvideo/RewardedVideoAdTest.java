/*
 * Drives RewardedVideoAd through VAST loading and the IMA-based player screen, checking callbacks,
 * progress codes and player teardown. An ad is loaded, then shown through an intent that show()
 * launches as AdsActivity, and IMA's ad events are fed in by calling the listener the presenter
 * registered on its ads loader. Each fed event is followed by idling the main looper so that work
 * posted there runs before the test asserts.
 */
package com.zalnelia.improvedigital.sdk.rewardedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.zalnelia.improvedigital.sdk.ExchangeTest;
import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ads.init.ServiceLocator;
import ads.player.ImaVideoAdPresenter;
import app.ads.result.IntResult;
import exchange.AdExchangeServer;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdTest extends ExchangeTest {
    private final List<String> events = new ArrayList<>();
    private final List<AdsError> errors = new ArrayList<>();

    /**
     * There is no load-failure callback to record, so loaded() waits for loaded specifically and a
     * failing load leaves it waiting.
     */
    private final RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdDisplayed() {
            events.add("displayed");
        }

        @Override
        public void onAdFailedToDisplay(AdsError error) {
            events.add("failedToDisplay");
            errors.add(error);
        }

        @Override
        public void onUserRewardEarned() {
            events.add("rewarded");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    };

    private RewardedVideoAd loaded(String placementId) {
        RewardedVideoAd ad = new RewardedVideoAd(placementId, listener);
        ad.load(activity);
        TestSupport.await(() -> events.contains("loaded"));
        return ad;
    }

    /** Shows the ad and launches the screen it started, as Android would. */
    private ActivityController<AdsActivity> show(RewardedVideoAd ad) {
        ad.show(activity);
        return Robolectric.buildActivity(AdsActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup();
    }

    /** Plays IMA's part: sends an ad event to the listener the presenter gave the loader. */
    private static void send(AdsActivity screen, AdEvent.AdEventType type) {
        ((ImaVideoAdPresenter) screen.presenter).adsLoader.adEventListener.onAdEvent(() -> type);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRewardedVideoPlaysRewardsAndCloses() {
        RewardedVideoAd ad = loaded("vast-reward");
        Uri request = Uri.parse(exchange.requests("/advast").get(0));
        // is_rewarded=1 marks the rewarded request, against 0 for interstitial VAST placements.
        assertEquals("1", request.getQueryParameter("is_rewarded"));
        assertEquals("vast-reward", request.getQueryParameter("p"));

        ActivityController<AdsActivity> controller = show(ad);
        AdsActivity screen = controller.get();
        ImaVideoAdPresenter presenter = (ImaVideoAdPresenter) screen.presenter;
        assertNotNull(presenter.player);
        assertNotNull(presenter.adsMediaSource);
        // The player is built during setup and set to start as soon as it is ready.
        assertTrue(presenter.player.getPlayWhenReady());
        TestSupport.await(() -> presenter.player.getPlaybackState() == Player.STATE_READY);

        // STARTED yields displayed, THIRD_QUARTILE the reward, and ALL_ADS_COMPLETED closes and
        // finishes the screen.
        send(screen, AdEvent.AdEventType.STARTED);
        send(screen, AdEvent.AdEventType.THIRD_QUARTILE);
        send(screen, AdEvent.AdEventType.ALL_ADS_COMPLETED);

        assertEquals(List.of("loaded", "displayed", "rewarded", "closed"), events);
        assertTrue(screen.isFinishing());
        // Stopping the screen must release the player; only destroy releases the ads loader.
        controller.pause().stop();
        assertNull(presenter.player);
        controller.destroy();
        assertNull(presenter.adsLoader);
    }

    @Test
    public void theVideoRequestAsksForTheScreenInDp() {
        loaded("vast-reward");

        Uri request = Uri.parse(exchange.requests("/advast").get(0));
        // w is the screen width in dp and player_width the same width in px; at density 2.0, for
        // example, an 800 px width gives w=400.
        int widthPx = ServiceLocator.getSessionRepository().deviceWidth;
        assertEquals(String.valueOf(ServiceLocator.getDisplayDensity().toDp(widthPx)),
                request.getQueryParameter("w"));
        assertEquals(String.valueOf(widthPx), request.getQueryParameter("player_width"));
        assertEquals("5", request.getQueryParameter("minduration"));
        assertEquals("mp4", request.getQueryParameter("video_format_type"));
    }

    @Test
    public void eachAdEventSendsItsProgressCode() {
        RewardedVideoAd ad = loaded("vast-reward");
        List<Integer> codes = new ArrayList<>();
        // Subscribes to the ad's result channel before showing so no event is missed; only
        // IntResult items are collected.
        ServiceLocator.getResultCache().entries.get(ad.getAdEventChannelId()).results()
                .subscribe(event -> {
                    if (event instanceof IntResult) {
                        codes.add(((IntResult) event).code);
                    }
                });
        AdsActivity screen = show(ad).get();

        send(screen, AdEvent.AdEventType.FIRST_QUARTILE);
        send(screen, AdEvent.AdEventType.CLICKED);
        send(screen, AdEvent.AdEventType.MIDPOINT);
        send(screen, AdEvent.AdEventType.THIRD_QUARTILE);
        send(screen, AdEvent.AdEventType.ALL_ADS_COMPLETED);

        // The five events map in order to codes 2 to 6, the click included.
        assertEquals(List.of(2, 3, 4, 5, 6), codes);
    }

    @Test
    public void withoutACloseButtonBackPressClosesOnceStarted() {
        AdsActivity screen = show(loaded("vast-reward")).get();
        // Before STARTED a back press is ignored.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        send(screen, AdEvent.AdEventType.STARTED);
        // For this placement the countdown stays hidden once started, and back then closes the ad
        // with no reward.
        assertEquals(View.INVISIBLE, screen.countdownText.getVisibility());
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(List.of("loaded", "displayed", "closed"), events);
    }

    @Test
    public void withACloseButtonTheCountdownShowsAtTheTopStart() {
        AdsActivity screen = show(loaded("vast-close")).get();

        // With a close button the countdown shows at the top start corner and back presses stay
        // ignored.
        send(screen, AdEvent.AdEventType.STARTED);

        assertEquals(View.VISIBLE, screen.countdownText.getVisibility());
        assertEquals(Gravity.START | Gravity.TOP,
                ((FrameLayout.LayoutParams) screen.countdownContainer.getLayoutParams()).gravity);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aMediaLoadErrorIsADisplayFailure() {
        AdsActivity screen = show(loaded("vast-reward")).get();
        ImaVideoAdPresenter presenter = (ImaVideoAdPresenter) screen.presenter;

        // An IOException passed as the load error must fail display with PlayerError carrying its
        // message and finish the screen; displayed is never sent.
        presenter.loadErrorListener.onLoadError(0, null, null, null, new IOException("no media"), false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("loaded", "failedToDisplay"), events);
        assertEquals(ErrorCodes.PlayerError, errors.get(0).errorCode);
        assertEquals("no media", errors.get(0).getMessage());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showResetsTheStateSoASecondShowIsNotLoaded() {
        RewardedVideoAd ad = loaded("vast-reward");
        // The first show resets the state without the screen ever being launched, so the second
        // show finds nothing loaded.
        ad.show(activity);

        ad.show(activity);

        assertEquals(ErrorCodes.NotLoaded, errors.get(0).errorCode);
    }
}
