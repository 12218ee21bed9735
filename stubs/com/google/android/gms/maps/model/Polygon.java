/*
 * Stand-in for the Google Maps Polygon: one polygon on a GoogleMap stand-in, as its options (outline
 * points, stroke) describe it. The map renderer can't be had here.
 */
package com.google.android.gms.maps.model;

public final class Polygon {

    private final PolygonOptions options;

    /**
     * Made by GoogleMap.addPolygon.
     */
    public Polygon(PolygonOptions options) {
        this.options = options;
    }
}
