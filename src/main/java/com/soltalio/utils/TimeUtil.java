/*
 * Keeps the activity's clock in step with the database server. setServerTimeOffset writes a server
 * timestamp under the player's uid, reads it back once, and stores server time minus device time
 * on the activity. getCurrentTimeWithOffset then adds that offset to device time. A second
 * one-shot read of the whole node sets the activity's loaded flag.
 */
package com.soltalio.utils;

import com.firebase.client.ServerValue;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.activities.MapsActivity;

import java.util.Date;
import java.util.HashMap;

public class TimeUtil {
    private static final String TAG = TimeUtil.class.getSimpleName();

    public static long getCurrentTimeWithOffset(MapsActivity activity) {
        return new Date().getTime() + activity.getServerTimeOffset();
    }

    public static void setServerTimeOffset(final MapsActivity activity) {
        HashMap<String, Object> timestampNow = new HashMap<>();
        timestampNow.put(activity.getMyPlayer().getUid(), ServerValue.TIMESTAMP);

        // setValue replaces the whole node with this one-entry map, so entries for other uids
        // under it are overwritten.
        Constant.ServerTimestampReference.setValue(timestampNow);
        Constant.ServerTimestampReference.child(activity.getMyPlayer().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // For example, server time 1,000,500 and device time 1,000,000 give an offset of
                // +500 ms, which is added to every later device reading.
                long currentServerTime = (long) dataSnapshot.getValue();
                long deviceTime = new Date().getTime();
                activity.setServerTimeOffset(currentServerTime - deviceTime);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });

        // Marks loading done on the first read of the whole node, or when that read fails. This
        // does not wait for the offset listener above.
        Constant.ServerTimestampReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                activity.setDoneLoadingServerTime(true);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                activity.setDoneLoadingServerTime(true);
            }
        });

    }
}
