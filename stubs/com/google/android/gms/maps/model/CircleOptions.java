/*
 * Stand-in for the Google Maps CircleOptions: a plain builder value that GoogleMap.addCircle turns
 * into a Circle. The map renderer can't be had here.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class CircleOptions {

    LatLng center;
    double radius;
    /**
     * Defaults to 0 in this stub, unlike the Maps SDK, whose circles default to a stroke width of
     * 10 pixels.
     */
    float strokeWidth;
    /**
     * Defaults to 0 (transparent) in this stub; the Maps SDK defaults the stroke to opaque black.
     */
    int strokeColor;
    int fillColor;
    List<PatternItem> strokePattern;
    float zIndex;
    boolean clickable;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokePattern(List<PatternItem> pattern) {
        this.strokePattern = pattern;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
