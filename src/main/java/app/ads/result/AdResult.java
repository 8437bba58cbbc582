package app.ads.result;

/**
 * An event sent from the ad screen back to the ad that opened it.
 */
public interface AdResult {
}
