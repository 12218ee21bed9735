/*
 * Draws a dashed ring with a fixed 110 m radius around a point on a GoogleMap as soon as it is
 * built, and keeps the resulting Circle so callers can later change or remove it.
 */
package com.soltalio.components;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.Arrays;
import java.util.List;

public class DottedCircle {

    public static final int DOTTED_CIRCLE_RADIUS = 110;

    private static final int PATTERN_DASH_LENGTH_PX = 20;
    private static final int PATTERN_GAP_LENGTH_PX = 20;
    private static final PatternItem DASH = new Dash(PATTERN_DASH_LENGTH_PX);
    private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);

    /**
     * The gap comes first, so the stroke starts with 20 px of empty space before each 20 px dash.
     */
    private static final List<PatternItem> PATTERN_POLYGON_ALPHA = Arrays.asList(GAP, DASH);

    private Circle circle;

    public DottedCircle(LatLng latLng, GoogleMap map){
        // The radius is in meters and the stroke width is in screen pixels. A z-index of 99 puts
        // this ring above circles drawn with a lower z, such as DraggableCircle's z-index 1.
        circle = map.addCircle(new CircleOptions()
                .center(latLng)
                .radius(DOTTED_CIRCLE_RADIUS)
                .strokeWidth(5)
                .strokePattern(PATTERN_POLYGON_ALPHA)
                .zIndex(99)
                .clickable(false));
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }
}
