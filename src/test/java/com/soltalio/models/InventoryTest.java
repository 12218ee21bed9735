/*
 * Round-trips an Inventory through a Parcel with its type never set, checking that the type reads
 * back as null and that the fields written with it come back unchanged.
 */
package com.soltalio.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    @Test
    public void parcelKeepsAnInventoryWithNoType() {
        Inventory sent = new Inventory();
        sent.setId("tunic");
        sent.setLevel(2);
        sent.setUniqueId("u7");
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start so reading begins at the first written field.
        parcel.setDataPosition(0);
        Inventory read = Inventory.CREATOR.createFromParcel(parcel);
        assertEquals("tunic", read.getId());
        assertNull(read.getType());
        assertEquals(2, read.getLevel());
        assertEquals("u7", read.getUniqueId());
    }
}
