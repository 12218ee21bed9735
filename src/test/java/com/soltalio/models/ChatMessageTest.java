/*
 * Pushes one chat message through the shared messages reference, reads it back from GlobalChat,
 * and checks the text, the uid and a creation time lying between the clock readings taken before
 * writing and after reading.
 */
package com.soltalio.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;
import com.soltalio.Constant;
import com.soltalio.JobTest;

import org.junit.Test;

public class ChatMessageTest extends JobTest {

    @Test
    public void serverTimestampComesBackAsTheTimeOfWriting() {
        long before = System.currentTimeMillis();
        Constant.messagesRef.push().setValue(new ChatMessage("hi all", "Ann", "u1", false, false));
        idle();
        DataSnapshot room = read("GlobalChat");
        // Takes the first child, so the room must hold only this message.
        ChatMessage stored = room.getChildren().iterator().next().getValue(ChatMessage.class);
        assertEquals("hi all", stored.getMessage());
        assertEquals("u1", stored.getUid());
        long created = stored.getDateCreatedLong();
        assertTrue(created >= before && created <= System.currentTimeMillis());
    }
}
