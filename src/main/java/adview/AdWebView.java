/*
 * Web view set up for showing ads: scroll bars and zoom are off, JavaScript and DOM storage are
 * on, content access is off, and media may start without a user tap. overScrollBy, scrollTo and
 * computeScroll are overridden to do nothing, so the page stays at its origin.
 */
package adview;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;

public final class AdWebView extends WebView {

    public AdWebView(Context context) {
        super(context);
        configure();
    }

    public final void configure() {
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowContentAccess(false);
        getSettings().setSupportZoom(false);
        // The version checks skip settings that older platforms lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Remote debugging of web contents applies to the whole process and is turned on only in
        // the SDK's debug mode.
        if (ImproveDigitalAds.getSettings().isDebugModeEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }

    @Override
    public final void scrollTo(int x, int y) {
    }

    @Override
    public final void computeScroll() {
    }
}
