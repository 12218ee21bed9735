/*
 * Round-trips a PrivateMessage through a Parcel and checks that each constructor argument comes
 * back from its getter, including a null receiver name between set fields.
 */
package com.soltalio.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

    @Test
    public void parcelKeepsEveryFieldInOrder() {
        // The null sixth argument sits just before the message uid, so any mismatch in read order
        // would move "m1" out of place.
        PrivateMessage sent = new PrivateMessage("a", "b", "hello", 42L, "Ann", null, "m1");
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PrivateMessage read = PrivateMessage.CREATOR.createFromParcel(parcel);
        assertEquals("a", read.getSenderUid());
        assertEquals("b", read.getReceiverUid());
        assertEquals("hello", read.getMessage());
        assertEquals(42L, read.getSentdate());
        assertEquals("Ann", read.getSenderName());
        assertNull(read.getReceiverName());
        assertEquals("m1", read.getMessageUid());
    }
}
