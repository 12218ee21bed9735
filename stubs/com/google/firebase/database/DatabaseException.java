/*
 * Stand-in for the Firebase Realtime Database client's DatabaseException: thrown for values the
 * in-memory database cannot store or map (see Mapper).
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
