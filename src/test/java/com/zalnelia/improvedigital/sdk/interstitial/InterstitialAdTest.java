/*
 * Drives InterstitialAd through load, show and the full-screen AdsActivity against the inherited
 * exchange server, recording listener callbacks in order. load reports through the listener, while
 * show only starts an intent, so show() here takes that intent and builds the AdsActivity that
 * Robolectric would otherwise never launch. The screen picks a presenter by ad type, and the HTML
 * tests reach its WebView and fire page callbacks by hand. Cache and channel state are held by
 * ServiceLocator, which some tests inspect or alter directly.
 */
package com.zalnelia.improvedigital.sdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zalnelia.improvedigital.sdk.R;
import com.zalnelia.improvedigital.sdk.ExchangeTest;
import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;
import com.zalnelia.improvedigital.sdk.fullscreenad.HtmlAdPresenter;
import com.zalnelia.improvedigital.sdk.fullscreenad.ImageAdPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ads.init.AdsModuleInitializer;
import ads.init.ServiceLocator;
import adview.AdContainer;
import app.ads.cache.LoadState;
import exchange.AdExchangeServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends ExchangeTest {
    private final List<String> events = new ArrayList<>();
    private final List<AdsError> errors = new ArrayList<>();

    private final InterstitialAdListener listener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(AdsError error) {
            events.add("failedToLoad");
            errors.add(error);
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
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    };

    /**
     * Waits for any new callback, success or failure, so it also serves tests whose load is meant
     * to fail.
     */
    private InterstitialAd loaded(String placementId, InterstitialPlacement.PlacementType type) {
        InterstitialAd ad = new InterstitialAd(listener);
        int before = events.size();
        ad.load(activity, new InterstitialPlacement(placementId, type));
        TestSupport.await(() -> events.size() > before);
        return ad;
    }

    /** Shows the ad and launches the screen it started, as Android would. */
    private ActivityController<AdsActivity> show(InterstitialAd ad) {
        ad.show(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // setup runs the activity through create, start and resume, so the presenter exists when
        // this returns.
        return Robolectric.buildActivity(AdsActivity.class, started).setup();
    }

    /**
     * Robolectric's WebView never finishes a page, so this sends onPageFinished to the client the
     * presenter installed.
     */
    private static void finishPage(AdsActivity screen) {
        AdContainer container = (AdContainer) ((HtmlAdPresenter) screen.presenter).adView;
        shadowOf(container.webView).getWebViewClient().onPageFinished(container.webView, "");
    }

    @Test
    public void anHtmlInterstitialLoadsShowsCountsDownAndCloses() {
        InterstitialAd ad = loaded("html-inter", InterstitialPlacement.PlacementType.MARKUP);
        assertEquals(List.of("loaded"), events);
        // After load the state is LOADED; closing must return it to NONE.
        assertEquals(LoadState.LOADED, ad.getAdState());

        AdsActivity screen = show(ad).get();
        assertTrue(screen.presenter instanceof HtmlAdPresenter);
        finishPage(screen);
        // Waiting on the single burl request also covers the displayed event checked next.
        TestSupport.await(() -> exchange.requests("/burl").size() == 1);
        assertEquals(List.of("loaded", "displayed"), events);

        // While the countdown runs, the close button is hidden and back presses are ignored.
        assertEquals(View.VISIBLE, screen.countdownText.getVisibility());
        assertEquals(View.GONE, screen.closeButton.getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // After five seconds on the main looper the countdown ends and close appears.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, screen.closeButton.getVisibility());

        // Closing reports closed, finishes the screen and resets the state, while burl stays at
        // one request.
        screen.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded", "displayed", "closed"), events);
        assertTrue(screen.isFinishing());
        assertEquals(LoadState.NONE, ad.getAdState());
        assertEquals(1, exchange.requests("/burl").size());
    }

    @Test
    public void aClickReportsItAndOpensTheLinkInTheBrowser() {
        AdsActivity screen = show(loaded("html-inter", InterstitialPlacement.PlacementType.MARKUP)).get();
        AdContainer container = (AdContainer) ((HtmlAdPresenter) screen.presenter).adView;
        String link = AdExchangeServer.ORIGIN + "/click?crid=crid-html-inter";

        // The return value is left unchecked; clicked arrives once the main looper runs, and the
        // link opens from the ad screen, not the host activity.
        shadowOf(container.webView).getWebViewClient().shouldOverrideUrlLoading(container.webView, link);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.contains("clicked"));
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }

    @Test
    public void anImageInterstitialShowsItsPngAndAClickOpensTheClickUrl() {
        // The image presenter fetches its PNG first, so displayed is awaited before the drawable
        // is read.
        AdsActivity screen = show(loaded("image-inter", InterstitialPlacement.PlacementType.MARKUP)).get();
        TestSupport.await(() -> events.contains("displayed"));
        ImageAdPresenter presenter = (ImageAdPresenter) screen.presenter;
        assertTrue(presenter.adView.getDrawable() != null);

        // Clicked arrives once the looper is idled, and the click URL opens from the screen.
        presenter.adView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("loaded", "displayed", "clicked"), events);
        assertEquals(AdExchangeServer.ORIGIN + "/click?crid=crid-image-inter",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aVastPlacementIsRequestedFromTheVideoEndpoint() {
        // VAST placements request from /advast instead of the markup path, with is_rewarded=0, and
        // load without being shown.
        InterstitialAd ad = loaded("vast-inter", InterstitialPlacement.PlacementType.VAST);

        assertEquals(List.of("loaded"), events);
        assertEquals("vast", ad.getAdData().type);
        Uri request = Uri.parse(exchange.requests("/advast").get(0));
        assertEquals("vast-inter", request.getQueryParameter("p"));
        assertEquals("0", request.getQueryParameter("is_rewarded"));
    }

    @Test
    public void loadRefusesWhatItCannotServe() {
        InterstitialAd ad = new InterstitialAd(listener);
        InterstitialPlacement placement =
                new InterstitialPlacement("html-inter", InterstitialPlacement.PlacementType.MARKUP);

        // Each call fails on its own rule, in this order: application context, empty id, not
        // initialised for load and then for show, and, once initialised again, show with nothing
        // loaded.
        ad.load(activity.getApplicationContext(), placement);
        ad.load(activity, new InterstitialPlacement("", InterstitialPlacement.PlacementType.MARKUP));
        // Flipping the flag directly puts the SDK in the not-ready state.
        AdsModuleInitializer.getInstance().initialized = false;
        ad.load(activity, placement);
        ad.show(activity);
        AdsModuleInitializer.getInstance().initialized = true;
        ad.show(activity);

        assertEquals(ErrorCodes.NonActivityContext, errors.get(0).errorCode);
        assertEquals(ErrorCodes.NullPlacementId, errors.get(1).errorCode);
        assertEquals(ErrorCodes.NotInitialized, errors.get(2).errorCode);
        assertEquals(ErrorCodes.NotInitialized, errors.get(3).errorCode);
        assertEquals(ErrorCodes.NotLoaded, errors.get(4).errorCode);
        assertEquals(List.of("failedToLoad", "failedToLoad", "failedToLoad", "failedToDisplay",
                "failedToDisplay"), events);
        // None of these refusals may reach the exchange.
        assertTrue(exchange.requests().isEmpty());
    }

    @Test
    public void aFailedRequestIsALoadFailure() {
        // A no-fill response reports NoFill and leaves the state NONE, so a failed load cannot be
        // shown.
        InterstitialAd ad = loaded("noad", InterstitialPlacement.PlacementType.MARKUP);

        assertEquals(ErrorCodes.NoFill, errors.get(0).errorCode);
        assertEquals(LoadState.NONE, ad.getAdState());
    }

    @Test
    public void theScreenReportsAMissingAdOrAnUnknownType() {
        // This placement loads as markup but the screen cannot present it: it finishes and reports
        // InvalidAdType.
        InterstitialAd unknownType = loaded("video", InterstitialPlacement.PlacementType.MARKUP);
        AdsActivity screen = show(unknownType).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(ErrorCodes.InvalidAdType, errors.get(0).errorCode);

        InterstitialAd taken = loaded("html-inter", InterstitialPlacement.PlacementType.MARKUP);
        // Taking the ad out of the cache before showing leaves the screen nothing to read, so it
        // reports NoAdData.
        ServiceLocator.getAdDataCache().takeAd(taken.getAdCacheId());
        show(taken);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ErrorCodes.NoAdData, errors.get(1).errorCode);
    }

    @Test
    public void anUnknownChannelFinishesTheScreen() {
        // The channel key names no registered channel, so creation must finish at once and build
        // no presenter.
        Intent intent = new Intent(activity, AdsActivity.class)
                .putExtra("extra_ad_event_channel_key", "unknown");

        AdsActivity screen = Robolectric.buildActivity(AdsActivity.class, intent).create().get();

        assertTrue(screen.isFinishing());
        assertNull(screen.presenter);
    }

    @Test
    public void destroyRemovesTheChannelAndTheCachedAd() {
        InterstitialAd ad = loaded("html-inter", InterstitialPlacement.PlacementType.MARKUP);
        String cacheKey = ad.getAdCacheId();

        // destroy must drop the result channel, evict the cached ad and clear the listener; takeAd
        // returning null proves the ad is gone.
        ad.destroy();

        assertFalse(ServiceLocator.getResultCache().entries.containsKey(ad.getAdEventChannelId()));
        assertNull(ServiceLocator.getAdDataCache().takeAd(cacheKey));
        assertNull(ad.getAdListener());
    }

    @Test
    public void thePrivacyLinkOpensThePrivacyPage() {
        AdsActivity screen = show(loaded("html-inter", InterstitialPlacement.PlacementType.MARKUP)).get();

        // The privacy link opens a fixed page from the ad screen, and the label beside it is
        // checked as well.
        screen.findViewById(R.id.privacyPolicy).performClick();

        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.samplemedia.example/privacy-policy/", browser.getDataString());
        assertEquals("Ads by Sample Media", screen.privacyPolicyText.getText().toString());
    }
}
