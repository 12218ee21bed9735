/*
 * Stand-in for the Google Maps model class BitmapDescriptor: a plain value holding the image a
 * marker or overlay is drawn with (a bitmap or a drawable resource id). The map renderer can't be
 * had here.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
