package app.ads.result;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Subscribers to a PublishSubject receive only events emitted after they subscribe.
 */
public final class ResultStream {

    public PublishSubject<AdEvent2> subject = PublishSubject.create();

    public final Observable<AdEvent2> results() {
        return subject;
    }
}
