/*
 * Stand-in for the Firebase Realtime Database client: the game's server, kept in memory in the
 * app's process (see Store). It starts from seed.json beside this class, which holds what only an
 * administrator writes; a test adds to it by writing through the normal API before the app starts.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Store store;

    private FirebaseDatabase() {
        store = new Store(FirebaseDatabase.class.getResourceAsStream("seed.json"));
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(store, Store.normalize(path));
    }
}
