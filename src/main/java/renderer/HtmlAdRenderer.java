/*
 * Renders an html ad by passing the response's markup to the view held by its base class; the
 * constructor only hands its arguments on.
 */
package renderer;

import adview.AdContainer;
import app.ads.response.AdResponseInfo;
import click.ClickHandler;

public final class HtmlAdRenderer extends BaseAdRenderer {

    public HtmlAdRenderer(AdResponseInfo response, AdContainer container, ClickHandler clickHandler) {
        super(response, container, clickHandler);
    }

    /**
     * Declared final, so this loading step cannot be overridden.
     */
    @Override
    public final void render() {
        // Hands the response's adm, the ad's html, to the web view to load.
        adView.loadAd(response.adm);
    }
}
