/*
 * Writes request, response and error traces for ad requests to the given logger, each line at
 * level 1, and nothing at all unless the SDK's debug mode is on. The URL is split at "?": the part
 * before it is printed as the endpoint, and for requests the query part is broken into one "key :
 * value" line per parameter.
 */
package network;

import ads.init.AdsModuleInitializer;
import logging.Logger;

public final class HttpLogger {
    public Logger logger;

    public HttpLogger(Logger logger) {
        this.logger = logger;
    }

    public final void logRequest(AdRequestSource source) {
        if (!AdsModuleInitializer.getInstance().settings.isDebugModeEnabled()) return;
        String[] strings = source.getUrl().split("\\?");
        logger.log("--> GET " + strings[0], 1);
        // With no "?" or more than one, the split does not give exactly two parts and "No
        // QueryParameters" is logged instead.
        logger.log(strings.length == 2 ? parseQueryParams(strings[1]) : "No QueryParameters", 1);
        logger.log("--> END GET", 1);
    }

    public final void logResponse(int code, String responseBody, AdRequestSource source) {
        if (!AdsModuleInitializer.getInstance().settings.isDebugModeEnabled()) return;
        String modifiedUrl = source.getUrl().split("\\?")[0];
        if (AdsModuleInitializer.getInstance().settings.isDebugModeEnabled()) {
            String[] strings = modifiedUrl.split("\\?");
            logger.log("<-- " + code + " " + strings[0], 1);
            logger.log("Response: " + responseBody, 1);
        }
    }

    public final void logError(int code, String errorBody, AdRequestSource source) {
        String modifiedUrl = source.getUrl().split("\\?")[0];
        if (AdsModuleInitializer.getInstance().settings.isDebugModeEnabled()) {
            String[] strings = modifiedUrl.split("\\?");
            logger.log("<-- " + code + "  " + strings[0], 1);
            logger.log("Error: " + errorBody, 1);
            logger.log("<-- END HTTP", 1);
        }
    }

    /**
     * Example: "a=1&b&c=x=y" gives "a : 1" and "b :  ", while "c=x=y" is dropped because splitting
     * it on "=" gives three parts.
     */
    private String parseQueryParams(String urlParams) {
        StringBuilder result = new StringBuilder();
        result.append("QueryParameters: \n");
        String[] queryParams = urlParams.split("&");

        for (String params : queryParams) {
            String[] keyValue = params.split("=");
            if (keyValue.length == 1)
                result.append(keyValue[0]).append(" :  \n");
            else if (keyValue.length == 2) {
                result.append(keyValue[0])
                        .append(" : ")
                        .append(keyValue[1])
                        .append("\n");
            }
        }
        return result.toString();
    }
}
