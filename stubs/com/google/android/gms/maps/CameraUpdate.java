/*
 * Stand-in for the Google Maps CameraUpdate: a plain value naming where GoogleMap.moveCamera puts
 * the camera. The map renderer can't be had here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
