/*
 * Static entry point to the ads module, backed by one shared AdsModuleInitializer. initialize
 * creates that instance under its lock on the first call. It then either reports the stored
 * network status at once, when a callback is given and initialization has already finished, or
 * forwards the call to the instance. The other methods read or replace the settings and report
 * status through AdsModuleInitializer.getInstance().
 */
package com.zalnelia.improvedigital.sdk;

import android.content.Context;

import com.zalnelia.improvedigital.sdk.initialization.AdNetworkStatus;
import com.zalnelia.improvedigital.sdk.initialization.OnInitializationCompleted;

import ads.init.AdsModuleInitializer;
import ads.init.ServiceLocator;
import logging.Logger;

public class ImproveDigitalAds {
    /**
     * Context string given to each AdsError that the banner classes build.
     */
    public static final String ERROR_CONTEXT = "com.zalnelia.improvedigital.sdk.ImproveDigitalAds";

    public static void initialize(Context context, Settings adSettings, OnInitializationCompleted completed) {
        if (context == null) {
            Logger.log("Ads module cannot be initialized. Context is null.", 3);
        } else {
            synchronized (AdsModuleInitializer.LOCK) {
                if (AdsModuleInitializer.instance == null) {
                    AdsModuleInitializer.instance =
                            new AdsModuleInitializer(ServiceLocator.logger);
                }
                // With a null callback, the instance's initialize runs again even when the module
                // is already initialized, because the shortcut needs a listener to report to.
                if (completed != null && AdsModuleInitializer.instance.initialized) {
                    completed.onInitializationCompleted(AdsModuleInitializer.instance.networkStatus);
                } else {
                    AdsModuleInitializer.instance.initialize(context,
                            adSettings,
                            completed);
                }
            }
        }
    }

    public static void setSettings(Settings settings) {
        AdsModuleInitializer.getInstance().settings = settings;
    }

    public static Settings getSettings() {
        return AdsModuleInitializer.getInstance().settings;
    }

    public static boolean isInitialized() {
        return AdsModuleInitializer.getInstance().initialized;
    }

    public static AdNetworkStatus getInitializationStatus() {
        return AdsModuleInitializer.getInstance().networkStatus;
    }
}
