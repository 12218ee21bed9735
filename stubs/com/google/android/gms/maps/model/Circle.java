/*
 * Stand-in for the Google Maps Circle: one circle on a GoogleMap stand-in (centre, radius in
 * metres, visibility, and the stroke/fill it was drawn with). remove() takes it off the map's list
 * of circles. The map renderer can't be had here.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {

    private final Collection<Circle> map;
    private final CircleOptions options;
    private final LatLng center;
    private final double radius;
    private boolean visible = true;

    /**
     * Made by GoogleMap.addCircle; map is the list of circles on that map, which holds this one.
     */
    public Circle(CircleOptions options, Collection<Circle> map) {
        this.map = map;
        this.options = options;
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
