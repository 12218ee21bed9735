/*
 * Lets a property animator compute intermediate LatLng values by passing each evaluate call to the
 * interpolator field, which must be assigned first.
 */
package com.soltalio.components;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;
import com.soltalio.utils.LatLngInterpolator;

final class LatLngEvaluator implements TypeEvaluator<LatLng> {
    LatLngInterpolator interpolator;
    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        return interpolator.interpolate(fraction, startValue, endValue);
    }
}
