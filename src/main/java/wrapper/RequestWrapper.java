/*
 * Holds a single AdRequestHandler in a final field for passing it around.
 */
package wrapper;

import app.ads.request.AdRequestHandler;

public final class RequestWrapper {
    public final AdRequestHandler request;

    public RequestWrapper(AdRequestHandler request) {
        this.request = request;
    }
}
