package app.ads.result;

/**
 * Result event with no payload, sent when the ad is on screen: loaded, or for video, started.
 */
public final class DisplayedResult implements AdResult {

}
