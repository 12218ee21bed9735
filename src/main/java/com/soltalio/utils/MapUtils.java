/*
 * Map helpers for the game screen. They provide a text marker that rises and fades over one
 * second, and a chat-ban check that gates the activity's setReplace call. They also provide circle
 * containment tests for two point types and a count of seconds elapsed since a formatted time
 * string. The ban check and the elapsed-time count both add the activity's server time offset,
 * which TimeUtil.setServerTimeOffset computes.
 */
package com.soltalio.utils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.ui.IconGenerator;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.BanDetails;
import com.soltalio.models.LatLngRT;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MapUtils {

    /**
     * One Spherical interpolator is shared by every animation, since it keeps no state between
     * calls.
     */
    private static LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();

    public static void animateMarkerUp(final Marker marker, final MapsActivity activity, String text, int color) {
        final LatLng start = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        // The target is 0.00006 degrees of latitude north of the start, about 6.7 metres at
        // roughly 111 km per degree.
        final LatLng finalPosition = new LatLng(marker.getPosition().latitude + 0.00006, marker.getPosition().longitude);
        new IconGenerator(activity.getApplicationContext());

        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one.
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 1000;

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;
            int alphaVal;

            @Override
            public void run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - startTime;
                // t is linear progress: at 500 ms it is 0.5. It can pass 1 on the last frame
                // because frames arrive late.
                t = elapsed / durationInMs;
                // v eases in and out and drives the position, while the fade below uses the linear
                // t.
                v = interpolator.getInterpolation(t);
                // Alpha falls linearly from 255. At t = 0.5 it is 255 − 127.5 = 127.5, which is
                // truncated to 127.
                alphaVal = (int) (255.0f - t * 255.0f);

                marker.setPosition(latLngInterpolator.interpolate(v, start, finalPosition));
                // A new 150×150 bitmap is drawn on every frame, about 60 per second at the 16 ms
                // repost.
                Bitmap bitmap = drawTextMarker(alphaVal, text, color);
                BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                if (iconDescriptor != null)
                    marker.setIcon(iconDescriptor);

                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Animation is over, remove marker.
                    marker.remove();
                }
            }
        });
    }

    /**
     * Calls activity.setReplace(replaceValue) only for admins, for players with no ban entry, or
     * once a ban has expired. On an active ban it shows the remaining time instead. On a read
     * error it just closes the cancelable dialog.
     */
    public static void checkBanList(final MapsActivity activity, final int replaceValue) {
        if (!activity.getMyPlayer().isAdmin()) {
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "Please Wait", null, true, true);
            Constant.ChatBannedReference.child(activity.getMyPlayer().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    progressDialog.dismiss();
                    if (dataSnapshot.exists()) {
                        BanDetails banDetails = dataSnapshot.getValue(BanDetails.class);
                        // Current time is device time plus the server offset, so expiry is judged
                        // on server time.
                        long currentTime = new Date().getTime() + activity.getServerTimeOffset();
                        Date currentDate = new Date(currentTime);
                        // The deadline is the ban start plus its minutes in milliseconds: 30
                        // minutes adds 30 × 60 × 1000 = 1,800,000.
                        Date deadlineDate = new Date(banDetails.getDate() + banDetails.getMinutes() * 60 * 1000L);

                        if (currentDate.before(deadlineDate)) {
                            showRemainingBanTime(currentDate, deadlineDate, banDetails, activity);
                        } else {
                            //Ban time is up, remove from database
                            dataSnapshot.getRef().removeValue();

                            activity.setReplace(replaceValue);
                            // Resets the player's chat-banned flag, stored under the key read from
                            // the chat_banned string resource.
                            Constant.PlayerReference.child(activity.getMyPlayer().getUid()).child(activity.getString(R.string.chat_banned)).setValue(false);
                        }
                    } else {
                        // With no ban entry, a leftover true flag is reset so the player record
                        // matches the ban list.
                        if (activity.getMyPlayer().isChatBanned())
                            Constant.PlayerReference.child(activity.getMyPlayer().getUid()).child(activity.getString(R.string.chat_banned)).setValue(false);

                        activity.setReplace(replaceValue);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                    // setReplace is not called here, so a failed read leaves the screen where it
                    // was.
                    progressDialog.dismiss();
                }
            });
        } else {
            activity.setReplace(replaceValue);
        }
    }

    /**
     * Draws the text in 30 px type at (30, 30) on a new transparent ARGB bitmap. The y of 30 is
     * the baseline, so glyphs rise above it, and text wider than 120 px is clipped on the right.
     */
    public static Bitmap drawTextMarker(int alphaVal, String text, int color) {
        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint();
        textPaint.setTextSize(30);
        textPaint.setColor(color);
        textPaint.setAlpha(alphaVal);
        canvas.drawText(text, 30, 30, textPaint);

        return bitmap;
    }

    /**
     * distanceBetween puts the metre distance in distance[0]. The radius is reduced by 1 m, so a
     * point 99.5 m from the centre of a 100 m circle counts as outside. A null circle always
     * returns false.
     */
    public static boolean pointWithinCircle(LatLng point, Circle circle) {
        if (circle != null) {
            float[] distance = new float[2];

            Location.distanceBetween(point.latitude, point.longitude, circle.getCenter().latitude, circle.getCenter().longitude, distance);

            return distance[0] < circle.getRadius() - 1;
        } else
            return false;
    }

    /**
     * Adapts the app's LatLngRT to the LatLng overload.
     */
    public static boolean pointWithinCircle(LatLngRT point, Circle circle) {
        return pointWithinCircle(new LatLng(point.getLatitude(), point.getLongitude()), circle);
    }

    /**
     * Posts to the UI thread so the Toast can be shown whichever thread calls this.
     */
    public static void showRemainingBanTime(final Date currentDate, final Date deadlineDate, final BanDetails banDetails, final MapsActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long difference = Math.abs(currentDate.getTime() - deadlineDate.getTime());
                // Minutes are truncated: 90 s left gives 1 and shows "one minute or less", while
                // 150 s gives "2 minutes".
                int diffMinutes = (int) (difference / (1000 * 60));
                String remainingTimeMsg = diffMinutes + " minutes";

                if (diffMinutes <= 1)
                    remainingTimeMsg = "one minute or less";


                Toast.makeText(activity, "You have been banned for " + banDetails.getMinutes() +
                        " Minutes for " + banDetails.getReason() + "\n" +
                        "Remaining Time: " + remainingTimeMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the seconds from date to server-adjusted now, parsing both sides with the same
     * pattern in the default time zone. Formatting the current time drops its milliseconds. A date
     * 90 s in the past returns 90, and a future date returns a negative number.
     */
    public static int timeDifferenceInSecond(String date, MapsActivity activity) {

        Date currentDate = null;
        Date givenDate = null;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String currentDateTimeString = simpleDateFormat.format(TimeUtil.getCurrentTimeWithOffset(activity));


        try {
            givenDate = simpleDateFormat.parse(date);
            currentDate = simpleDateFormat.parse(currentDateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        long timeDifference = currentDate.getTime() - givenDate.getTime();

        // Division truncates toward zero, so 1,999 ms gives 1.
        int seconds = (int) (timeDifference / 1000);

        return seconds;
    }
}
