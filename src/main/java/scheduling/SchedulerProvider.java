package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Returns the Android main-thread scheduler, taken from an instance.
 */
public final class SchedulerProvider {
    public final Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
