/*
 * Robolectric tests of the four chat rooms and of the chat ban checks. Static package-visible
 * helpers build messages in their stored shape, read a room's stored texts back, open a room from
 * the chat menu, and send a message. When sending, they wait for the fragment's AsyncTask work
 * before idling the main looper. Tests seed ChatBanned records and Player flags with write, then
 * check toasts, the shown fragment, list rows, the map's chat bar and the stored messages.
 */
package com.soltalio.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.BanDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChatJobsTest extends ScreenJobTest {

    /**
     * One minute in milliseconds: ban start times are System.currentTimeMillis values, while ban
     * lengths are in minutes.
     */
    private static final long MINUTE = 60000;

    /**
     * Rooms are seeded with these maps. The screens order them by dateCreated rather than by key,
     * as the global chat test checks.
     */
    static Map<String, Object> chat(String text, String user, String uid, long date) {
        Map<String, Object> message = new HashMap<>();
        message.put("message", text);
        message.put("user", user);
        message.put("uid", uid);
        message.put("dateCreated", date);
        return message;
    }

    static List<Object> messages(String room) {
        List<Object> messages = new ArrayList<>();
        // Children come in the snapshot's order, and each value must be a map or the cast throws.
        for (DataSnapshot message : read(room).getChildren()) {
            messages.add(((Map<?, ?>) message.getValue()).get("message"));
        }
        return messages;
    }

    /** Opens chat room n (0 global, 1 help, 2 trading, 3 hunting) from the menu. */
    static View room(MapsActivity maps, int n) {
        fromMenu(maps, R.id.imgBtnMenuChat);
        tapRow(maps, R.id.listview_chats, n);
        return shown(maps).getView();
    }

    /** Types and sends a chat message; the fragment sends it on an AsyncTask. */
    static void send(View room, String text) throws InterruptedException {
        ((EditText) room.findViewById(R.id.messageArea)).setText(text);
        click(room, R.id.sendButton);
        // The latch is released by a task queued after the send, so passing the await means the
        // send's background work has run. Its result is ignored, so after 5 seconds the test goes
        // on anyway.
        final CountDownLatch sent = new CountDownLatch(1);
        AsyncTask.execute(new Runnable() {  // runs after the send: AsyncTask runs its work in order
            @Override
            public void run() {
                sent.countDown();
            }
        });
        sent.await(5, TimeUnit.SECONDS);
        // Runs whatever the background work posted back to the main looper before the screen is
        // checked.
        idle();
    }

    @Test
    public void bannedPlayerIsRefusedWithTheRemainingTime() {
        String uid = signUp("ban@example.com", "pw1234", "Ban");
        // A 120-minute ban that started 29.5 minutes ago leaves 90.5 minutes; the toast expects
        // 90, so the part minute is dropped.
        write("ChatBanned/" + uid, new BanDetails(120, "spam", System.currentTimeMillis() - 29 * MINUTE - MINUTE / 2));
        MapsActivity maps = logIn("ban@example.com", "pw1234");
        room(maps, 1);
        assertEquals("You have been banned for 120 Minutes for spam\nRemaining Time: 90 minutes",
                ShadowToast.getTextOfLatestToast());
        // A refused player stays on the room list.
        assertTrue(shown(maps) instanceof ChatsRoomsFragment);
    }

    @Test
    public void banRules() {
        // A ban of 50000 minutes (about 35 days) holds, from the map's chat bar too.
        String longBan = signUp("long@example.com", "pw1234", "Long");
        // Started just now, the ban leaves slightly under 50000 minutes, which the toast shows as
        // 49999.
        write("ChatBanned/" + longBan, new BanDetails(50000, "abuse", System.currentTimeMillis()));
        MapsActivity maps = logIn("long@example.com", "pw1234");
        click(maps, R.id.chatView);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Remaining Time: 49999 minutes"));
        // For a banned player, the chat bar opens no fragment.
        assertNull(shown(maps));

        // An ended ban is removed and the player's flag cleared; the room opens.
        String ended = signUp("ended@example.com", "pw1234", "Ended");
        // A 60-minute ban that started 61 minutes ago has ended. The chatBanned flag must then
        // read false, not be removed.
        write("ChatBanned/" + ended, new BanDetails(60, "spam", System.currentTimeMillis() - 61 * MINUTE));
        write("Player/" + ended + "/chatBanned", true);
        maps = logIn("ended@example.com", "pw1234");
        room(maps, 0);
        assertTrue(shown(maps) instanceof GlobalChatFragment);
        assertFalse(read("ChatBanned/" + ended).exists());
        assertEquals(false, read("Player/" + ended + "/chatBanned").getValue());

        // An admin enters though banned; the ban stays.
        String admin = signUp("admin@example.com", "pw1234", "Admin");
        write("Player/" + admin + "/admin", true);
        // The ban is fresh, so only the admin flag can let this player in.
        write("ChatBanned/" + admin, new BanDetails(60, "test", System.currentTimeMillis()));
        maps = logIn("admin@example.com", "pw1234");
        room(maps, 3);
        assertTrue(shown(maps) instanceof HuntingChatFragment);
        assertTrue(read("ChatBanned/" + admin).exists());
    }

    @Test
    public void globalChatShowsNewestLastAndSends() throws Exception {
        String uid = signUp("gil@example.com", "pw1234", "Gil");
        // Messages whose uid is in blockedPlayers are hidden, so the message from uid cy must not
        // show.
        write("Player/" + uid + "/blockedPlayers", asList("cy"));
        // Keys and dates run opposite ways (a holds the later message), so the list order proves
        // sorting by dateCreated.
        write("GlobalChat/a", chat("second", "Bo", "bo", 2000));
        write("GlobalChat/b", chat("first", "Bo", "bo", 1000));
        write("GlobalChat/c", chat("blocked", "Cy", "cy", 1500));
        MapsActivity maps = logIn("gil@example.com", "pw1234");
        // Before any room opens, the map's chat bar shows the newest message as user : message.
        assertEquals("Bo : second", text(maps.getWindow().getDecorView(), R.id.chatView));

        View room = room(maps, 0);
        // The blocked message, dated 1500 and so between the other two, is left out.
        assertEquals(asList("first", "second"), texts(room, R.id.chatList, R.id.row_chat_message));
        send(room, "hello");
        assertEquals(asList("first", "second", "hello"), texts(room, R.id.chatList, R.id.row_chat_message));
        assertEquals("Gil", texts(room, R.id.chatList, R.id.row_chat_user).get(2));
        assertTrue(messages("GlobalChat").contains("hello"));
        // The player's own latest message shows under You instead of the player's name.
        assertEquals("You : hello", text(maps.getWindow().getDecorView(), R.id.chatView));
    }

    @Test
    public void flaggedPlayerCannotSend() throws Exception {
        String uid = signUp("flag@example.com", "pw1234", "Flag");
        MapsActivity maps = logIn("flag@example.com", "pw1234");
        View room = room(maps, 0);
        // The flag is set after the room has opened, so the refusal must come from the check on
        // send.
        write("Player/" + uid + "/chatBanned", true);
        send(room, "let me talk");
        assertEquals("You are banned from the chat.", ShadowToast.getTextOfLatestToast());
        assertFalse(messages("GlobalChat").contains("let me talk"));
    }

    @Test
    public void helpTradingAndHuntingRooms() throws Exception {
        signUp("hal@example.com", "pw1234", "Hal");
        write("HelpChat/a", chat("how do I build?", "Bo", "bo", 1000));
        write("TradingChat/a", chat("selling a sword", "Bo", "bo", 1000));
        write("HuntingChat/a", chat("wolves up north", "Bo", "bo", 1000));
        MapsActivity maps = logIn("hal@example.com", "pw1234");

        View help = room(maps, 1);
        assertEquals(asList("how do I build?"), texts(help, R.id.chatList, R.id.row_chat_message));
        assertTrue(help.findViewById(R.id.messageArea).isEnabled() && help.findViewById(R.id.sendButton).isEnabled());
        // Returns to the menu so that room can open the next one from there.
        click(help, R.id.imgBtnBackMenu);
        View trading = room(maps, 2);
        assertEquals(asList("selling a sword"), texts(trading, R.id.chatList, R.id.row_chat_message));
        assertTrue(trading.findViewById(R.id.messageArea).isEnabled() && trading.findViewById(R.id.sendButton).isEnabled());
        click(trading, R.id.imgBtnBackMenu);
        View hunting = room(maps, 3);
        send(hunting, "on my way");
        assertEquals(asList("wolves up north", "on my way"), texts(hunting, R.id.chatList, R.id.row_chat_message));
    }
}
