/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError. The in-memory database never
 * cancels a listener, so only GeoFire makes one, from an exception in its own code.
 */
package com.google.firebase.database;

public class DatabaseError {

    private static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String details;

    private DatabaseError(int code, String details) {
        this.code = code;
        this.details = details;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, e.toString());
    }

    public int getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }
}
