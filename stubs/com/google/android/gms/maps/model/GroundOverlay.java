/*
 * Stand-in for the Google Maps GroundOverlay: one image laid on a GoogleMap stand-in, as its
 * options describe it. The map renderer can't be had here.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final GroundOverlayOptions options;

    /**
     * Made by GoogleMap.addGroundOverlay.
     */
    public GroundOverlay(GroundOverlayOptions options) {
        this.options = options;
    }
}
