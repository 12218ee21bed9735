/*
 * Stand-in for the Firebase Realtime Database client's OnDisconnect: it accepts the writes meant for
 * when the connection drops. The in-memory database never loses its connection, so they never run.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class OnDisconnect {

    OnDisconnect() {
    }

    public Task<Void> updateChildren(Map<String, Object> children) {
        return DatabaseReference.done();
    }
}
