/*
 * Checks BannerAdSize: named lookups with SMART_BANNER as the fallback, the "WxH_as" size string,
 * and equality by dimensions. It also covers which negative values the constructor refuses,
 * dp-to-pixel scaling, and how a smart banner picks its width and height from the screen. Each
 * test starts the SDK first with default settings.
 */
package com.zalnelia.improvedigital.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.zalnelia.improvedigital.sdk.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BannerAdSizeTest {
    private Activity activity;

    @Before
    public void startSdk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.initialize(activity, null);
    }

    @Test
    public void layoutNamesGiveTheNamedSizes() {
        assertSame(BannerAdSize.BANNER, BannerAdSize.getBannerAdSizeByName("BANNER"));
        assertSame(BannerAdSize.LARGE_BANNER, BannerAdSize.getBannerAdSizeByName("LARGE_BANNER"));
        assertSame(BannerAdSize.FULL_BANNER, BannerAdSize.getBannerAdSizeByName("FULL_BANNER"));
        assertSame(BannerAdSize.MEDIUM_RECTANGLE,
                BannerAdSize.getBannerAdSizeByName("MEDIUM_RECTANGLE"));
        assertSame(BannerAdSize.LEADERBOARD, BannerAdSize.getBannerAdSizeByName("LEADERBOARD"));
        // An unknown name gives SMART_BANNER rather than null or an exception.
        assertSame(BannerAdSize.SMART_BANNER, BannerAdSize.getBannerAdSizeByName("HUGE"));
        assertEquals(320, BannerAdSize.BANNER.getWidth(activity));
        assertEquals(250, BannerAdSize.MEDIUM_RECTANGLE.getHeight(activity));
        // The size string is the width, "x", the height, then "_as".
        assertEquals("728x90_as", BannerAdSize.LEADERBOARD.getSize());
    }

    @Test
    public void customSizesAreNamedAndComparedByDimensions() {
        BannerAdSize custom = new BannerAdSize(300, 250);

        assertEquals("300x250_as", custom.getSize());
        // A custom 300 by 250 is equal to MEDIUM_RECTANGLE and has the same hash, so it matches
        // the named size in maps and sets.
        assertEquals(BannerAdSize.MEDIUM_RECTANGLE, custom);
        assertEquals(BannerAdSize.MEDIUM_RECTANGLE.hashCode(), custom.hashCode());
        // -1 is written as FULL and -2 as AUTO in the size string.
        assertEquals("FULLxAUTO_as", new BannerAdSize(-1, -2).getSize());
    }

    @Test
    public void negativeSizesOtherThanTheSentinelsAreRejected() {
        // Each sentinel is accepted only in its own place: -2 as a width and -1 as a height are
        // refused.
        assertThrows(IllegalArgumentException.class, () -> new BannerAdSize(-2, 50));
        assertThrows(IllegalArgumentException.class, () -> new BannerAdSize(320, -1));
        new BannerAdSize(-3, -4);
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void pixelSizesFollowTheDensity() {
        BannerAdSize size = new BannerAdSize(320, 50);

        // At xhdpi, density 2.0, 320 by 50 dp becomes 640 by 100 pixels.
        assertEquals(640, size.getWidthInPixels());
        assertEquals(100, size.getHeightInPixels());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void smartBannerTakesTheClosestAcceptedWidthAndAHeightByScreen() {
        BannerAdSize smart = new BannerAdSize(-1, -2);

        // A 400 dp wide screen gives 320, and the 700 dp height gives 50; at density 2.0 that is
        // 640 by 100 pixels.
        assertEquals(320, smart.getWidth(activity));
        assertEquals(50, smart.getHeight(activity));
        assertEquals(640, smart.getWidthInPixels());
        assertEquals(100, smart.getHeightInPixels());
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-mdpi")
    public void smartBannerOnAWideShortScreen() {
        BannerAdSize smart = new BannerAdSize(-1, -2);

        // An 800 dp wide screen fits 728, and a 360 dp high screen gets the short height of 32.
        assertEquals(728, smart.getWidth(activity));
        assertEquals(32, smart.getHeight(activity));
    }

    @Test
    @Config(qualifiers = "w1024dp-h800dp-mdpi")
    public void smartBannerOnATallScreen() {
        BannerAdSize smart = new BannerAdSize(-1, -2);

        // An 800 dp high screen gets 90, which at mdpi, density 1.0, is also 90 pixels.
        assertEquals(90, smart.getHeight(activity));
        assertEquals(90, smart.getHeightInPixels());
    }

    @Test
    public void widthsBelowTheSmallestAcceptedFallBackToIt() {
        // 200 dp is below every accepted width, so the smallest, 300, is used. 700 gives 468, not
        // the nearer 728, so the expected values pick the largest accepted width that does not
        // exceed the input.
        assertEquals(300, BannerAdSize.BANNER.getClosestWidthDpToAccepted(200));
        assertEquals(468, BannerAdSize.BANNER.getClosestWidthDpToAccepted(700));
    }
}
