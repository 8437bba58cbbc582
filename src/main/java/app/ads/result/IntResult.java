/*
 * Wraps an int code so it can be passed on as an AdResult.
 */
package app.ads.result;

public final class IntResult implements AdResult {

    public int code;

    public IntResult(int result) {
        code = result;
    }

}
