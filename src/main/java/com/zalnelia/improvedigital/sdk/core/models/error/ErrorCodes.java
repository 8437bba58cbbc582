/*
 * Lists each failure the SDK can report, each with a fixed English message. AdsError(ErrorCodes)
 * copies that message into the exception, so code should compare the constant, not the text.
 * Adding a constant needs only a new message here.
 */
package com.zalnelia.improvedigital.sdk.core.models.error;

public enum ErrorCodes {
    ViewDestroyed("The ad view was destroyed"),
    NullPlacementId("The placement id is null or empty"),
    NonActivityContext("The context must be an Activity"),
    InvalidAdType("The ad type is not supported"),
    NotInitialized("The ads module is not initialized"),
    NotLoaded("No ad is loaded"),
    NoAdData("No ad data was found"),
    PlayerError("The video player failed"),
    AdHtmlNotLoaded("The ad markup could not be loaded"),
    AssetDownload("The ad asset could not be downloaded"),
    UnKnown("Unknown error"),
    InvalidResponse("The ad response is invalid"),
    NoFill("No ad is available"),
    UnAuthorized("The request is not authorized"),
    ConnectionError("The ad server could not be reached"),
    BadRequest("The ad request was rejected"),
    InvalidUrl("The request URL is invalid");

    /**
     * Set once per constant; getMessage returns it unchanged.
     */
    private final String message;

    ErrorCodes(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
