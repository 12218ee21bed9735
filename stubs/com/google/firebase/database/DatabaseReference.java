/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference: a path in the in-memory
 * database (see Store). Writes apply at once and their Tasks succeed; listeners hear of them on the
 * main looper.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Store store, String path) {
        super(store, path);
    }

    public DatabaseReference child(String path) {
        // The path is only normalized here; the real client throws a DatabaseException for a child
        // path that holds '.', '#', '$', '[' or ']'.
        return new DatabaseReference(store, Store.join(this.path, path));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference push() {
        return child(store.pushId());
    }

    public Task<Void> setValue(Object value) {
        store.set(path, Mapper.toStore(value), false, null);
        return done();
    }

    public Task<Void> setValue(Object value, Object priority) {
        store.set(path, Mapper.toStore(value), true, Mapper.toStore(priority));
        return done();
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value);
        complete(listener);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        setValue(value, priority);
        complete(listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    private void complete(final CompletionListener listener) {
        if (listener != null) {
            Store.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }
}
