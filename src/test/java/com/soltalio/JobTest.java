package com.soltalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.activities.LoginActivity;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.Player;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** What the job tests share: players, the login that opens the map, and reads of the server. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account and its Player record, as CreateAccountActivity leaves them; signed out again. */
    protected static String signUp(String email, String password, String userName) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Player player = new Player(uid, "Male", "red", userName, email, 0, 0, "male", "2026-12-01",
                0, 0, 0, null, "", new ArrayList<String>());
        write("Player/" + uid, player);
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    /** Types the login into LoginActivity and taps its button; returns the activity. */
    protected static LoginActivity typeLogin(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBut).performClick();
        idle();
        return login;
    }

    /** Logs in and opens the map with the intent LoginActivity started. */
    protected static MapsActivity logIn(String email, String password) {
        return openMap(typeLogin(email, password));
    }

    protected static MapsActivity openMap(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        return maps;
    }

    /** The screen shown in the map's content area. */
    protected static Fragment shown(MapsActivity maps) {
        return maps.getSupportFragmentManager().findFragmentById(R.id.content_fragment_layout);
    }

    /** The map's menu button, then the menu's button; returns the screen it opens. */
    protected static Fragment fromMenu(MapsActivity maps, int button) {
        click(maps, R.id.btnMap);
        shown(maps).getView().findViewById(button).performClick();
        idle();
        return shown(maps);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** The message of the dialog shown last (support or framework). */
    protected static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The server's value at path, read once. */
    protected static DataSnapshot read(String path) {
        final AtomicReference<DataSnapshot> result = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result.set(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return result.get();
    }
}
