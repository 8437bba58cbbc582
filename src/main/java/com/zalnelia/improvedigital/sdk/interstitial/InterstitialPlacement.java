/*
 * Immutable pair of a placement id and its type, set in the constructor and not checked here, so a
 * null id or type passes through to whoever loads it.
 */
package com.zalnelia.improvedigital.sdk.interstitial;

/**
 * An interstitial placement and the kind of ad it serves: markup (html or image) or VAST video.
 */
public class InterstitialPlacement {
    private final String placementId;
    private final PlacementType placementType;

    public InterstitialPlacement(String placementId, PlacementType placementType) {
        this.placementId = placementId;
        this.placementType = placementType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public PlacementType getPlacementType() {
        return placementType;
    }

    /**
     * The type decides whether the ad is treated as markup or as VAST video.
     */
    public enum PlacementType {
        MARKUP,
        VAST
    }
}
