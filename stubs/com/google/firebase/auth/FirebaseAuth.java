/* Stand-in for Firebase Authentication: e-mail/password accounts kept in memory in this process. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Creates the account and signs it in; fails if the e-mail address is taken. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // This stub checks neither the e-mail format nor the password length, unlike Firebase,
        // which rejects passwords shorter than six characters.
        String key = email.toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) {
            // Failures here are plain Exceptions, whereas Firebase fails with
            // FirebaseAuthException subclasses such as FirebaseAuthUserCollisionException.
            return Tasks.forException(new Exception("The e-mail address " + email + " is already used by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, password);
        accounts.put(key, user);
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            return Tasks.forException(new Exception("There is no account with the e-mail address " + email + "."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception("The password is wrong."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized boolean delete(FirebaseUser user) {
        if (accounts.get(user.getEmail().toLowerCase(Locale.ROOT)) != user) {
            return false;
        }
        accounts.remove(user.getEmail().toLowerCase(Locale.ROOT));
        if (currentUser == user) {
            currentUser = null;
        }
        return true;
    }
}
