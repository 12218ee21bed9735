package com.soltalio.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * This class defines an interpolator for LatLng values that can be used for
 * Marker animations. An interpolator determines the computed value for an
 * animation, based on the progress of the associated animation.
 *
 * @see Linear
 * @see LinearFixed
 * @see Spherical
 */
public interface LatLngInterpolator {

    /**
     * Computes the value for the interpolator.
     *
     * @param fraction   The progress of the animation.
     * @param startValue The start value.
     * @param endValue   The end value.
     * @return The value of the interpolator.
     */
    LatLng interpolate(float fraction, LatLng startValue, LatLng endValue);

    /**
     * Linear interpolation without clamping of the fraction between 0 and 1.
     */

    class Linear implements LatLngInterpolator {

        /**
         * No wrapping across the 180th meridian. Going from longitude 170 to -170 passes through
         * 0, the long way round.
         */
        @Override
        public LatLng interpolate(float fraction, LatLng start, LatLng end) {
            return new LatLng(
                    start.latitude + ( end.latitude - start.latitude ) * fraction,
                    start.longitude + ( end.longitude - start.longitude ) * fraction);
        }
    }

    /**
     * Linear interpolation that takes the shortest path across the 180th meridian.
     */
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng startValue, LatLng endValue) {
            double lat = ( endValue.latitude - startValue.latitude ) * fraction + startValue.latitude;
            double lngDelta = endValue.longitude - startValue.longitude;

            // Take the shortest path across the 180th meridian.
            if( Math.abs( lngDelta ) > 180 ) {
                // Example: 170 to -170 gives a delta of -340, which becomes 20, so the path
                // crosses 180. The longitude can then exceed 180, e.g. 190 at fraction 1, and
                // LatLng wraps it back into range.
                lngDelta -= Math.signum( lngDelta ) * 360;
            }
            double lng = lngDelta * fraction + startValue.longitude;
            return new LatLng( lat, lng );
        }
    }

    /**
     * To plot a LatLng along a spherical surface.
     */
    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians( from.latitude );
            double fromLng = Math.toRadians( from.longitude );
            double toLat = Math.toRadians( to.latitude );
            double toLng = Math.toRadians( to.longitude );
            double cosFromLat = Math.cos( fromLat );
            double cosToLat = Math.cos( toLat );

            // Computes Spherical interpolation coefficients.
            double angle = computeAngleBetween( fromLat, fromLng, toLat, toLng );
            double sinAngle = Math.sin( angle );
            // sin(angle) is near zero when the points coincide or are antipodal. The weights below
            // would divide by it, so return the start unchanged.
            if( sinAngle < 1E-6 ) {
                return from;
            }
            // Slerp weights: fraction 0 gives a=1, b=0 and fraction 1 gives a=0, b=1.
            double a = Math.sin( ( 1 - fraction ) * angle ) / sinAngle;
            double b = Math.sin( fraction * angle ) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = a * cosFromLat * Math.cos( fromLng ) + b * cosToLat * Math.cos( toLng );
            double y = a * cosFromLat * Math.sin( fromLng ) + b * cosToLat * Math.sin( toLng );
            double z = a * Math.sin( fromLat ) + b * Math.sin( toLat );

            // Converts interpolated vector back to polar.
            double lat = Math.atan2( z, Math.sqrt( x * x + y * y ) );
            double lng = Math.atan2( y, x );
            return new LatLng( Math.toDegrees( lat ), Math.toDegrees( lng ) );
        }

        /**
         * Returns the central angle in radians, between 0 and π, not a distance.
         */
        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            // Haversine's formula
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            return 2 * Math.asin( Math.sqrt( Math.pow( Math.sin( dLat / 2 ), 2 ) +
                    Math.cos( fromLat ) * Math.cos( toLat ) * Math.pow( Math.sin( dLng / 2 ), 2 ) ) );
        }
    }
}
