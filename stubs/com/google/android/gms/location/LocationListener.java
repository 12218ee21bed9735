/*
 * Stand-in for the Play services location LocationListener: told of each new device location by
 * the FusedLocationProviderApi stand-in. Google Play services can't be had here.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
