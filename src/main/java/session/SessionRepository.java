/*
 * Shared, mutable bag of public fields with no locking: the startup tasks and these two methods
 * write it, and ad requests read it. initialize fills in the app's own identity, and startSession
 * fills in the screen metrics. Each field stays null or zero until its writer has run.
 */
package session;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The device and app values that every ad request carries. The three startup tasks and the two
 * session calls below fill them during initialization.
 */
public final class SessionRepository {
    /**
     * Pixels, not dp.
     */
    public int deviceWidth;
    public int deviceHeight;
    /**
     * densityDpi as text, such as "320" at xhdpi; densityValue holds the matching scale factor,
     * 2.0.
     */
    public String density;
    public float densityValue;
    public String os;
    public String osVersion;
    public String make;
    public String model;
    public int deviceType;
    public String bundle;
    public String advertisingId;
    /**
     * Empty, never null, once initialize has run.
     */
    public String referrer;
    /**
     * Strings written by ConfigFetchTask, in seconds.
     */
    public String minDuration;
    public String maxDuration;
    public String vastVersion;
    public String videoFormatType;

    /** The app's own values: its package name, and the package that installed it as referrer. */
    public void initialize(Context context) {
        bundle = context.getPackageName();
        // getInstallerPackageName returns null when no installer is recorded, as for a side-loaded
        // app or under Robolectric, hence the "" fallback.
        String installer = context.getPackageManager().getInstallerPackageName(bundle);
        referrer = installer != null ? installer : "";
    }

    /** The screen as the session starts, in pixels, and its density. */
    public void startSession(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The tests' 400 by 700 dp screen at density 2.0 gives 800 by 1400 pixels.
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
        density = String.valueOf(metrics.densityDpi);
        densityValue = metrics.density;
    }
}
