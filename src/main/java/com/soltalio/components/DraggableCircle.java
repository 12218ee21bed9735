/*
 * Adds a translucent filled circle to a GoogleMap, with the fill chosen by a color name, and
 * exposes the drawn Circle and its fill value. The static color lookup can also be used on its own
 * to turn the same names into ARGB ints.
 */
package com.soltalio.components;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public class DraggableCircle {
    public static final int DEFAULT_CIRCLE_RADIUS = 100;
    private Circle circle;
    private int fillColor;

    /**
     * A null radius falls back to DEFAULT_CIRCLE_RADIUS meters. The clickable flag decides whether
     * the map reports taps on this circle, while the stroke color is always the same.
     */
    public DraggableCircle(LatLng center, boolean clickable, GoogleMap map, String color, Integer radius) {
        fillColor = DraggableCircle.getArgbForFlagColor(color);
        circle = map.addCircle(new CircleOptions()
                .center(center)
                .radius(radius != null ? radius : DEFAULT_CIRCLE_RADIUS)
                .strokeWidth(5)
                .strokeColor(Color.argb(100, 20, 100, 50))
                .fillColor(fillColor)
                .zIndex(1)
                .clickable(clickable));
    }

    /**
     * Matching is exact and case-sensitive, and a null name throws, because switching on a null
     * String does. Most colors use alpha 50 of 255 (about 20% opacity), while gray uses 150 (about
     * 59%).
     */
    public static int getArgbForFlagColor(String color) {
        // Unknown colors give a fully transparent fill
        int argb = 0;
        switch (color) {
            case "lightgreen":
                argb = Color.argb(50, 50, 205, 50);
                break;
            case "darkgreen":
                argb = Color.argb(50, 0, 100, 0);
                break;
            case "blue":
                argb = Color.argb(50, 0, 191, 255);
                break;
            case "cyan":
                argb = Color.argb(50, 0, 255, 255);
                break;
            case "yellow":
                argb = Color.argb(50, 255, 255, 0);
                break;
            case "red":
                argb = Color.argb(50, 255, 0, 0);
                break;
            case "purple":
                argb = Color.argb(50,128, 0, 128);
                break;
            case "orange":
                argb = Color.argb(50, 255, 140, 0);
                break;
            case "pink":
                argb = Color.argb(50, 255, 105, 180);
                break;
            case "gray":
                argb = Color.argb(150, 105, 105, 105);
                break;
            default:
                break;
        }
        return argb;
    }

    public Circle getCircle() {
        return circle;
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Only swaps the stored reference; it does not remove or restyle any circle already on the
     * map.
     */
    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    /**
     * Changes only the stored int; the drawn circle keeps its fill until Circle.setFillColor is
     * called on it.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
