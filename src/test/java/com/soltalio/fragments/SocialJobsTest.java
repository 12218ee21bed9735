/*
 * Drives the social screens end to end through MapsActivity: private messages and replies,
 * notifications and friend requests, friends, enemies, blocked players, the player's own profile
 * with an image upload, and another player's profile reached from their map marker. Each test
 * seeds database paths with write, logs in, and taps through menus with helpers shared from
 * ScreenJobTest. It then checks both the texts on screen and the values stored. other() writes a
 * full record for a player with no account, and page() finds one tab's view inside a group
 * fragment. notificationTabs, more and send drive the message tabs, the profile's popup menu and
 * the message dialog. One test changes the JVM default time zone and sets it back at its end.
 */
package com.soltalio.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.FriendRequestModel;
import com.soltalio.models.NotificationModel;
import com.soltalio.models.Player;
import com.soltalio.models.PrivateMessage;
import com.soltalio.models.ReplyModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class SocialJobsTest extends ScreenJobTest {

    /** Another player's record, as their own game wrote it. */
    static void other(String uid, String name) {
        // The 70 here is the value friendsListOpensTheFriendsProfile expects to see in tvGold.
        write("Player/" + uid, new Player(uid, "Female", "blue", name, uid + "@example.com", 0, 70, "female",
                "2026-01-01", 0, 0, 0, null, "", new ArrayList<String>()));
    }

    static View page(Fragment group, Class<?> type) {
        // Scans the group's child fragments, such as a ViewPager's pages. It returns the view of
        // the first one of the given type, or null when no such page has been created.
        for (Fragment page : group.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        return null;
    }

    @Test
    public void privateMessageOpensAndIsAnswered() {
        String uid = signUp("pam@example.com", "pw1234", "Pam");
        // m1 is addressed to Pam and has one reply. m2 goes between two other players, so Pam's
        // list should hold only m1.
        write("PrivateMessage/m1", new PrivateMessage("bo", uid, "hi there", 1000, "Bo", "Pam", "m1"));
        write("PrivateMessage/m1/Replies/r1", new ReplyModel("Bo", "are you there?", 2000));
        write("PrivateMessage/m2", new PrivateMessage("bo", "cy", "not for Pam", 1000, "Bo", "Cy", "m2"));
        MapsActivity maps = logIn("pam@example.com", "pw1234");
        fromMenu(maps, R.id.imgBtnMenuMessage);
        tapRow(maps, R.id.listview_chats, 0);

        View messages = shown(maps).getView();
        assertEquals(asList("hi there"), texts(messages, R.id.recyclerMessages, R.id.messageContent));
        // The reply counter shows 1 for the single reply r1.
        assertEquals("1", text(rows(messages, R.id.recyclerMessages).get(0), R.id.repliesNumber));
        click(rows(messages, R.id.recyclerMessages).get(0), R.id.messageCard);
        View replies = shown(maps).getView();
        assertEquals(asList("hi there", "are you there?"), texts(replies, R.id.repliesRecycler, R.id.messageContent));
        // With the message area empty, sending only shows a toast; the stored reply count stays 1
        // until "yes" is sent.
        click(replies, R.id.sendButton);
        assertEquals("Please add a message", ShadowToast.getTextOfLatestToast());
        ((EditText) replies.findViewById(R.id.messageArea)).setText("yes");
        click(replies, R.id.sendButton);
        // The thread lists the message itself, then r1, then Pam's "yes". The store counts only
        // the two replies.
        assertEquals(asList("Bo", "Bo", "Pam"), texts(replies, R.id.repliesRecycler, R.id.senderName));
        assertEquals(2, read("PrivateMessage/m1/Replies").getChildrenCount());

        // Back to the messages, whose view is built again: a new message shows once.
        click(replies, R.id.imgBtnBackMenu);
        // m3 is written after the list view is rebuilt. It must appear once, ahead of m1, because
        // its time 3000 is later than 1000.
        write("PrivateMessage/m3", new PrivateMessage("cy", uid, "hello again", 3000, "Cy", "Pam", "m3"));
        assertEquals(asList("hello again", "hi there"), texts(shown(maps).getView(), R.id.recyclerMessages, R.id.messageContent));
    }

    /** The messages menu's notifications and friend-request tabs, laid out. */
    static Fragment notificationTabs(MapsActivity maps) {
        fromMenu(maps, R.id.imgBtnMenuMessage);
        // Row 1 of the chats list opens the notifications group, and row 0 opens private messages.
        tapRow(maps, R.id.listview_chats, 1);
        Fragment group = shown(maps);
        ((ViewPager) group.getView().findViewById(R.id.pager)).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // ViewPager populates its pages when measured. The idle that follows lets the page
        // fragments attach before page() looks them up.
        idle();
        return group;
    }

    @Test
    public void notificationsAndFriendRequests() {
        String uid = signUp("nia@example.com", "pw1234", "Nia");
        write("Notifications/" + uid + "/n1", new NotificationModel("Flag visit", "bo", uid, 5, "Bo"));
        write("FriendRequests/" + uid + "/bo", new FriendRequestModel("bo", "Bo", uid));
        write("FriendRequests/" + uid + "/cy", new FriendRequestModel("cy", "Cy", uid));
        MapsActivity maps = logIn("nia@example.com", "pw1234");
        Fragment group = notificationTabs(maps);
        ViewPager pager = group.getView().findViewById(R.id.pager);
        View notifications = page(group, NotificationsFragment.class);
        assertEquals(asList("Bo"), texts(notifications, R.id.notificationRecycler, R.id.row_notification_sender));
        assertEquals("Flag visit", text(notifications, R.id.row_notification_type));

        ((TabLayout) group.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting the second tab moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        View requests = page(group, FriendRequestFragment.class);
        assertEquals(asList("Bo", "Cy"), texts(requests, R.id.requestRecycler, R.id.row_request_sender));
        // Accepting Bo removes that row, so row 0 then holds Cy, who is rejected on the next line.
        click(rows(requests, R.id.requestRecycler).get(0), R.id.row_request_btn_accept);
        click(rows(requests, R.id.requestRecycler).get(0), R.id.row_request_btn_reject);
        assertEquals(asList(), texts(requests, R.id.requestRecycler, R.id.row_request_sender));
        assertFalse(read("FriendRequests/" + uid).exists());
        // Only the accepted request writes a friendship, and it is written for both players. The
        // rejected one leaves nothing.
        assertEquals(true, read("Friends/" + uid + "/bo").getValue());
        assertEquals(true, read("Friends/bo/" + uid).getValue());
        assertFalse(read("Friends/" + uid + "/cy").exists());
    }

    @Test
    public void friendsListOpensTheFriendsProfile() {
        String uid = signUp("fay@example.com", "pw1234", "Fay");
        other("gus", "Gus");
        // in a zone now on summer time, Gus joined the day before its clocks last sprang forward
        ZoneId zone = ZoneId.of("America/New_York");
        // New York's and Sydney's summers fall in opposite halves of the year, so at least one of
        // the two zones is on daylight saving time now.
        if (!zone.getRules().isDaylightSavings(Instant.now())) {
            zone = ZoneId.of("Australia/Sydney");
        }
        // In a zone now on summer time, the last transition was the spring forward. Joining the
        // day before puts the 23-hour day inside the account's age.
        LocalDate joined = zone.getRules().previousTransition(Instant.now()).getDateTimeBefore().toLocalDate().minusDays(1);
        // The app works out dates in the JVM default zone, so that zone must match the one used to
        // pick the join date.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        write("Player/gus/joinDate", joined.toString());
        write("Friends/" + uid + "/gus", true);
        write("Friends/gus/" + uid, true);
        MapsActivity maps = logIn("fay@example.com", "pw1234");
        fromMenu(maps, R.id.imgBtnMenuProfile);
        // Profile menu rows used in these tests: 0 friends, 1 enemies, 2 own profile, 3 blocked
        // players.
        tapRow(maps, R.id.listview_profile, 0);

        View friends = shown(maps).getView();
        assertEquals("Fay Friends", text(friends, R.id.tvMenuTitle));
        assertEquals(asList("Gus"), texts(friends, R.id.recyclerFriends, R.id.row_friend_name));
        rows(friends, R.id.recyclerFriends).get(0).performClick();
        idle();
        assertEquals("Gus", text(shown(maps).getView(), R.id.tvPlayerName));
        assertEquals("70", text(shown(maps).getView(), R.id.tvGold));
        // The expected age counts calendar days in the zone, so the short day still counts as one
        // whole day.
        assertEquals(ChronoUnit.DAYS.between(joined, LocalDate.now(zone)) + " days", text(shown(maps).getView(), R.id.tvAccountAge));
        TimeZone.setDefault(null);
    }

    @Test
    public void enemiesFromTheAttackHistory() {
        String uid = signUp("eli@example.com", "pw1234", "Eli");
        Map<String, Object> attack = new HashMap<>();
        attack.put("attackerName", "Rex");
        attack.put("attackerUid", "rex");
        // Structure type 1 should show as "Flag" in the enemy row.
        attack.put("structureType", 1);
        attack.put("attackTime", "2025-05-01 10:00");
        write("AttackHistory/" + uid + "/a1", attack);
        MapsActivity maps = logIn("eli@example.com", "pw1234");
        fromMenu(maps, R.id.imgBtnMenuProfile);
        tapRow(maps, R.id.listview_profile, 1);

        View enemies = shown(maps).getView();
        assertEquals(asList("Rex"), texts(enemies, R.id.recyclerEnemies, R.id.row_enemy_name));
        assertEquals("Flag", text(enemies, R.id.row_enemy_structure));
        // With at least one enemy listed, the "no enemies" text is hidden.
        assertEquals(View.GONE, enemies.findViewById(R.id.enemies_txt_not_enemy).getVisibility());
    }

    @Test
    public void blockedPlayerIsUnblocked() {
        String uid = signUp("bea@example.com", "pw1234", "Bea");
        other("tom", "Tom");
        // Stored as a list with one uid. Unblocking the only entry should remove the whole path.
        write("Player/" + uid + "/blockedPlayers", asList("tom"));
        MapsActivity maps = logIn("bea@example.com", "pw1234");
        fromMenu(maps, R.id.imgBtnMenuProfile);
        tapRow(maps, R.id.listview_profile, 3);

        View blocked = shown(maps).getView();
        assertEquals(asList("Tom"), texts(blocked, R.id.recyclerBlockedPlayers, R.id.row_blocked_name));
        click(rows(blocked, R.id.recyclerBlockedPlayers).get(0), R.id.row_blocked_btn_unblock);
        assertEquals(asList(), texts(blocked, R.id.recyclerBlockedPlayers, R.id.row_blocked_name));
        assertFalse(read("Player/" + uid + "/blockedPlayers").exists());
    }

    @Test
    public void ownProfileShowsStatsAndUploadsAGalleryImage() throws Exception {
        String uid = signUp("oli@example.com", "pw1234", "Oli");
        write("Player/" + uid + "/coins", 250);
        write("Player/" + uid + "/numFlags", 3);
        write("Player/" + uid + "/level", 4);
        MapsActivity maps = logIn("oli@example.com", "pw1234");
        fromMenu(maps, R.id.imgBtnMenuProfile);
        tapRow(maps, R.id.listview_profile, 2);

        View profile = shown(maps).getView();
        assertEquals("Oli", text(profile, R.id.tvUserName));
        assertEquals("250", text(profile, R.id.tvGold));
        assertEquals("3", text(profile, R.id.tvFlags));
        // The stored level 4 is expected to show as 5.
        assertEquals("5", text(profile, R.id.tvLevel));
        assertEquals("male", text(profile, R.id.tvGender));

        // Granting these permissions up front keeps permission requests out of the image picking
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(profile, R.id.profileImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.slc_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(maps).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 4 by 4 PNG is registered under a content uri, so the app can open the picked image
        // through the content resolver.
        Uri photo = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(maps.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Hands the activity the pick result it asked for, carrying the registered uri.
        shadowOf(maps).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle();

        String url = (String) read("Player/" + uid + "/profileImage").getValue();
        // The stored url should name the storage path Images/ followed by the uri's last segment,
        // 42.
        assertTrue(url.startsWith("gs://app-bucket.example/Images/42"));
        assertEquals(url, maps.getMyPlayer().getProfileImage());
        // Reads the object back, allowing up to 1 << 20 = 1048576 bytes, and expects the task to
        // have succeeded already.
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(url).getBytes(1 << 20).isSuccessful());
    }

    /** Opens the profile's More menu and chooses the item at position. */
    static void more(View profile, int position) {
        click(profile, R.id.imgBtnMoreMenu);
        // The popup's content view is its ListView. From the toasts in the tests, item 0 sends a
        // friend request, item 1 opens the message dialog, and item 2 blocks the player.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, items.getCount());
        items.performItemClick(null, position, position);
        idle();
    }

    /** Types text into the Send message dialog and presses Send. */
    static void send(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void otherPlayersProfileFromTheirMarker() {
        String vic = signUp("vic@example.com", "pw1234", "Vic");
        String cy = signUp("cy@example.com", "pw1234", "Cy");
        Map<String, Object> near = new HashMap<>();  // about 55 m north of a new player's start
        near.put("latitude", 40.713284);
        near.put("longitude", -74.005941);
        write("Player/" + cy + "/location", near);
        // Cy's point is also written under player_geo through GeoFire, which the map's nearby
        // query reads.
        new GeoFire(FirebaseDatabase.getInstance().getReference("player_geo")).setLocation(cy, new GeoLocation(40.713284, -74.005941));
        other("dee", "Dee");
        write("Friends/" + cy + "/dee", true);
        MapsActivity maps = logIn("vic@example.com", "pw1234");

        maps.onMarkerClick(maps.getPlayerMarkerMap().get(cy));
        idle();
        ViewGroup choices = ShadowDialog.getLatestDialog().findViewById(R.id.buttonlayout);
        // When other markers are near Cy, the tap opens a chooser listing names, and the loop
        // clicks Cy's. choices is null when no chooser was shown.
        for (int i = 0; choices != null && i < choices.getChildCount(); i++) {  // a spawn next to Cy: choose Cy
            if (((TextView) choices.getChildAt(i)).getText().equals("Cy")) {
                choices.getChildAt(i).performClick();
            }
        }
        // The info button in the player dialog opens Cy's profile.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.info_button);
        View profile = shown(maps).getView();
        assertEquals("Cy", text(profile, R.id.tvPlayerName));
        more(profile, 0);
        assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
        more(profile, 1);
        send("");
        assertEquals("Please add a message", ShadowToast.getTextOfLatestToast());
        // An empty message shows a toast and writes nothing under PrivateMessage.
        assertFalse(read("PrivateMessage").exists());
        more(profile, 1);
        send("hello Cy");
        more(profile, 2);
        assertEquals("Player blocked", ShadowToast.getTextOfLatestToast());

        // The friends screen shows Cy's friends, not Vic's, so Dee is the only row.
        click(profile, R.id.view_friends);
        View friends = shown(maps).getView();
        assertEquals("Cy Friends", text(friends, R.id.tvMenuTitle));
        assertEquals(asList("Dee"), texts(friends, R.id.recyclerFriends, R.id.row_friend_name));
        assertEquals(View.VISIBLE, friends.findViewById(R.id.recyclerFriends).getVisibility());
        assertEquals(View.GONE, friends.findViewById(R.id.No_friends).getVisibility());
        fromMenu(maps, R.id.imgBtnMenuProfile);
        tapRow(maps, R.id.listview_profile, 3);
        // After blocking, Cy appears in Vic's own blocked list.
        assertEquals(asList("Cy"), texts(shown(maps).getView(), R.id.recyclerBlockedPlayers, R.id.row_blocked_name));

        // Logging in as Cy checks the other side: the message Vic sent, Vic's friend request, and
        // the friendship written both ways once Cy accepts.
        MapsActivity cyMaps = logIn("cy@example.com", "pw1234");
        fromMenu(cyMaps, R.id.imgBtnMenuMessage);
        tapRow(cyMaps, R.id.listview_chats, 0);
        assertEquals(asList("hello Cy"), texts(shown(cyMaps).getView(), R.id.recyclerMessages, R.id.messageContent));
        Fragment group = notificationTabs(cyMaps);
        ((TabLayout) group.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        View requests = page(group, FriendRequestFragment.class);
        assertEquals(asList("Vic"), texts(requests, R.id.requestRecycler, R.id.row_request_sender));
        click(rows(requests, R.id.requestRecycler).get(0), R.id.row_request_btn_accept);
        assertEquals(true, read("Friends/" + cy + "/" + vic).getValue());
        assertEquals(true, read("Friends/" + vic + "/" + cy).getValue());
    }
}
