/*
 * Stand-in for the Play services Places entry point: only the two Api tokens a GoogleApiClient
 * stand-in is built with (the code calls nothing else of Places). Google Play services can't be
 * had here.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");

    private Places() {
    }
}
