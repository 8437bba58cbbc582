/*
 * Wraps an AdsError so a failure can be passed on as an AdResult.
 */
package app.ads.result;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

public final class ErrorResult implements AdResult {

    public AdsError error;

    public ErrorResult(AdsError err) {
        error = err;
    }
}
