/*
 * Renderer for image ads: it passes the response's adm value to an AdImageView, and BaseAdRenderer
 * handles the load, click and error events that follow.
 */
package renderer;

import adview.AdImageView;
import app.ads.response.AdResponseInfo;
import click.ClickHandler;

public final class ImageAdRenderer extends BaseAdRenderer {

    public ImageAdRenderer(AdResponseInfo response, ClickHandler clickHandler, AdImageView imageView) {
        super(response, imageView, clickHandler);
    }

    @Override
    public final void render() {
        adView.loadAd(response.adm);
    }
}
