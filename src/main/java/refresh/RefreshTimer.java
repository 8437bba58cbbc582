/*
 * Repeats a task every 30 seconds on the Android main thread while it is started; the first run
 * comes 30 seconds after start. Callers stop it by disposing and clearing the public subscription,
 * as BannerAdView does.
 */
package refresh;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import scheduling.SchedulerProvider;

public final class RefreshTimer {

    public SchedulerProvider scheduler;
    public Runnable task;
    public Disposable subscription;

    public RefreshTimer(SchedulerProvider scheduler, Runnable task) {
        this.scheduler = scheduler;
        this.task = task;
    }

    public final void start() {

        if (subscription == null || subscription.isDisposed()) {
            subscription = Observable.interval(30, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                     .subscribe(tick -> task.run());
        }
    }
}
