package app.ads.result;

/**
 * Result event with no payload; its type alone tells it apart.
 */
public final class CancelledResult implements AdEvent2 {

}
