/*
 * Stand-in for the Play services LocationServices entry point: the Api token a GoogleApiClient
 * stand-in is built with and the FusedLocationProviderApi stand-in. Google Play services can't be
 * had here.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
