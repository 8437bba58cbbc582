/*
 * Reads the advertising id from the app's private preferences file, writing a new random UUID
 * there on the first run, and copies it into the shared SessionRepository. If the preferences
 * cannot be opened, the exception escapes call. The tests show this becomes a NOT_READY status
 * carrying that message.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Startup task that loads the app's stored advertising id, creating and storing one on the first
 * start, so that it stays the same across sessions.
 */
public final class PrivacyInitTask implements Callable<String> {
    public final SessionRepository repository;
    public final Context context;

    public PrivacyInitTask(SessionRepository repository, Context context) {
        this.repository = repository;
        this.context = context;
    }

    @Override
    public String call() {
        SharedPreferences preferences =
                context.getSharedPreferences("improvedigital_ads", Context.MODE_PRIVATE);
        // null means no id has been stored yet.
        String advertisingId = preferences.getString("advertising_id", null);
        if (advertisingId == null) {
            advertisingId = UUID.randomUUID().toString();
            // apply writes in the background, but the value is already in memory for the next
            // read; the tests see the same id after a fresh initialize.
            preferences.edit().putString("advertising_id", advertisingId).apply();
        }
        repository.advertisingId = advertisingId;
        return "privacy loaded";
    }
}
