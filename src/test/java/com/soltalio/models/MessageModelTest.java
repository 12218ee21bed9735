/*
 * Writes a MessageModel to the database and reads it back, checking the message text and that its
 * creation date comes back as a Long.
 */
package com.soltalio.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltalio.JobTest;

import org.junit.Test;

public class MessageModelTest extends JobTest {

    @Test
    public void savedMessageReadsBackWithTheServerTime() {
        write("Messages/m1", new MessageModel(1, "Hi", "Meet at the tower", null, null, false));
        MessageModel stored = read("Messages/m1").getValue(MessageModel.class);
        assertEquals("Meet at the tower", stored.getMessage());
        Object created = stored.getCreateDate();
        // The check is on the runtime type of the value read back.
        assertTrue(created instanceof Long);
    }
}
