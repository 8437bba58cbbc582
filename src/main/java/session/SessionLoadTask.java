/*
 * Fills the OS, make, model and device type of the shared SessionRepository from Build and the
 * current configuration, then returns a label. The tests' 400 by 700 dp screen has a smallest
 * width of 400, so it gets device type 4.
 */
package session;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.Callable;

/**
 * Startup task that reads the device's own values.
 */
public final class SessionLoadTask implements Callable<String> {
    public final SessionRepository repository;
    public final Context context;

    public SessionLoadTask(SessionRepository repository, Context context) {
        this.repository = repository;
        this.context = context;
    }

    @Override
    public String call() {
        repository.os = "android";
        // RELEASE is the user-visible version string, not the API level.
        repository.osVersion = Build.VERSION.RELEASE;
        repository.make = Build.MANUFACTURER;
        repository.model = Build.MODEL;
        // OpenRTB device types: 5 for a tablet (smallest width of 600 dp or more), else 4, a phone.
        repository.deviceType =
                context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 5 : 4;
        return "session loaded";
    }
}
