/*
 * Stand-in for the TopOn ad network SDK (an ad service, not rebuilt): the ad info its callbacks
 * carry.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final String mPlacementId;

    public ATAdInfo(String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + mPlacementId + "}";
    }
}
