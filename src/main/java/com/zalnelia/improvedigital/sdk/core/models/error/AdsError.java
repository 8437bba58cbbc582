/*
 * Carries an ErrorCodes value alongside the exception message; the shorter constructors chain to
 * the full one.
 */
package com.zalnelia.improvedigital.sdk.core.models.error;

/**
 * The error every failure reaches the app's listeners with. errorCode tells the failures apart;
 * context names the class that reported it, where one did.
 */
public class AdsError extends Exception {
    public final ErrorCodes errorCode;
    public final String context;

    public AdsError(ErrorCodes errorCode) {
        // The message defaults to the code's fixed text; for example, NoFill gives "No ad is
        // available".
        this(errorCode, errorCode.getMessage());
    }

    public AdsError(ErrorCodes errorCode, String message) {
        // context stays null when it is not given.
        this(errorCode, message, null);
    }

    public AdsError(ErrorCodes errorCode, String message, String context) {
        super(message);
        this.errorCode = errorCode;
        this.context = context;
    }
}
