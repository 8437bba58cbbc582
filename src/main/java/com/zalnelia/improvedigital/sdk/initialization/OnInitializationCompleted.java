/*
 * Gets the AdNetworkStatus of an initialize call; a repeated call gets the same stored object.
 */
package com.zalnelia.improvedigital.sdk.initialization;

/**
 * Called on the main thread once initialization has succeeded or failed.
 */
public interface OnInitializationCompleted {
    void onInitializationCompleted(AdNetworkStatus status);
}
