package adview;

import android.content.Context;
import android.view.View;

/**
 * Common surface of the web and image ad views, so callers can drive either one without knowing
 * which is in use.
 */
public interface AdView {

    /**
     * @return the local view of the AdView.
     */
    View getAdView();

    /**
     * @return the local context of View.
     */
    Context getContext();

    /**
     *
     * @param adm the ad content to load, such as HTML markup or an image URL.
     */
    void loadAd(String adm);

    /**
     * Register the listener that will be called on any ad events.
     * @param adViewListener the listener to be registered.
     */
    void setAdViewListener(AdViewListener adViewListener);

    /**
     * destroys the AdView. Make sure to call this if you don't use the view anymore.
     */
    void destroy();
}
