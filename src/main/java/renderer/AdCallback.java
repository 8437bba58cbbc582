package renderer;

/**
 * Implemented by renderers; render() starts loading the ad into the renderer's view.
 */
public interface AdCallback {

    /**
     * Marker for the object a renderer reports its events to.
     */
    interface AdCallbackHost {
    }

    void render();
}
