/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError. The in-memory database never
 * cancels a listener, so only GeoFire makes one, from an exception in its own code.
 */
package com.google.firebase.database;

public class DatabaseError {

    private static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String message;
    private final String details;

    private DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, "An exception was thrown: " + e.getMessage(), e.toString());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
