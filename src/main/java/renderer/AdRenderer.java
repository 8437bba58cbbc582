/*
 * Defines the single render call through which an ad starts loading.
 */
package renderer;

/**
 * Implemented by renderers; render() starts loading the ad into the renderer's view.
 */
public interface AdRenderer {

    /**
     * Marker for the object a renderer reports its events to.
     */
    interface Host {
    }

    void render();
}
