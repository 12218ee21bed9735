/*
 * Shows the player's own profile and lets them replace the profile picture. The stats are read
 * from the player held by the host MapsActivity when the view is created. Tapping the picture
 * checks permissions, then opens a dialog that starts a gallery pick (request code 1) or a camera
 * capture (request code 2). onActivityResult turns the result into a Bitmap and stores it, with
 * its URI, in the shared fields. It then passes both to UpdateImage, which uploads the image to
 * Firebase Storage and writes the resulting download URL to the player's database node and the
 * local player object.
 */
package com.soltalio.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class OwnProfileFragment extends Fragment {

    TextView accountAgeText;
    TextView lastOnlineText;
    TextView genderText;
    TextView goldText;
    TextView flagsText;
    TextView levelText;
    TextView reputationText;
    TextView userNameText;
    /**
     * Set by onActivityResult and handed on to UpdateImage; neither field is read anywhere else.
     */
    Uri imageUri;
    Bitmap imageBitmap = null;

    /**
     * Cast from the host in onCreateView; the upload success callback reads the player's uid from
     * it.
     */
    MapsActivity mapsActivity;

    private ImageButton imgBtnBackMenu;
    ImageView profileImageView;
    /**
     * Written by getDate on each successful parse and returned by it, so a failed parse returns
     * whatever an earlier call stored, or null if none has succeeded.
     */
    String joinDays;


    /**
     * Builds a two-button chooser dialog. The request codes passed to startActivityForResult are
     * the ones onActivityResult branches on, so they must stay in step with it.
     */
    public void GalleryOrCamera(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View Viewlayout = inflater.inflate(R.layout.select_upload_dialog,
                null);
        builder.setView(Viewlayout);
        builder.setTitle("Upload With");

        // show() returns the created dialog, which both click handlers need so they can dismiss it
        // after launching their intent.
        final AlertDialog dialog = builder.show();

        final ImageButton camera = (ImageButton) Viewlayout.findViewById(R.id.slc_camera);
        ImageButton gallery = (ImageButton) Viewlayout.findViewById(R.id.slc_gallery);

        gallery.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getActivity().setResult(Activity.RESULT_OK, i);

                startActivityForResult(i, 1);
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Without an output URI extra, the camera app returns only a small thumbnail under
                // the extras key "data", which is what onActivityResult reads for request code 2.
                startActivityForResult(cameraIntent, 2);
                dialog.dismiss();
            }
        });
    }

    /**
     * Compresses the bitmap and uploads its bytes while a non-cancelable progress dialog blocks
     * the screen. The two listeners below decide what happens next: success persists the new URL,
     * failure only reports the error.
     */
    public void UpdateImage(final Context context, final Bitmap bitmap, Uri uri, final ImageView imageView) {

        StorageReference mStorageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://app-bucket.example/Images");
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading .. ");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 80 on the 0–100 JPEG scale trades some detail for a smaller upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] imageData = baos.toByteArray();
        Random rand = new Random();
        // n falls in 0..99998 and is appended to the URI's last path segment to form the object
        // name. For example, a segment "1234" with n = 56 becomes "123456", so uploading the same
        // file again usually lands at a new path.
        int n = rand.nextInt(99999);

        UploadTask uploadTask = mStorageRef.child(uri.getLastPathSegment() + n).putBytes(imageData);
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Writes the URL under PlayerReference/<uid>/profileImage so it persists, and also
                // sets it on the in-memory player so the next onCreateView loads it with Picasso.
                Constant.PlayerReference
                        .child(mapsActivity.getMyPlayer().getUid())
                        .child("profileImage").setValue(taskSnapshot.getDownloadUrl().toString());
                imageView.setImageBitmap(bitmap);
                dialog.dismiss();

                ((MapsActivity) getActivity()).getMyPlayer().setProfileImage(taskSnapshot.getDownloadUrl().toString());

                Toast.makeText(context, "Uploaded Successfully", Toast.LENGTH_SHORT).show();
            }
        });
        // On failure the dialog is closed and the error text is shown; nothing is written to the
        // database or the player.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                dialog.dismiss();
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * Parses both yyyy-MM-dd strings in UTC and returns the absolute whole-day distance between
     * them as a string. The order of the two arguments does not matter.
     */
    public String getDate(String join, String now) {
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date JoinDate = myFormat.parse(join);
            Date CurrentDate = myFormat.parse(now);

            long difference = Math.abs(JoinDate.getTime() - CurrentDate.getTime());
            // A day is 86,400,000 ms and integer division drops any remainder. For example, a
            // 172,800,000 ms gap gives "2".
            long differenceInDays = (difference / (1000 * 60 * 60 * 24));

             joinDays = Long.toString(differenceInDays);

            Log.e("HERE", "HERE: " + joinDays);
        } catch (Exception exception) {
            Log.e("DIDN'T WORK", "exception " + exception);
        }
        return joinDays;
    }

    /**
     * Returns true only when read storage, write storage and camera are all granted; below API 23
     * it returns true. Otherwise it requests all three with code 1 and returns false, so the user
     * has to tap the picture again after granting.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.
                    permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, 1);
                return false;
            }
        } else {

            return true;
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled pick, are ignored and nothing is uploaded.
     */
    @Override
    public void onActivityResult(int REQUEST_CODE, int RESULT_CODE, Intent data) {
        super.onActivityResult(REQUEST_CODE, RESULT_CODE, data);
        if (RESULT_CODE == Activity.RESULT_OK) {
            if (REQUEST_CODE == 1) {
                imageUri = data.getData();
                try {
                    // If the picked content cannot be decoded, the bitmap is set to null so the
                    // check below skips the upload.
                    imageBitmap = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), imageUri);
                } catch (Exception e) {
                    imageBitmap = null;
                }
            } else if (REQUEST_CODE == 2) {
                // The URI here is built from the thumbnail's string form; UpdateImage uses it only
                // for its last path segment as part of the storage name.
                imageUri = Uri.parse(data.getExtras().get("data").toString());


                imageBitmap = (Bitmap) data.getExtras().get("data");

            }

            // A null bitmap, from a failed decode, means no upload.
            if (imageBitmap != null) {
                UpdateImage(getActivity(), imageBitmap, imageUri, profileImageView);
            }
        }
    }


    /**
     * Binds the views, wires the back and picture handlers, then fills every stat from the host's
     * player. The host must be a MapsActivity, or the cast below throws.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_own_profile, container, false);

        accountAgeText = (TextView) v.findViewById(R.id.tvAccountAge);
        lastOnlineText = (TextView) v.findViewById(R.id.tvLastOnline);

        genderText = (TextView) v.findViewById(R.id.tvGender);
        goldText = (TextView) v.findViewById(R.id.tvGold);
        flagsText = (TextView) v.findViewById(R.id.tvFlags);

        levelText = (TextView) v.findViewById(R.id.tvLevel);
        reputationText = (TextView) v.findViewById(R.id.tvReputation);
        userNameText = (TextView) v.findViewById(R.id.tvUserName);
        profileImageView = (ImageView) v.findViewById(R.id.profileImage);
        mapsActivity = (MapsActivity) this.getActivity();
        Bundle args = getArguments();
        imgBtnBackMenu = (ImageButton) v.findViewById(R.id.imgBtnBackMenu);

        // The back button asks the host to switch to screen code 1.
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        profileImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chooser dialog opens only if all permissions were already granted when the
                // picture was tapped.
                if (isStoragePermissionGranted()) {
                    GalleryOrCamera(getActivity());
                }}});

        String joinDate = mapsActivity.getMyPlayer().getJoinDate();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // "Today" comes from TimeUtil's offset time rather than directly from the device clock.
        // getDate then parses both date strings in UTC, so the account age counts whole
        // calendar-date steps.
        long offsetTimeStamp = TimeUtil.getCurrentTimeWithOffset(mapsActivity);

        String formattedDate = sdf.format(offsetTimeStamp);
        String daysJoined = getDate(joinDate, formattedDate);

        Long lastLoggedInDate = mapsActivity.getMyPlayer().getLastLoggedInDate();

        // Players with no stored last-login time show "unknown" instead of a date.
        if (lastLoggedInDate != null) {
            String lastLoggedInDateString = sdf.format(lastLoggedInDate);

            lastOnlineText.setText(lastLoggedInDateString);

        } else {
            lastOnlineText.setText("unknown");
        }

        accountAgeText.setText(daysJoined + " days");
        genderText.setText(mapsActivity.getMyPlayer().getGender().toLowerCase());
        flagsText.setText(String.valueOf(mapsActivity.getMyPlayer().getNumFlags()));
        goldText.setText(String.valueOf(mapsActivity.getMyPlayer().getCoins()));
        userNameText.setText(mapsActivity.getMyPlayer().getUserName());
        // The stored level is shown plus one, so a stored 0 displays as 1.
        levelText.setText(String.valueOf(mapsActivity.getMyPlayer().getLevel() + 1));
        // An image is loaded only for a non-empty URL. Picasso shows the loading placeholder until
        // the download finishes, and any exception raised while setting up the request is logged
        // rather than crashing the view.
        if (StringUtils.isNotEmpty(mapsActivity.getMyPlayer().getProfileImage())) {
            try {
                Picasso.with(getActivity())
                        .load(mapsActivity.getMyPlayer().getProfileImage())
                        .placeholder(R.drawable.loading_image)
                        .into(profileImageView);
            } catch (Exception e) {
                Log.e("myException", e.getLocalizedMessage());
            }


        }

        return v;

    }
}
