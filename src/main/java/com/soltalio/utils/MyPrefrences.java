/*
 * Saves, reads and removes string values in the private "MyPrefs" shared preferences file. Each
 * method opens the file on first use with the passed context and reuses that handle after that,
 * while still storing the latest context.
 */
package com.soltalio.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefrences {
    SharedPreferences preferences;
    Context context;

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so an
     * immediate read sees the new value.
     */
    public void saveDataForKey(Context context, String key, String data) {
        this.context = context;
        if (preferences == null) {
            preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, data);
        edit.apply();
    }

    public String retreiveDataForKey(Context context, String key) {
        this.context = context;
        if (preferences == null) {
            preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        }
        // A missing key returns "" rather than null.
        return preferences.getString(key,"");

    }

    public void clearDataForKey(Context context, String key) {
        this.context = context;
        if (preferences == null) {
            preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        edit.apply();
    }
}
