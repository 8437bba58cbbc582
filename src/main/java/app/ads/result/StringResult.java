/*
 * Wraps one string value so it can be passed on as an AdResult.
 */
package app.ads.result;

public final class StringResult implements AdResult {

    public String value;

    public StringResult(String url) {
        value = url;
    }

}
