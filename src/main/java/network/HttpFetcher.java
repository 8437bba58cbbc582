/*
 * Runs a blocking HTTP GET and packs the outcome into a Response with the status code and either
 * the body on 200 or an AdsError otherwise. A non-200 status has its error body read whole and its
 * code mapped to an error code. A null or empty URL and any exception thrown along the way are
 * both reported as status 400. readStream reads the body of a 200 reply; exceptions end up in the
 * Response, so callers check its error instead of catching.
 */
package network;

import android.util.Log;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import logging.Logger;

public final class HttpFetcher {
    public final Response fetch(String url) {
        HttpURLConnection connection = null;
        Response response = new Response();
        try {
            if (url != null && !url.isEmpty()) {
                URL mUrl = new URL(url);
                connection = (HttpURLConnection) mUrl.openConnection();
                connection.setRequestMethod("GET");
                // Timeouts in milliseconds: up to 4 s to connect and 8 s for each read of the
                // body.
                connection.setReadTimeout(8000);
                connection.setConnectTimeout(4000);
                connection.setDoInput(true);
                // getResponseCode sends the request; connection failures and timeouts throw here
                // and end in the catch below.
                int statusCode = connection.getResponseCode();
                response.statusCode = statusCode;
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    response.body = readStream(connection);
                } else {
                    InputStream errorStream = connection.getErrorStream();
                    // A status with no body, such as 204 or an empty 503, keeps its own error code
                    // with an empty message.
                    String errorString = "";
                    if (errorStream != null) {
                        Scanner scanner = new Scanner(errorStream);
                        scanner.useDelimiter("\\Z"); // \Z matches the end of the input, so the whole body is read
                        if (scanner.hasNext()) {
                            errorString = scanner.next();
                        }
                    }
                    AdsError error;
                    // Mapping example: a 503 with body "down" gives ConnectionError with message
                    // "down", while a 404 falls through to UnKnown.
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        error = new AdsError(ErrorCodes.UnAuthorized, errorString);
                    } else if (statusCode == HttpURLConnection.HTTP_BAD_GATEWAY
                            || statusCode == HttpURLConnection.HTTP_UNAVAILABLE
                            || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        error = new AdsError(ErrorCodes.ConnectionError, errorString);
                    } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        error = new AdsError(ErrorCodes.BadRequest, errorString);
                    } else {
                        error = new AdsError(ErrorCodes.UnKnown, errorString);
                    }
                    response.error = error;
                }
            } else {
                response.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                response.error = new AdsError(ErrorCodes.InvalidUrl, "Url can't be null or empty");
            }
        } catch (Exception e) {
            // A malformed URL, a timeout or any other exception becomes 400 with UnKnown, so the
            // error code, not the status, tells it apart from a server's own 400.
            response.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
            response.error = new AdsError(ErrorCodes.UnKnown, e.getMessage());
        } finally {
            try {
                assert connection != null;
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Reads the body line by line and joins the lines with no separator, so line breaks are
     * dropped; the bytes are decoded with the platform default charset, and null is returned if
     * reading fails.
     */
    public final String readStream(HttpURLConnection connection) {
        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream iStream = null;
        try {
            iStream = new BufferedInputStream(connection.getInputStream());

            BufferedReader r = new BufferedReader(new InputStreamReader(iStream));

            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            Logger.log("Error reading InputStream", Log.WARN);
            result = null;
        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (IOException e) {
                Logger.log("Error closing InputStream", Log.WARN);
            }
        }
        return result;
    }

    /**
     * Result holder: body is set only on a 200 reply and error only on every other outcome.
     */
    public static final class Response {
        public int statusCode;
        public String body;
        public AdsError error;
    }
}
