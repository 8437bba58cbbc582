/*
 * Shows ad markup in a web view that fills this frame layout, and turns the web view's page events
 * into listener calls. A finished page becomes onLoaded, any navigation attempt becomes onClick
 * and is cancelled, and a load or HTTP failure of the page itself becomes an AdHtmlNotLoaded
 * error. The inner client reads the shared listener field on each event, so a listener set after
 * loadAd still gets later events. destroy tears down the web view and nulls the field, so loadAd
 * must not be called after it.
 */
package adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

public final class AdContainer extends FrameLayout implements AdView {

    public AdViewListener listener;
    public AdWebView webView;

    /**
     * Takes over the given web view: it is sized to fill the container, given this class's client
     * so its events reach the listener, and added as the only child.
     */
    public AdContainer(Context context, AdWebView webView) {
        super(context);
        this.webView = webView;
        this.webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.webView.setWebViewClient(new AdWebClient());
        this.addView(this.webView);
    }

    @Override
    public View getAdView() {
        return this;
    }

    @Override
    public final void loadAd(String adm) {
        // The markup is loaded as a data string under a fixed base URL, so relative links and
        // scripts in it resolve against that origin.
        webView.loadDataWithBaseURL("https://ads.example/adm", adm, "text/html", "UTF-8", null);
    }

    @Override
    public void setAdViewListener(AdViewListener adViewListener) {
        this.listener = adViewListener;
    }

    @Override
    public final void destroy() {
        // The listener is cleared first so callbacks fired while the web view is torn down reach
        // no one.
        listener = null;
        if (this.webView.getParent() != null) {
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
        }
        // Both clients are detached before destroy so the web view keeps no reference back to this
        // container.
        this.webView.setWebViewClient(null);
        this.webView.setWebChromeClient(null);
        this.webView.destroy();
        webView = null;
        this.removeAllViews();
    }

    public final class AdWebClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onLoaded();
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the navigation, so a click inside the ad is only reported
            // with its URL and opening it is left to the listener.
            if (listener != null) {
                listener.onClick(url);
            }
            return true;
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the ad's page itself failing fails the ad; a failed image or script in it does not.
            if (listener != null && request.isForMainFrame()) {
                listener.onError(new AdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }

        @Override
        public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // An HTTP error status on the page itself is also reported as AdHtmlNotLoaded.
            if (listener != null && request.isForMainFrame()) {
                listener.onError(new AdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }
    }
}
