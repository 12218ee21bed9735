/*
 * Stand-in for the Play services AppIndexApi (App Indexing is not served here, and it needs the
 * Play services app): it accepts the start and end of a user action on a page and records nothing,
 * since there is no search index to tell.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {

    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
