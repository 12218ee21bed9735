package com.soltalio.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.soltalio.ForceUpdateChecker;

/**
 * Base of the app's activities. It shows the forced-update prompt for ForceUpdateChecker.
 */
public class BaseActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Sets up the side menu of the screen. None of the screens' layouts holds a side menu, and
     * HouseActivity calls this before setContentView, so there is nothing to set up.
     */
    protected void setupDrawer() {
    }

    /**
     * The prompt cannot be dismissed: its only button opens the store page and closes the screen.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {
        new AlertDialog.Builder(this)
                .setTitle("New version available")
                .setMessage("Please update the app to continue.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                        finish();
                    }
                })
                .show();
    }
}
