/*
 * Immutable result of initialization that the SDK hands to OnInitializationCompleted and keeps. A
 * failed startup task's exception message becomes message, as the tests show with "storage
 * unavailable".
 */
package com.zalnelia.improvedigital.sdk.initialization;

/**
 * The outcome of initialization: READY, or NOT_READY with the error's message.
 */
public class AdNetworkStatus {
    private final String name;
    private final String message;
    private final State state;

    public AdNetworkStatus(String name, String message, State state) {
        this.name = name;
        this.message = message;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public State getState() {
        return state;
    }

    /**
     * Only these two states exist.
     */
    public enum State {
        READY,
        NOT_READY
    }
}
