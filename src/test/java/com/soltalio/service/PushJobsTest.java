/*
 * Calls the two push services directly. The messaging service is handed data messages, and the
 * notifications it shows are read back from the notification manager. The token service is made to
 * refresh after the cached token is cleared. The second test logs the player in before reading the
 * stored token, so it checks the player's record after both refresh and login.
 */
package com.soltalio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.soltalio.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushJobsTest extends JobTest {

    @Test
    public void pushShowsItsTitleAndContent() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Your flag");
        data.put("content", "Bo attacked your flag");
        service.onMessageReceived(new RemoteMessage(data));
        data.remove("content");
        service.onMessageReceived(new RemoteMessage(data));  // no content: nothing to show

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Only the first message produced a notification, so its title and content are that
        // notification's title and text.
        assertEquals(1, shown.size());
        assertEquals("Your flag", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bo attacked your flag", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void refreshedTokenIsStoredOnThePlayer() throws Exception {
        String uid = signUp("tia@example.com", "pw1234", "Tia");
        String old = FirebaseInstanceId.getInstance().getToken();
        write("Player/" + uid + "/notificationToken", old);
        Field token = FirebaseInstanceId.class.getDeclaredField("token");  // the push service gives a new token
        token.setAccessible(true);
        // Nulling the private field on the shared instance drops the cached token, which the final
        // assertion relies on to make the new token differ from old.
        token.set(FirebaseInstanceId.getInstance(), null);
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        logIn("tia@example.com", "pw1234");
        String stored = (String) read("Player/" + uid + "/notificationToken").getValue();
        // The expected value is read after the refresh, so it is the new token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored);
        assertNotEquals(old, stored);
    }
}
