/* Stand-in for Firebase Authentication's user: one in-memory account of FirebaseAuth. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    final String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Removes the account and signs it out. */
    public Task<Void> delete() {
        if (!FirebaseAuth.getInstance().delete(this)) {
            return Tasks.forException(new Exception("This account no longer exists."));
        }
        return Tasks.forResult(null);
    }
}
