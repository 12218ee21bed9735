/*
 * Stand-in for the Firebase Realtime Database client's ChildEventListener: hears the children of a
 * location or query of the in-memory database one by one, with the key of the child before each.
 * The in-memory database raises added, changed and removed; it never cancels.
 */
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
