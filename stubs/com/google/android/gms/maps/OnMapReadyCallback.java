/*
 * Stand-in for the Google Maps OnMapReadyCallback: told by SupportMapFragment.getMapAsync when its
 * GoogleMap stand-in is ready. The map renderer can't be had here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
