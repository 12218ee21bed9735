/*
 * Stand-in for the Google Maps GroundOverlayOptions: a plain builder value that
 * GoogleMap.addGroundOverlay turns into a GroundOverlay. The map renderer can't be had here.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    BitmapDescriptor image;
    LatLng location;
    float width;
    float height;
    float transparency;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /**
     * Centre of the image on the map, with its width and height in metres.
     */
    public GroundOverlayOptions position(LatLng location, float width, float height) {
        this.location = location;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }
}
