/*
 * Turns an HTTP fetch into an RxJava stream: each subscription runs a RequestSubscriber, which
 * fetches the request URL through the shared HttpFetcher and logs through HttpLogger. loadAd also
 * parses the body into an AdResponseInfo, while fetchRequest passes the raw body on. Both streams
 * deliver any error as an AdsError, wrapping other throwables under the UnKnown code. Nothing is
 * fetched until something subscribes, because Observable.create defers the work.
 */
package app.ads.request;

import app.ads.response.AdResponse;
import app.ads.response.AdResponseInfo;
import app.ads.response.AdUrlBuilder;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import network.HttpFetcher;
import network.HttpLogger;

import network.AdRequestSource;

public final class AdRequestHandler {
    public HttpFetcher api;
    public HttpLogger httpLogger;
    public ResponseParser parser;

    public AdRequestHandler(HttpFetcher api, ResponseParser parser, HttpLogger httpLogger) {
        this.api = api;
        this.httpLogger = httpLogger;
        this.parser = parser;
    }

    public final Observable<AdResponseInfo> loadAd(AdUrlBuilder request) {

                // The builder is itself the AdRequestSource whose URL is fetched.
                Observable<String> source = Observable.create(new RequestSubscriber(this, request));

                return source
                        .map(s -> parseResponse(request, s))
                        .onErrorResumeNext(e -> {
                            if(e instanceof AdsError) {
                                return Observable.error(e);
                            } else {
                                return Observable.error(new AdsError(ErrorCodes.UnKnown, e.getMessage(), "com.zalnelia.improvedigital.sdk.ImproveDigitalAds"));
                            }
                        });
    }

    public final Observable<String> fetchRequest(AdRequestSource request) {

        Observable<String> source = Observable.create(new RequestSubscriber(this, request));

        return source.onErrorResumeNext(e -> {
            if(e instanceof AdsError) {
                return Observable.error(e);
            } else {
                return Observable.error(new AdsError(ErrorCodes.UnKnown, e.getMessage(), "com.zalnelia.improvedigital.sdk.ImproveDigitalAds"));
            }
        });

    }


    /**
     * AdResponse reports a bad reply through hasError rather than by throwing, and here that flag
     * becomes a thrown AdsError with the response's code. For example, an error reply with
     * errorCode NO_AD ends the stream with NoFill.
     */
    private AdResponseInfo parseResponse(AdUrlBuilder request, String responseString) throws AdsError {
        AdResponse response = new AdResponse(responseString, request.adType);
        if (!response.hasError) {
            return new AdResponseInfo(response);
        } else {
            ErrorCodes errorCode = response.errorCode;
            throw new AdsError(errorCode, errorCode.getMessage());
        }

    }

    /**
     * Runs the action only while the emitter is not disposed, so no events are pushed to a
     * subscriber that has already cancelled.
     */
    public static void runIfActive(AdRequestHandler handler, ObservableEmitter<String> emitter, Runnable action) {
        if (!emitter.isDisposed()) {
            action.run();
        }
    }
}
