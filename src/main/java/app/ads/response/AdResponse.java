/*
 * Parses one JSON ad reply into public fields, using the "type" value to choose which fields to
 * read. html and image replies carry markup, size, burl and price data. vast replies skip burl and
 * may set videoCloseButton. error replies map errorCode to an ErrorCodes value. The constructor
 * does not let a JSONException escape; it sets hasError and errorCode instead, and
 * AdRequestHandler turns those into an AdsError. hasFields checks that every key a type needs is
 * present before any are read, so a reply missing a key becomes InvalidResponse instead of a
 * partly filled object.
 */
package app.ads.response;

import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponse {

    /** Response type from the JSON "type" field */
    public String type;

    /**
     * Ad markup, set for html, image and vast replies.
     */
    public String adm;
    /**
     * Read only for image replies.
     */
    public String clickUrl;
    /**
     * Image dimensions, read only for image replies and separate from height and width below.
     */
    public int imageHeight;
    public int imageWidth;

    /**
     * Read for html, image and vast replies; stays 0 otherwise.
     */
    public int height;
    public int width;
    /**
     * Read as a double and narrowed to float.
     */
    public float price;
    public String currency;
    public String cid;
    public String crid;

    /**
     * Read for html and image replies only, so it is null for vast.
     */
    public String burl;
    /**
     * True only when a vast reply includes videoCloseButton set to true.
     */
    public boolean videoCloseButton;

    /**
     * Set it if there is an error.
     */
    public boolean hasError;

    /**
     * {@link ErrorCodes}
     */
    public ErrorCodes errorCode;

    public AdResponse(String response, int adType) {
        // The type name is used only for this log line; an adType outside 1 to 4 is logged as the
        // string "null".
        Logger.log(
                "Example Ads request type: "
                        + AdTypeNames.typeName(adType)
                        + " with response: " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without a "type" key is marked InvalidResponse.
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
                // A type that matches no case, such as "banner", leaves hasError false and every
                // field unset, so the caller still builds an AdResponseInfo from it.
                switch (type) {
                    case "html":
                        if (hasFields(jsonObject, "html")) {
                            adm = jsonObject.getString("adm");
                            height = jsonObject.getInt("height");
                            width = jsonObject.getInt("width");
                            burl = jsonObject.getString("burl");
                            price = (float) jsonObject.getDouble("price");
                            currency = jsonObject.getString("currency");
                            cid = jsonObject.getString("cid");
                            crid = jsonObject.getString("crid");
                        } else {
                            hasError = true;
                            errorCode = ErrorCodes.InvalidResponse;
                        }
                        break;
                    // A "video" reply reads nothing and is not flagged as an error.
                    case "video":
                        break;
                    case "image":
                        if (hasFields(jsonObject, "image")) {
                            adm = jsonObject.getString("adm");
                            clickUrl = jsonObject.getString("clickUrl");
                            height = jsonObject.getInt("height");
                            width = jsonObject.getInt("width");
                            imageHeight = jsonObject.getInt("imageHeight");
                            imageWidth = jsonObject.getInt("imageWidth");
                            burl = jsonObject.getString("burl");
                            price = (float) jsonObject.getDouble("price");
                            currency = jsonObject.getString("currency");
                            cid = jsonObject.getString("cid");
                            crid = jsonObject.getString("crid");
                        } else {
                            hasError = true;
                            errorCode = ErrorCodes.InvalidResponse;
                        }
                        break;
                    case "vast":
                        if (hasFields(jsonObject, "vast")) {
                            adm = jsonObject.getString("adm");
                            height = jsonObject.getInt("height");
                            width = jsonObject.getInt("width");
                            price = (float) jsonObject.getDouble("price");
                            currency = jsonObject.getString("currency");
                            cid = jsonObject.getString("cid");
                            crid = jsonObject.getString("crid");
                            // videoCloseButton is optional, which is why hasFields does not
                            // require it for vast.
                            if (jsonObject.has("videoCloseButton")) {
                                videoCloseButton = jsonObject.getBoolean("videoCloseButton");
                            }
                        } else {
                            hasError = true;
                            errorCode = ErrorCodes.InvalidResponse;
                        }
                        break;
                    // An error reply always sets hasError. Only errorCode "NO_AD" maps to NoFill;
                    // any other code, or a reply lacking errorCode or subErrorCode, becomes
                    // InvalidResponse.
                    case "error":
                        hasError = true;
                        if (hasFields(jsonObject, "error")) {
                            String errorValue = jsonObject.getString("errorCode");
                            if (errorValue.equals("NO_AD")) {
                                errorCode = ErrorCodes.NoFill;
                            } else {
                                errorCode = ErrorCodes.InvalidResponse;
                            }
                        } else {
                            errorCode = ErrorCodes.InvalidResponse;
                        }
                        break;
                }
            } else {
                hasError = true;
                errorCode = ErrorCodes.InvalidResponse;
            }

        } catch (JSONException e) {
            // This also catches wrong-typed values: a "height" of "abc" makes getInt throw
            // JSONException. Fields read before the failure keep their values.
            e.printStackTrace();
            hasError = true;
            errorCode = ErrorCodes.InvalidResponse;
        }
    }

    /**
     * Returns true only if every key the type needs is present. Values are not checked, so a
     * wrong-typed value passes here and fails later in its getter. An unrecognised type returns
     * true.
     */
    public final boolean hasFields(JSONObject object, String type) {
        switch (type) {
            case "html":
                return object.has("adm") &&
                        object.has("height") &&
                        object.has("width") &&
                        object.has("burl") &&
                        object.has("price") &&
                        object.has("currency") &&
                        object.has("cid") &&
                        object.has("crid");

            case "vast":
                return object.has("adm") &&
                        object.has("height") &&
                        object.has("width") &&
                        object.has("price") &&
                        object.has("currency") &&
                        object.has("cid") &&
                        object.has("crid");

            case "image":
                return object.has("adm") &&
                        object.has("clickUrl") &&
                        object.has("height") &&
                        object.has("width") &&
                        object.has("imageHeight") &&
                        object.has("imageWidth") &&
                        object.has("burl") &&
                        object.has("price") &&
                        object.has("currency") &&
                        object.has("cid") &&
                        object.has("crid");
            case "error":
                return object.has("errorCode") &&
                        object.has("subErrorCode");
        }
        return true;
    }

    public final String getType() {
        return type;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    public final String getAdm() {
        return adm;
    }

    public final String getBurl() {
        return burl;
    }

    public final String getCrid() {
        return crid;
    }


    public final boolean isVideoCloseButton() {
        return videoCloseButton;
    }
}
