/*
 * Checks the interpolators against worked points, one across the 180th meridian and one between
 * nearby points.
 */
package com.soltalio.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class LatLngInterpolatorTest {

    @Test
    public void linearFixedTakesTheShortWayAcrossThe180thMeridian() {
        // Halfway from (0, 170) to (10, -170): latitude is 5, and the short way spans 20 degrees
        // across the meridian, so longitude lands on 180 or -180.
        LatLng middle = new LatLngInterpolator.LinearFixed().interpolate(0.5f, new LatLng(0, 170), new LatLng(10, -170));
        assertEquals(5, middle.latitude, 1e-9);
        assertEquals(180, Math.abs(middle.longitude), 1e-9);
        // Linear averages the raw longitudes, (170 + -170) / 2 = 0, and so takes the long way
        // round.
        assertEquals(0, new LatLngInterpolator.Linear().interpolate(0.5f, new LatLng(0, 170), new LatLng(10, -170)).longitude, 1e-9);
    }

    @Test
    public void sphericalEndsAtTheTargetAndStaysOnCoincidentPoints() {
        LatLng from = new LatLng(40.7128, -74.0060);
        LatLng to = new LatLng(40.7580, -73.9855);
        LatLng end = new LatLngInterpolator.Spherical().interpolate(1f, from, to);
        assertEquals(to.latitude, end.latitude, 1e-9);
        assertEquals(to.longitude, end.longitude, 1e-9);
        // With both ends at the same point the result equals that point at any fraction.
        assertEquals(from, new LatLngInterpolator.Spherical().interpolate(0.3f, from, from));
    }
}
