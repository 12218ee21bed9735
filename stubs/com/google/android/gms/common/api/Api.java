/*
 * Stand-in for the Play services Api token: names a service (location, places, app indexing) that
 * a GoogleApiClient stand-in is built with. Google Play services can't be had here.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
