/*
 * Moves map markers smoothly from their current position to a target, using a LatLngInterpolator
 * to compute each intermediate point. One path runs on a ValueAnimator whose length grows with
 * distance. The others share one pattern: a self-reposting Runnable on the caller's Handler moves
 * the marker about every 16 ms over a fixed 2 s, with accelerate-decelerate easing. In that
 * pattern the start position is read once and captured, and the handler's queue is cleared first,
 * so a new move replaces one still running on the same handler.
 */
package com.soltalio.components;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.soltalio.utils.LatLngInterpolator;

public class MarkerAnimation {

    /**
     * Reads the marker's position once as the start, so every update interpolates from that fixed
     * point to toPosition rather than from wherever the marker last was; duration is in
     * milliseconds.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void animateMarkerWithInterpolator(
            final Marker marker,
            final LatLng toPosition,
            final LatLngInterpolator latLngInterpolator,
            long duration) {

        final LatLng startPosition = marker.getPosition();

        //Use ValueAnimator to interpolate between two points
        ValueAnimator valueAnimator = new ValueAnimator();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Get the current fraction
                float v = valueAnimator.getAnimatedFraction();

                //On each update get the LatLng from the latLngInterpolator passing in start and end LatLng
                LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, toPosition);
                //Set the new Position
                marker.setPosition(newPosition);
            }
        });

        // Animating from 0 to 1 makes the animated fraction cover the full range, and the
        // ValueAnimator's default accelerate-decelerate timing shapes it before the interpolator
        // sees it.
        valueAnimator.setFloatValues(0, 1);
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Reaches finalPosition after about 2000 ms. Progress is measured from uptimeMillis, so the
     * pace holds even when frames run late.
     */
    public static void animateArmorMarkerToGB(
            final Marker marker,
            final Handler handler,
            final LatLng finalPosition,
            final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();

        if(handler != null) {
            // Passing null drops every callback and message queued on this handler, not just an
            // earlier move, so any other work sharing the handler is cancelled too.
            handler.removeCallbacksAndMessages(null);
        }
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 2000;

        handler.post(new Runnable(){
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                //Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - startTime;
                // At 500 ms t is 0.25, which the accelerate-decelerate curve maps to about 0.146,
                // so the marker has covered roughly 15% of the way; at 1000 ms both values are
                // 0.5.
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));

                // If not ended, repeat
                if (t < 1) {
                    // The Runnable reposts itself while t is below 1, so the last frame is the
                    // first one at or after 2000 ms; 16 ms spacing gives roughly 60 updates per
                    // second.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Makes the same move as animateArmorMarkerToGB, but a null marker makes the call do nothing
     * at all, leaving the handler's queue untouched.
     */
    public static void animateDistinctHandlerMarkerToGB(
            final Marker marker,
            final Handler handler,
            final LatLng finalPosition,
            final LatLngInterpolator latLngInterpolator) {
        if(marker != null) {
            final LatLng startPosition = marker.getPosition();

            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            final long startTime = SystemClock.uptimeMillis();
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            final float durationInMs = 2000;

            handler.post(new Runnable(){
                long elapsed;
                float t;
                float v;

                @Override
                public void run() {
                    //Calculate progress using interpolator
                    elapsed = SystemClock.uptimeMillis() - startTime;
                    t = elapsed / durationInMs;
                    v = interpolator.getInterpolation(t);

                    marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));

                    // If not ended, repeat
                    if (t < 1) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
    }

    /**
     * Same as animateArmorMarkerToGB: a 2000 ms eased move from the marker's current position,
     * after clearing everything queued on the handler.
     */
    public static void animateHelmetMarkerToGB(
            final Marker marker,
            final Handler handler,
            final LatLng finalPosition,
            final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 2000;

        handler.post(new Runnable(){
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                //Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - startTime;
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));

                // If not ended, repeat
                if (t < 1) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * The duration is 40 ms per meter of great-circle distance, so a 50 m move takes 2000 ms and a
     * 1 km move takes 40 s; a zero distance gives a zero-length animation.
     */
    public static void animateMarker(final Marker marker, final LatLng toPosition){

        //Use spherical interpolator
        final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();

        double distanceInMeters = SphericalUtil.computeDistanceBetween(marker.getPosition(), toPosition);

        animateMarkerWithInterpolator(marker,
                toPosition,
                latLngInterpolator,
                (long)(distanceInMeters * 40));

    }

    /**
     * Same as animateArmorMarkerToGB, with the same 2000 ms duration and handler clearing.
     */
    public static void animateOtherPlayerMarkerToGB(
            final Marker marker,
            final Handler handler,
            final LatLng finalPosition,
            final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 2000;

        handler.post(new Runnable(){
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                //Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - startTime;
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));

                // If not ended, repeat
                if (t < 1) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Same as animateArmorMarkerToGB, with the same 2000 ms eased move and handler clearing.
     */
    public static void animateShieldMarkerToGB(
            final Marker marker,
            final Handler handler,
            final LatLng finalPosition,
            final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 2000;

        handler.post(new Runnable(){
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                //Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - startTime;
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));

                // If not ended, repeat
                if (t < 1) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Same as animateArmorMarkerToGB, with the same 2000 ms eased move and handler clearing.
     */
    public static void animateWeaponMarkerToGB(
            final Marker marker,
            final Handler handler,
            final LatLng finalPosition,
            final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 2000;

        handler.post(new Runnable(){
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                /**
                 * Using Interpolator to animate marker. Calculate progress using interpolator
                 */
                elapsed = SystemClock.uptimeMillis() - startTime;
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));

                // If not ended, repeat
                if (t < 1) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

}
