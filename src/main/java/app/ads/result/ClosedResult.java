package app.ads.result;

/**
 * Result event with no payload, sent when the ad screen closes.
 */
public final class ClosedResult implements AdResult {

}
