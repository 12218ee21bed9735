package com.soltalio;

/**
 * The signed-in player's user name, set at login. City tower seats hold user names, so it is
 * compared with them and written into them.
 */
public class UserDetails {
    public static String username;
}
