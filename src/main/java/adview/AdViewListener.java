package adview;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

/**
 * Callbacks from an AdView. AdImageView passes null to onClick, so url can be null.
 */
public interface AdViewListener {

    /**
     * This function is called as soon as the ad content is loaded.
     */
    void onLoaded();

    /**
     * This function is called as soon as the ad is clicked.
     * @param url the url related to the click
     */
    void onClick(String url);

    /**
     * This function is called if the ad content fails to load.
     * @param error an error instance containing the error message.
     */
    void onError(AdsError error);
}
