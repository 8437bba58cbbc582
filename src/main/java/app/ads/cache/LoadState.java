/*
 * Names the load states an ad can be in.
 */
package app.ads.cache;

public enum LoadState {
    NONE,
    LOADING,
    LOADED,
    DESTROYED,
}
