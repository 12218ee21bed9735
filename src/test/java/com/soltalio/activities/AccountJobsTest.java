/*
 * Drives the account screens end to end: creating an account from the first screen, refusing empty
 * forms, logging in, removing an account that lacks a Player record, the forced-update prompt, and
 * staying signed in until logout. Each test builds activities with Robolectric and hands each
 * started intent to the next activity by hand. It then checks both the screens and the database
 * paths written under Player, PlayerInventory and PlayersEquip.
 */
package com.soltalio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.soltalio.JobTest;
import com.soltalio.R;
import com.soltalio.fragments.MenuFragment;
import com.soltalio.models.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class AccountJobsTest extends JobTest {

    @Test
    public void newPlayerCreatesAccountAndEntersTheGame() {
        FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        // The female image passes the gender as the extra characterGender, spelled "FeMale", and
        // the same spelling is expected in the stored Player.
        click(first, R.id.imgFemale);
        Intent toCreate = shadowOf(first).getNextStartedActivity();
        assertEquals("FeMale", toCreate.getStringExtra("characterGender"));

        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, toCreate).setup().get();
        ((EditText) create.findViewById(R.id.createEmail)).setText("ann@example.com");
        ((EditText) create.findViewById(R.id.createPassword)).setText("secret1");
        ((EditText) create.findViewById(R.id.createUserName)).setText("Ann");
        click(create, R.id.createAccountBut);

        // Creating the account leaves the new user signed in, so the current uid locates the
        // Player record that the form wrote.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Player stored = read("Player/" + uid).getValue(Player.class);
        assertEquals("Ann", stored.getUserName());
        assertEquals("FeMale", stored.getGender());

        // The create screen goes on to LoginActivity. Building it from that intent and idling lets
        // it carry the still-signed-in user into the map without typing.
        Intent toLogin = shadowOf(create).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        idle();
        MapsActivity maps = openMap(login);
        assertEquals("Ann", maps.getMyPlayer().getUserName());
        // Entering the map seeds a starter inventory holding a sword and an equipment record with
        // a WEAPON slot.
        assertTrue(read("PlayerInventory/" + uid + "/sword").exists());
        assertTrue(read("PlayersEquip/" + uid).hasChild("WEAPON"));
    }

    @Test
    public void emptyFieldIsRefused() {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.createEmail)).setText("bob@example.com");
        click(create, R.id.createAccountBut);
        assertEquals("Please enter information.", latestDialogMessage());
        // The same email is expected to sign up afterwards, which is how the test shows that the
        // refused form created no account.
        assertTrue(FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.com", "pw").isSuccessful());
    }

    @Test
    public void loginOpensTheMapWithThePlayer() {
        String uid = signUp("cy@example.com", "pw1234", "Cy");
        FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        click(first, R.id.alreadyHaveBut);
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With both fields empty the refusal is a dialog. A wrong password below only raises a
        // toast and starts no activity.
        LoginActivity empty = typeLogin("", "");
        assertEquals("Please enter information.", latestDialogMessage());

        LoginActivity wrong = typeLogin("cy@example.com", "nope");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());

        MapsActivity maps = logIn("cy@example.com", "pw1234");
        assertEquals(uid, maps.getMyPlayer().getUid());
        assertEquals(Boolean.TRUE, read("Player/" + uid + "/loggedIn").getValue());
        assertTrue(read("PlayerInventory/" + uid).hasChildren());
        // the player's inventory changes, then the catalogue: the inventory is not seeded again
        write("PlayerInventory/" + uid + "/sword", null);
        // The catalogue under ItemsNew changes twice while the player is logged in: one write adds
        // bow and one removes it. After both, the sword deleted above must still be absent.
        write("ItemsNew/bow", Map.of("id", "bow", "name", "Bow", "type", "WEAPON"));
        write("ItemsNew/bow", null);
        assertFalse(read("PlayerInventory/" + uid).hasChild("sword"));
    }

    @Test
    public void missingPlayerRecordDeletesTheAccount() {
        // An auth account with no Player record is expected to toast, send the user to
        // CreateAccountActivity and delete the auth account, so signing in again leaves no current
        // user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dee@example.com", "pw1234");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = typeLogin("dee@example.com", "pw1234");
        assertEquals("Player account does not exist, please re-register your account.", ShadowToast.getTextOfLatestToast());
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        FirebaseAuth.getInstance().signInWithEmailAndPassword("dee@example.com", "pw1234");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void requiredUpdateShowsThePromptAndNoLogin() throws Exception {
        // The remote config values sit in a static map named server inside FirebaseRemoteConfig,
        // reached by reflection so the test can set the force-update keys.
        Field server = FirebaseRemoteConfig.class.getDeclaredField("server");
        server.setAccessible(true);
        Map<String, Object> values = (Map<String, Object>) server.get(null);
        values.put("force_update_required", true);
        values.put("force_update_current_version", "1.4");
        // The first activity and the idle let the new values be fetched. The prompt is then
        // checked on a second activity built after that fetch.
        Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While the update prompt shows, the login button gets no click listener.
        assertFalse(login.findViewById(R.id.loginBut).hasOnClickListeners());

        // With the second version value, the same fetch-then-build sequence must end with no
        // dialog at all.
        values.put("force_update_current_version", "1.3.2.5");
        Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        // reset clears the dialogs left by earlier activities, so getLatestDialog reports only
        // what the next activity shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void staysSignedInUntilLogout() {
        String uid = signUp("eve@example.com", "pw1234", "Eve");
        MapsActivity maps = logIn("eve@example.com", "pw1234");

        // With the user still signed in, a fresh first screen starts LoginActivity at once, and
        // that activity opens the map for the same uid without typing.
        FirstScreenActivity again = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        Intent toLogin = shadowOf(again).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        idle();
        assertEquals(uid, openMap(login).getMyPlayer().getUid());

        // The menu's settings image logs out. The map returns to the first screen, which then
        // starts nothing and shows the existing-account button.
        click(maps, R.id.btnMap);
        MenuFragment menu = (MenuFragment) maps.getSupportFragmentManager().findFragmentById(R.id.content_fragment_layout);
        menu.getView().findViewById(R.id.imgMenuSetting).performClick();
        idle();
        assertEquals(FirstScreenActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
        FirstScreenActivity afterLogout = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
        assertTrue(((TextView) afterLogout.findViewById(R.id.alreadyHaveBut)).isShown());
    }
}
