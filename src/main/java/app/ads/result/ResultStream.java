package app.ads.result;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Subscribers to a PublishSubject receive only events emitted after they subscribe.
 */
public final class ResultStream {

    public PublishSubject<AdResult> events = PublishSubject.create();

    public final Observable<AdResult> results() {
        return events;
    }

    /** Completes the stream; subscribers get no events after this. */
    public final void close() {
        events.onComplete();
    }
}
