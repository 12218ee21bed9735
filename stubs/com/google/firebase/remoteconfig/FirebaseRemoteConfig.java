/* Stand-in for Firebase Remote Config: its console is the map `server`, empty here (nothing sets it),
   so fetch brings no values and every getter reads the defaults. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private static final Map<String, Object> server = new HashMap<>();

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> fetched = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Replaces the defaults. */
    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
    }

    /** Completes at once with the server's values; they count once activated. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        fetched.clear();
        fetched.putAll(server);
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        active.clear();
        active.putAll(fetched);
        return !fetched.isEmpty();
    }

    public synchronized String getString(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
