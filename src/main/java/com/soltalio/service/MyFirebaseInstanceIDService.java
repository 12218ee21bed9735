/*
 * Records in a static flag that starts at -1 that the Firebase instance ID token was refreshed,
 * setting it to 1.
 */
package com.soltalio.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    static public int token_change=-1;

    public MyFirebaseInstanceIDService() {
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        token_change=1;
    }
}
