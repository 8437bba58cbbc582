package app.ads.result;

/**
 * Result event that carries a single string value.
 */
public final class StringResult implements AdEvent2 {

    public String value;

    public StringResult(String url) {
        value = url;
    }

}
