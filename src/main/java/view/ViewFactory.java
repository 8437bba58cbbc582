/*
 * Wraps an ad view in a new FrameLayout for the banner to show.
 */
package view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class ViewFactory {
    /** The frame a banner shows, holding the ad view at its full size. */
    public View create(Context context, View adView) {
        FrameLayout frame = new FrameLayout(context);
        // MATCH_PARENT makes the ad view fill the frame, so the frame's own size decides the ad's
        // size.
        frame.addView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return frame;
    }
}
