/*
 * Adapts a plain URL string to AdRequestSource; getUrl returns the public field's current value.
 */
package wrapper;

import network.AdRequestSource;

public final class StringUrlSource implements AdRequestSource {
    public String url;

    public StringUrlSource(String url) {
        this.url = url;
    }

    @Override
    public final String getUrl() {
        return url;
    }
}
