/*
 * Shows the house layout with the navigation drawer, and closes itself when the exit area is
 * tapped, returning to the screen that started it.
 */
package com.soltalio.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.soltalio.R;

public class HouseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupDrawer();

        setContentView(R.layout.activity_house);

        LinearLayout exitlayout=(LinearLayout)findViewById(R.id.exitlayout);
        exitlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
