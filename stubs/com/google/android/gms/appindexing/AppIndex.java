/*
 * Stand-in for the Play services App Indexing entry point (not served, and it needs the Play
 * services app): the Api token a GoogleApiClient stand-in is built with, and AppIndexApi.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
