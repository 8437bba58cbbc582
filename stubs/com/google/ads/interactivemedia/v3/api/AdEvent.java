/*
 * Stand-in for the IMA SDK's AdEvent: the IMA ad SDK is not served by the registries this project
 * builds from, and an ad service is not rebuilt. It holds only what the SDK's presenter uses: an
 * event's type, the listener it is sent to, and the types the presenter handles.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    /**
     * IMA's own AdEventType also has LOADED, COMPLETED, SKIPPED, PAUSED and more.
     */
    enum AdEventType {
        STARTED,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        CLICKED,
        ALL_ADS_COMPLETED
    }
}
