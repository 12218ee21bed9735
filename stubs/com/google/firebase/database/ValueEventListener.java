/*
 * Stand-in for the Firebase Realtime Database client's ValueEventListener: hears the whole data at a
 * location or query of the in-memory database, first as it is, then after each change.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
