/*
 * Stand-in for the Google Maps Gap: an empty stretch of a stroke pattern, length in pixels. The
 * map renderer can't be had here.
 */
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public Gap(float length) {
        super(length);
    }
}
