/*
 * Stand-in for the Google Maps PatternItem: one element of a stroke pattern (see Dash, Gap). The
 * map renderer can't be had here.
 */
package com.google.android.gms.maps.model;

public abstract class PatternItem {

    /**
     * Length of the element along the stroke, in pixels.
     */
    private final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
