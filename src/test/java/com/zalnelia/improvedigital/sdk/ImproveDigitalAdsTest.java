/*
 * Checks ImproveDigitalAds.initialize, mostly through TestSupport, which resets the module and
 * waits for the status. A fresh start reports READY and fills the session repository, and the
 * advertising id survives a restart. A repeated call replays the stored status during the call. A
 * null context only logs, and a failing startup task reports NOT_READY with its message.
 */
package com.zalnelia.improvedigital.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;

import com.zalnelia.improvedigital.sdk.initialization.AdNetworkStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ads.init.AdsModuleInitializer;
import ads.init.ServiceLocator;
import session.SessionRepository;

@RunWith(RobolectricTestRunner.class)
public class ImproveDigitalAdsTest {

    /**
     * 400 by 700 dp at xhdpi, which is density 2.0 and 320 dpi, so the screen measures 800 by 1400
     * pixels.
     */
    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void initializeRunsTheStartupTasksAndReportsReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings settings = new Settings();
        settings.setDebugModeEnabled(true);
        settings.setWithUserConsent(true);
        settings.setGdprConsentString("consent");

        AdNetworkStatus status = TestSupport.initialize(activity, settings);

        assertEquals(AdNetworkStatus.State.READY, status.getState());
        assertTrue(ImproveDigitalAds.isInitialized());
        assertSame(status, ImproveDigitalAds.getInitializationStatus());
        assertTrue(ImproveDigitalAds.getSettings().isDebugModeEnabled());
        assertEquals("consent", ImproveDigitalAds.getSettings().getGdprConsentString());

        // The repository the startup tasks filled, reached through ServiceLocator.
        SessionRepository repository = ServiceLocator.getSessionRepository();
        assertEquals(800, repository.deviceWidth);
        assertEquals(1400, repository.deviceHeight);
        assertEquals(2.0f, repository.densityValue, 0f);
        assertEquals("320", repository.density);
        assertEquals("android", repository.os);
        assertEquals(Build.MODEL, repository.model);
        // A smallest width of 400 dp is under 600, so the device counts as a phone.
        assertEquals(4, repository.deviceType);
        assertEquals(activity.getPackageName(), repository.bundle);
        // Robolectric records no installer, so the referrer falls back to "".
        assertEquals("", repository.referrer);
        assertEquals("mp4", repository.videoFormatType);
        // The id is random, so only its presence is checked.
        assertNotNull(repository.advertisingId);
    }

    @Test
    public void theAdvertisingIdIsStoredAndKeptAcrossStarts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.initialize(activity, null);
        String first = ServiceLocator.getSessionRepository().advertisingId;

        // TestSupport clears the instance, so this is a full second start; the id is read back
        // from preferences rather than made anew.
        TestSupport.initialize(activity, null);

        assertEquals(first, ServiceLocator.getSessionRepository().advertisingId);
    }

    @Test
    public void aSecondCallReportsTheStoredStatusAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdNetworkStatus first = TestSupport.initialize(activity, null);
        SessionRepository repository = ServiceLocator.getSessionRepository();

        List<AdNetworkStatus> again = new ArrayList<>();
        // The instance is left set here. The status must arrive during this call, since the looper
        // is not run before the size check.
        ImproveDigitalAds.initialize(activity, null, again::add);

        assertEquals(1, again.size());
        assertSame(first, again.get(0));
        // No new repository is made either.
        assertSame(repository, ServiceLocator.getSessionRepository());
    }

    @Test
    public void aNullContextOnlyLogs() {
        // Cleared by hand because TestSupport, which normally does this, waits for a callback that
        // never comes here.
        AdsModuleInitializer.instance = null;
        List<AdNetworkStatus> statuses = new ArrayList<>();

        ImproveDigitalAds.initialize(null, null, statuses::add);

        assertTrue(statuses.isEmpty());
        assertNull(AdsModuleInitializer.instance);
        // The only trace of the null context is an entry under Logger's tag.
        assertTrue(ShadowLog.getLogsForTag("ImproveDigitalAds").stream()
                .anyMatch(log -> log.msg.contains("Context is null")));
    }

    @Test
    public void aFailingStartupTaskReportsNotReadyWithItsError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every preferences read throws, so PrivacyInitTask fails partway through startup.
        ContextWrapper noStorage = new ContextWrapper(activity) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                throw new IllegalStateException("storage unavailable");
            }
        };

        AdNetworkStatus status = TestSupport.initialize(noStorage, null);

        assertEquals(AdNetworkStatus.State.NOT_READY, status.getState());
        // The exception's own message becomes the status message.
        assertEquals("storage unavailable", status.getMessage());
        // A failed start leaves the SDK uninitialized.
        assertFalse(ImproveDigitalAds.isInitialized());
    }
}
