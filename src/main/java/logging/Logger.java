/*
 * Maps a numeric level to Log.e, Log.w or Log.i under the fixed tag. The one-argument form logs at
 * level 1, which goes to info.
 */
package logging;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log under one tag. The level is 1 for information, 3
 * for errors, or an android.util.Log priority such as Log.WARN.
 */
public final class Logger {
    public static final String TAG = "ImproveDigitalAds";

    public static void log(String message) {
        log(message, 1);
    }

    public static void log(String message, int level) {
        // 3 is tested first, so it always writes an error. Every level that is neither 3 nor
        // Log.WARN, 1 included, falls through to info.
        if (level == 3) {
            Log.e(TAG, message);
        } else if (level == Log.WARN) {
            Log.w(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
