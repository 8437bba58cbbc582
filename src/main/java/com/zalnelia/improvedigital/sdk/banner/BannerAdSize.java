/*
 * Describes a banner size in dp together with a size name, offers fixed presets, and converts
 * dimensions to pixels through DisplayDensity. Negative sentinels mark sizes taken from the
 * device. Width -1 snaps the screen width in dp down to an accepted banner width, and height -2
 * picks 32, 50 or 90 dp from the screen height. Screen size comes from the SessionRepository each
 * instance holds, and the shorter constructors fetch both helpers from ServiceLocator. Equality
 * and hashing compare width and height only, not the name.
 */
package com.zalnelia.improvedigital.sdk.banner;

import android.content.Context;

import ads.init.ServiceLocator;
import session.DisplayDensity;
import session.SessionRepository;

public class BannerAdSize {

    public static final BannerAdSize MEDIUM_RECTANGLE =
            new BannerAdSize(300, 250, "300x250_as");
    public static final BannerAdSize FULL_BANNER =
            new BannerAdSize(468, 60, "468x60_as");

    public static final BannerAdSize LEADERBOARD =
            new BannerAdSize(728, 90, "728x90_as");

    public static final BannerAdSize BANNER =
            new BannerAdSize(320, 50, "320x50_mb");
    public static final BannerAdSize LARGE_BANNER =
            new BannerAdSize(320, 100, "320x100_as");
    /**
     * Full width with automatic height; getBannerAdSizeByName falls back to this for any unknown
     * name.
     */
    public static final BannerAdSize SMART_BANNER =
            new BannerAdSize(-1, -2, "smart_banner");

    private int width;
    private int height;
    private String size;

    private DisplayDensity densityUtil;
    private SessionRepository deviceInfo;

    /**
     * Derives the name from the numbers. For example, 300 and 250 give "300x250_as", and -1 with
     * -2 give "FULLxAUTO_as".
     */
    public BannerAdSize(int width, int height) {
        this(width, height, sizeName(width, height));
    }

    // -1 stands for full width, -2 for automatic height
    private static String sizeName(int width, int height) {
        StringBuilder builder = new StringBuilder();
        builder.append(width == -1 ? "FULL" : String.valueOf(width));
        builder.append("x");
        builder.append(height == -2 ? "AUTO" : String.valueOf(height));
        builder.append("_as");
        return builder.toString();
    }

    public BannerAdSize(int width, int height, String size) {
        this(width, height, size, ServiceLocator.getDisplayDensity(), ServiceLocator.getSessionRepository());
    }

    public BannerAdSize(int width, int height, String size, DisplayDensity densityUtil, SessionRepository deviceInfo) {
        // Negative values other than -1 or -3 for width, and -2 or -4 for height, are rejected.
        if (width < 0 && width != -1 && width != -3) {
            throw new IllegalArgumentException("Invalid width for AdSize: "
                    + width);
        }
        if (height < 0 && height != -2 && height != -4) {
            throw new IllegalArgumentException("Invalid height for AdSize: "
                    + height);
        }

        this.width = width;
        this.height = height;
        this.size = size;
        this.densityUtil = densityUtil;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Maps a preset's constant name, not its size string, to the shared instance; any other string
     * returns SMART_BANNER. A null name makes the string switch throw NullPointerException.
     */
    public static BannerAdSize getBannerAdSizeByName(String size) {
        switch (size) {
            case "LARGE_BANNER":
                return LARGE_BANNER;
            case "FULL_BANNER":
                return FULL_BANNER;
            case "MEDIUM_RECTANGLE":
                return MEDIUM_RECTANGLE;
            case "LEADERBOARD":
                return LEADERBOARD;
            case "BANNER":
                return BANNER;
            default:
                return SMART_BANNER;
        }
    }

    private static int[] bannerAcceptedWidthDps = new int[]{300, 320, 468, 728};

    /**
     * Keeps the smallest difference among accepted widths at or below the input. For 400 the
     * result is 320, and for 700 it is 468. Below 300 no entry qualifies, so index 0 returns 300.
     */
    public int getClosestWidthDpToAccepted(int arbitraryValue) {
        int index = 0;
        int closestDiff = Math.abs(bannerAcceptedWidthDps[index] - arbitraryValue);
        for (int i = 0; i < bannerAcceptedWidthDps.length; ++i) {
            int newDiff = Math.abs(bannerAcceptedWidthDps[i] - arbitraryValue);
            if (newDiff < closestDiff && bannerAcceptedWidthDps[i] <= arbitraryValue) {
                closestDiff = newDiff;
                index = i;
            }
        }
        return bannerAcceptedWidthDps[index];
    }


    /**
     * The screen width is converted to dp so the snapping works in dp, then converted back to
     * pixels. Fixed widths are converted directly.
     */
    public int getWidthInPixels() {
        if (width == -1) {
            return densityUtil.toPixels(getClosestWidthDpToAccepted(densityUtil.toDp(deviceInfo.deviceWidth)));
        } else {
            return densityUtil.toPixels(width);
        }
    }

    /**
     * Automatic height gives 32 dp for screens up to 400 dp tall, 50 dp up to 720 dp, and 90 dp
     * above that. For example, a 640 dp screen gets 50 dp, converted to pixels.
     */
    public int getHeightInPixels() {
        if (height == -2) {
            int screenHeight = densityUtil.toDp(deviceInfo.deviceHeight);
            if (screenHeight <= 400) {
                return densityUtil.toPixels(32.0F);
            } else if (screenHeight <= 720) {
                return densityUtil.toPixels(50.0F);
            } else {
                return densityUtil.toPixels(90.0F);
            }
        } else {
            return densityUtil.toPixels(height);
        }
    }

    /**
     * Same width rules as getWidthInPixels, but the result stays in dp.
     */
    public int getWidth(Context context) {
        if (width == -1) {
            return getClosestWidthDpToAccepted(densityUtil.toDp(deviceInfo.deviceWidth));
        } else {
            return width;
        }
    }

    /**
     * Same rules as getHeightInPixels, returning 32, 50 or 90 dp for automatic height.
     */
    public int getHeight(Context context) {
        if (height == -2) {
            int screenHeight = densityUtil.toDp(deviceInfo.deviceHeight);
            if (screenHeight <= 400) {
                return 32;
            } else if (screenHeight <= 720) {
                return 50;
            } else {
                return 90;
            }
        } else {
            return height;
        }
    }

    public String getSize() {
        return size;
    }

    /**
     * Sizes with equal dimensions are equal even when their names differ.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof BannerAdSize)) {
            return false;
        }

        BannerAdSize size = (BannerAdSize) object;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // Height is added without a multiplier. For example, 300x250 hashes to 7*31 + 300 + 250 =
        // 767. The hash agrees with equals because both use only width and height.
        int result = 7;
        result = 31 * result + width;
        result = result + height;
        return result;
    }
}
