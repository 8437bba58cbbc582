/*
 * Test helpers that stand in for the Android main thread. await alternates running due main-looper
 * work with short real sleeps until a condition holds. initialize resets the SDK, starts it, and
 * uses await to wait for its first status.
 */
package com.zalnelia.improvedigital.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalnelia.improvedigital.sdk.initialization.AdNetworkStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ads.init.AdsModuleInitializer;

/**
 * Runs the main looper and the clock while background work goes on, as the Android main thread
 * would.
 */
public final class TestSupport {

    /**
     * Gives up with an assertion after 10 seconds of real time.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper's clock moves on 5 ms before each check, so delayed main-thread posts
            // become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep lets background threads finish work that the looper alone cannot
                // drive.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the SDK afresh, as an app does at launch, and waits for its status. */
    public static AdNetworkStatus initialize(Context context, Settings settings) {
        // Without this reset, initialize would report an earlier test's stored status at once
        // instead of running the startup tasks.
        AdsModuleInitializer.instance = null;
        List<AdNetworkStatus> statuses = new ArrayList<>();
        ImproveDigitalAds.initialize(context, settings, statuses::add);
        await(() -> !statuses.isEmpty());
        // Only the first status is returned; any later ones are ignored.
        return statuses.get(0);
    }
}
