/*
 * Performs one blocking HTTP fetch when the stream is subscribed, then reports the outcome to the
 * emitter. A 2xx status emits the body and completes; any other status, or a thrown exception,
 * emits an error. Each outcome is logged through the handler's HttpLogger.
 */
package app.ads.request;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.net.HttpURLConnection;

import network.AdRequestSource;
import network.HttpFetcher;

public final class RequestSubscriber implements ObservableOnSubscribe<String> {

    public final AdRequestSource request;
    public final AdRequestHandler handler;

    public RequestSubscriber(AdRequestHandler handler, AdRequestSource request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        try {
            handler.httpLogger.logRequest(request);

            HttpFetcher.Response response = handler.api.fetch(request.getUrl());
            final int result = response.statusCode;

            // Statuses 200 through 299 count as success: 200 emits the body, while 404 emits
            // response.error.
            if (result >= HttpURLConnection.HTTP_OK && result <= 299) {
                AdRequestHandler.runIfActive(handler, emitter, () -> emitSuccess(emitter, response));
                handler.httpLogger.logResponse(response.statusCode, response.body, request);
            } else {
                handler.httpLogger.logError(result, response.error.getMessage(), request);
                AdRequestHandler.runIfActive(handler, emitter, () -> emitError(emitter, response));
            }

            // After onError this call has no effect, because an RxJava emitter ignores events once
            // it has terminated.
            emitter.onComplete();

        } catch (Exception ex) {
            // Any exception, including one thrown by the fetch itself, is logged with status 400
            // before the error is emitted.
            handler.httpLogger.logError(HttpURLConnection.HTTP_BAD_REQUEST, ex.getMessage(), request);
            AdRequestHandler.runIfActive(handler, emitter, () -> emitter.onError(ex));
        }
    }

    public static void emitSuccess(ObservableEmitter<String> emitter, HttpFetcher.Response response) {
        emitter.onNext(response.body);
    }

    public static void emitError(ObservableEmitter<String> emitter, HttpFetcher.Response response) {
        emitter.onError(response.error);
    }
}
