/*
 * Hands out RxJava schedulers: the Android main thread for UI work and the shared I/O pool for
 * blocking work.
 */
package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class SchedulerProvider {
    public final Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public final Scheduler getIo() {
        return Schedulers.io();
    }
}
