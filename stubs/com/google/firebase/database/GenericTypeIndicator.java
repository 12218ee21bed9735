/*
 * Stand-in for the Firebase Realtime Database client's GenericTypeIndicator: an anonymous subclass
 * names the generic type that DataSnapshot.getValue should give back.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
