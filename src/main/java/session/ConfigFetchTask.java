/*
 * Fills four video fields of the shared SessionRepository with fixed values and returns a label.
 * It reads nothing from the context or the network, so it cannot fail.
 */
package session;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Startup task that sets what video ads the SDK asks for: durations in seconds, the VAST version
 * and the video format its player takes.
 */
public final class ConfigFetchTask implements Callable<String> {
    public final SessionRepository repository;
    public final Context context;

    public ConfigFetchTask(SessionRepository repository, Context context) {
        this.repository = repository;
        this.context = context;
    }

    @Override
    public String call() {
        // Seconds, stored as strings, so requests ask for video between 5 and 30 seconds long.
        repository.minDuration = "5";
        repository.maxDuration = "30";
        repository.vastVersion = "3";
        repository.videoFormatType = "mp4";
        return "config loaded";
    }
}
