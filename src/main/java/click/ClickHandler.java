/*
 * Sends a click URL to whatever app handles ACTION_VIEW for it. A null context or a null or empty
 * URL returns at once, and a missing handler is logged as an error rather than thrown.
 */
package click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import logging.Logger;

/**
 * Opens an ad's click URL in the browser. No URL, or no app to open it, does nothing.
 */
public final class ClickHandler {
    public void handle(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("No app can open the click URL: " + url, 3);
        }
    }
}
