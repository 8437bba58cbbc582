/*
 * Drives BannerAdView end to end against the inherited exchange server, checking which listener
 * callbacks fire, in what order, and which query parameters and tracking URLs reach the server.
 * Each test builds a banner through banner(), which makes it the activity's content and wires the
 * shared listener, then calls loadAd and waits on the events list or on the exchange's recorded
 * requests. Robolectric's WebView renders nothing, so the HTML tests reach into the controller by
 * reflection and call the WebViewClient callbacks themselves. The screen qualifiers fix density at
 * 2.0, and every pixel and device-size assertion depends on that.
 */
package com.zalnelia.improvedigital.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.R;
import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.ExchangeTest;
import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adview.AdContainer;
import adview.AdImageView;
import app.ads.response.AdResponse;
import exchange.AdExchangeServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class BannerAdViewTest extends ExchangeTest {
    /**
     * Listener callbacks append here in arrival order, so tests can assert the exact sequence;
     * errors holds only the AdsError of failure callbacks and is indexed apart from events.
     */
    private final List<String> events = new ArrayList<>();
    private final List<AdsError> errors = new ArrayList<>();

    /**
     * Records every callback by name and ignores the view argument, so events from several banners
     * in one test land in the same lists.
     */
    private final BannerAdView.BannerAdEventListener listener = new BannerAdView.BannerAdEventListener() {
        @Override
        public void onAdLoaded(BannerAdView view) {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(BannerAdView view, AdsError error) {
            events.add("failedToLoad");
            errors.add(error);
        }

        @Override
        public void onAdClicked(BannerAdView view) {
            events.add("clicked");
        }

        @Override
        public void onAdDisplayed(BannerAdView view) {
            events.add("displayed");
        }

        @Override
        public void onAdFailedToDisplay(BannerAdView view, AdsError error) {
            events.add("failedToDisplay");
            errors.add(error);
        }
    };

    /**
     * Setting the banner as content view attaches it to the activity's window so layout passes
     * reach it; a second call replaces the earlier banner as content.
     */
    private BannerAdView banner(String placementId, BannerAdSize size) {
        BannerAdView banner = new BannerAdView(activity);
        banner.setPlacementId(placementId);
        banner.setBannerAdSize(size);
        banner.setBannerAdEventListener(listener);
        activity.setContentView(banner);
        return banner;
    }

    /**
     * Reads the private bannerAdController field by name, so renaming that field breaks every test
     * that inspects the renderer, ad view or timer.
     */
    private static BannerAdController controllerOf(BannerAdView banner) {
        return ReflectionHelpers.getField(banner, "bannerAdController");
    }

    /** Plays the WebView's part once the page has loaded, as Robolectric's WebView loads nothing. */
    private static void finishPage(BannerAdView banner) {
        AdContainer container = (AdContainer) controllerOf(banner).renderer.adView;
        shadowOf(container.webView).getWebViewClient().onPageFinished(container.webView, "");
    }

    /**
     * Waits until at least count callbacks have arrived; later extra events don't fail it, so
     * tests follow it with an exact assertEquals.
     */
    private void awaitEvents(int count) {
        TestSupport.await(() -> events.size() >= count);
    }

    @Test
    public void anHtmlBannerLoadsShowsAndCountsItsImpressionOnce() {
        // A 320x50 dp size at density 2.0 must lay out as 640x100 px, centred in the banner.
        BannerAdView banner = banner("html-top", new BannerAdSize(320, 50));

        banner.loadAd();
        // The renderer appears only once the ad response is back, so the test polls for it before
        // reading its web view.
        TestSupport.await(() -> controllerOf(banner).renderer != null);
        AdContainer container = (AdContainer) controllerOf(banner).renderer.adView;
        // The markup handed to loadDataWithBaseURL must carry the creative's click URL.
        assertTrue(shadowOf(container.webView).getLastLoadDataWithBaseURL().data
                .contains("/click?crid=crid-html-top"));
        // Sends onPageFinished, after which the test expects both displayed and the burl request.
        finishPage(banner);
        awaitEvents(2);

        assertEquals(List.of("loaded", "displayed"), events);
        View frame = banner.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(100, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(List.of(AdExchangeServer.ORIGIN + "/burl?crid=crid-html-top"),
                exchange.requests("/burl"));

        // A fresh layout pass after display must not fire a second burl, so the impression is
        // counted once per ad and not once per layout.
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exchange.requests("/burl").size());
    }

    /** A request the ad's page makes, for the page itself or for an image or script in it. */
    private static WebResourceRequest pageRequest(boolean forMainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> forMainFrame);
    }

    @Test
    public void onlyTheHtmlPageItselfFailingFailsTheAd() {
        // Feeds error callbacks first for requests not for the main frame, which must be ignored,
        // then one for the main frame, which must fail display.
        BannerAdView banner = banner("html-top", BannerAdSize.BANNER);
        banner.loadAd();
        TestSupport.await(() -> controllerOf(banner).renderer != null);
        AdContainer container = (AdContainer) controllerOf(banner).renderer.adView;
        WebViewClient client = shadowOf(container.webView).getWebViewClient();

        // Subresource failures pass null error and response; the ad still loads and displays
        // afterwards.
        client.onReceivedError(container.webView, pageRequest(false), null);
        client.onReceivedHttpError(container.webView, pageRequest(false), null);
        finishPage(banner);
        awaitEvents(2);
        assertEquals(List.of("loaded", "displayed"), events);

        // The failure is checked with no wait, so it is reported synchronously from the error
        // callback.
        client.onReceivedError(container.webView, pageRequest(true), null);
        assertEquals(List.of("loaded", "displayed", "failedToDisplay"), events);
        assertEquals(ErrorCodes.AdHtmlNotLoaded, errors.get(0).errorCode);
    }

    @Test
    public void anAdsFractionalPriceIsKept() {
        // The JSON carries a fractional price, which the parsed price must keep as 1.75 rather
        // than truncate to 1.
        AdResponse response = new AdResponse("{\"type\":\"html\",\"adm\":\"<p>ad</p>\",\"width\":320,"
                + "\"height\":50,\"burl\":\"b\",\"price\":1.75,\"currency\":\"EUR\",\"cid\":\"c\","
                + "\"crid\":\"r\"}", 2);

        // A delta of 0 demands the exact float; 1.75 is exactly representable, so no tolerance is
        // needed.
        assertEquals(1.75f, response.price, 0f);
    }

    @Test
    public void aLayoutsAttributesSetThePlacementAndSize() {
        // Attributes as layout inflation would pass them; the LEADERBOARD size name must turn into
        // w=728 and h=90 in the request.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementId, "html-layout")
                .addAttribute(R.attr.adSize, "LEADERBOARD")
                .build();

        // This banner is never attached to the activity, yet its request still goes out.
        new BannerAdView(activity, attributes).loadAd();
        TestSupport.await(() -> !exchange.requests("/adm").isEmpty());

        Uri request = Uri.parse(exchange.requests("/adm").get(0));
        assertEquals("html-layout", request.getQueryParameter("p"));
        assertEquals("728", request.getQueryParameter("w"));
        assertEquals("90", request.getQueryParameter("h"));
    }

    @Test
    public void theRequestCarriesThePlacementSizeDeviceAndConsent() {
        // Consent on plus a consent string must give gdpr=1 and pass the string through unchanged
        // as gdpr_consent.
        Settings settings = new Settings();
        settings.setWithUserConsent(true);
        settings.setGdprConsentString("CONSENT-STRING");
        TestSupport.initialize(activity, settings);

        banner("html-top", BannerAdSize.MEDIUM_RECTANGLE).loadAd();
        TestSupport.await(() -> !exchange.requests("/adm").isEmpty());

        Uri request = Uri.parse(exchange.requests("/adm").get(0));
        assertEquals("html-top", request.getQueryParameter("p"));
        assertEquals("300", request.getQueryParameter("w"));
        assertEquals("250", request.getQueryParameter("h"));
        // devicew and deviceh are the 400x700 dp qualifiers times density 2.0: 800 and 1400 px.
        assertEquals("800", request.getQueryParameter("devicew"));
        assertEquals("1400", request.getQueryParameter("deviceh"));
        assertEquals("2.0", request.getQueryParameter("densityvalue"));
        assertEquals("android", request.getQueryParameter("os"));
        assertEquals("4", request.getQueryParameter("devicetype"));
        assertEquals(activity.getPackageName(), request.getQueryParameter("bundle"));
        // With consent an advertising id is sent; its value varies, so only non-emptiness is
        // checked.
        assertTrue(!request.getQueryParameter("ifa").isEmpty());
        assertEquals("1", request.getQueryParameter("gdpr"));
        assertEquals("1", request.getQueryParameter("lmt"));
        assertEquals("CONSENT-STRING", request.getQueryParameter("gdpr_consent"));
        // No phone-state permission is granted in this test, and the speed comes out as none; the
        // test further down grants it to get 4g.
        assertEquals("none", request.getQueryParameter("conn_speed"));
    }

    @Test
    public void withoutConsentOrWithCoppaTheRequestOmitsThem() {
        // COPPA alone, with consent left at its default, must blank ifa, send gdpr=0 and drop
        // gdpr_consent entirely.
        Settings coppa = new Settings();
        coppa.setCOPPACompliant(true);
        ImproveDigitalAds.setSettings(coppa);

        banner("html-top", BannerAdSize.BANNER).loadAd();
        TestSupport.await(() -> !exchange.requests("/adm").isEmpty());

        Uri request = Uri.parse(exchange.requests("/adm").get(0));
        // Uri.getQueryParameter gives an empty string for a parameter present with no value and
        // null for one that is absent, so ifa is sent empty while gdpr_consent is left out.
        assertEquals("", request.getQueryParameter("ifa"));
        assertEquals("0", request.getQueryParameter("gdpr"));
        assertNull(request.getQueryParameter("gdpr_consent"));
    }

    @Test
    public void aMobileConnectionReportsItsSpeedWhenPhoneStateMayBeRead() {
        // Both the permission and an LTE network type are set; the request must then report 4g
        // instead of none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        banner("html-top", BannerAdSize.BANNER).loadAd();
        TestSupport.await(() -> !exchange.requests("/adm").isEmpty());

        assertEquals("4g", Uri.parse(exchange.requests("/adm").get(0)).getQueryParameter("conn_speed"));
    }

    @Test
    public void anImageBannerLoadsItsPngAndAClickOpensTheClickUrl() {
        // An image ad has no WebView, so loaded and displayed arrive with no finishPage step,
        // after the PNG has been fetched exactly once.
        BannerAdView banner = banner("image-top", BannerAdSize.BANNER);

        banner.loadAd();
        awaitEvents(2);
        assertEquals(List.of("loaded", "displayed"), events);
        assertEquals(1, exchange.requests("/creative.png").size());

        // For an image ad the controller's adViewLayout is the image view itself, unlike HTML ads
        // whose view sits in the renderer.
        AdImageView image = (AdImageView) controllerOf(banner).adViewLayout;
        assertTrue(image.getDrawable() != null);
        // A click reports clicked at once and starts an ACTION_VIEW intent for the click URL,
        // which Robolectric records instead of launching.
        image.performClick();

        assertEquals("clicked", events.get(2));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AdExchangeServer.ORIGIN + "/click?crid=crid-image-top", browser.getDataString());
    }

    @Test
    public void anHtmlBannerClickOpensThePagesLink() {
        BannerAdView banner = banner("html-top", BannerAdSize.BANNER);
        banner.loadAd();
        TestSupport.await(() -> controllerOf(banner).renderer != null);
        finishPage(banner);
        AdContainer container = (AdContainer) controllerOf(banner).renderer.adView;
        String link = AdExchangeServer.ORIGIN + "/click?crid=crid-html-top";

        // True means the WebView does not navigate itself; the link is reported as a click and
        // handed to an outside activity.
        assertTrue(shadowOf(container.webView).getWebViewClient()
                .shouldOverrideUrlLoading(container.webView, link));

        assertTrue(events.contains("clicked"));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadFailuresReachTheListenerWithTheirCodes() {
        // Seven loads on fresh banners; the empty id must fail as NullPlacementId, and both 503
        // ids must map to ConnectionError.
        assertFailure("", ErrorCodes.NullPlacementId);
        assertFailure("noad", ErrorCodes.NoFill);
        assertFailure("invalid", ErrorCodes.InvalidResponse);
        assertFailure("status-503", ErrorCodes.ConnectionError);
        assertFailure("status-401", ErrorCodes.UnAuthorized);
        assertFailure("status-400", ErrorCodes.BadRequest);
        assertFailure("empty-503", ErrorCodes.ConnectionError);
        // Every one of these failures goes through onAdFailedToLoad and none through the display
        // callback.
        assertEquals(List.of("failedToLoad", "failedToLoad", "failedToLoad", "failedToLoad",
                "failedToLoad", "failedToLoad", "failedToLoad"), events);
    }

    /**
     * Snapshots the error count so the wait and the check see only the error this load adds,
     * letting several calls run back to back in one test.
     */
    private void assertFailure(String placementId, ErrorCodes code) {
        int before = errors.size();
        banner(placementId, BannerAdSize.BANNER).loadAd();
        TestSupport.await(() -> errors.size() > before);
        assertEquals(code, errors.get(before).errorCode);
    }

    @Test
    public void anUnsupportedAdTypeIsADisplayFailure() {
        // This placement fails through the display callback with no loaded event before it.
        banner("video", BannerAdSize.BANNER).loadAd();
        awaitEvents(1);

        assertEquals(List.of("failedToDisplay"), events);
        assertEquals(ErrorCodes.InvalidAdType, errors.get(0).errorCode);
    }

    @Test
    public void aBannerOutsideAnActivityOrBeforeTheSdkIsReadyFails() {
        // An application context is not an Activity; this banner is also never attached.
        BannerAdView outside = new BannerAdView(activity.getApplicationContext());
        outside.setPlacementId("html-top");
        outside.setBannerAdEventListener(listener);
        // Its error is read later with no wait, so this failure and the next are reported
        // synchronously, before any request.
        outside.loadAd();

        // Initialising with null settings and then forcing the initialized flag false gives the
        // not-ready state the second banner must report.
        ImproveDigitalAds.initialize(activity, null, status -> { });
        ads.init.AdsModuleInitializer.instance.initialized = false;
        banner("html-top", BannerAdSize.BANNER).loadAd();

        assertEquals(ErrorCodes.NonActivityContext, errors.get(0).errorCode);
        assertEquals(ErrorCodes.NotInitialized, errors.get(1).errorCode);
        // Neither refused load may reach the exchange.
        assertTrue(exchange.requests().isEmpty());
    }

    @Test
    public void autoRefreshRequestsEveryThirtySecondsUntilStopped() {
        BannerAdView banner = banner("html-top", BannerAdSize.BANNER);
        banner.loadAd();
        // The first request is the initial load; each later one is a refresh.
        TestSupport.await(() -> exchange.requests("/adm").size() == 1);

        // Advancing the main looper's clock by 30 s must produce one refresh, seen as a second
        // /adm request.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        TestSupport.await(() -> exchange.requests("/adm").size() == 2);

        banner.stopAutoRefresh();
        // Sixty stopped seconds must add nothing; after restarting, a further 30 s brings the
        // third request, so a restart begins a fresh interval.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        banner.startAutoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        TestSupport.await(() -> exchange.requests("/adm").size() == 3);
    }

    @Test
    public void destroyClearsTheViewAndALaterTickReportsTheDestroyedView() {
        BannerAdView banner = banner("html-top", BannerAdSize.BANNER);
        banner.loadAd();
        TestSupport.await(() -> controllerOf(banner).renderer != null);
        finishPage(banner);
        awaitEvents(2);
        BannerAdController controller = controllerOf(banner);

        // destroy must remove the children, detach the view, drop the renderer and cancel the
        // timer subscription.
        banner.destroy();

        assertEquals(0, banner.getChildCount());
        assertNull(banner.getParent());
        assertNull(controller.renderer);
        assertNull(controller.refreshTimer.subscription);
        // Sets the listener on the controller again so the tick's error can be observed.
        controller.listener = listener;
        // Running the refresh action by hand mimics a tick arriving after destroy; it must report
        // ViewDestroyed and send no request, leaving the count at 1.
        controller.refreshAction.run();
        assertEquals(ErrorCodes.ViewDestroyed, errors.get(0).errorCode);
        assertEquals(1, exchange.requests("/adm").size());
    }

    @Test
    public void debugModeLogsEachRequestAndResponse() {
        // Debug mode is set through a full initialize, after which requests and responses are
        // logged under the SDK's log tag.
        Settings debug = new Settings();
        debug.setDebugModeEnabled(true);
        TestSupport.initialize(activity, debug);

        banner("html-top", BannerAdSize.BANNER).loadAd();
        // Waits for the response body line; the request and status lines are then checked as
        // already logged.
        TestSupport.await(() -> ShadowLog.getLogsForTag("ImproveDigitalAds").stream()
                .anyMatch(log -> log.msg.startsWith("Response: {\"type\":\"html\"")));

        assertTrue(ShadowLog.getLogsForTag("ImproveDigitalAds").stream()
                .anyMatch(log -> log.msg.equals("--> GET " + AdExchangeServer.ORIGIN + "/adm")));
        assertTrue(ShadowLog.getLogsForTag("ImproveDigitalAds").stream()
                .anyMatch(log -> log.msg.equals("<-- 200 " + AdExchangeServer.ORIGIN + "/adm")));
    }
}
