/*
 * Lets a request be built from any object that can give its URL.
 */
package network;

/**
 * Anything that can be fetched: it gives the URL to request.
 */
public interface AdRequestSource {
    String getUrl();
}
