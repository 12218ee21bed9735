/*
 * Stand-in for the Google Maps Dash: a drawn stretch of a stroke pattern, length in pixels. The
 * map renderer can't be had here.
 */
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    public Dash(float length) {
        super(length);
    }
}
