/*
 * Inflates a two-button menu. Each button asks the host, which must be a MapsActivity for the
 * casts to work, to replace the current screen by passing a fixed code to setReplace.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;

public class BuildCraftMenuFragment extends Fragment {

    private ImageButton imgBtnBuild;
    private ImageButton imgBtnCraft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_build_and_craft, container, false);

        // Build Menu
        imgBtnBuild = (ImageButton) view.findViewById(R.id.imgBtnBuild);
        // Tapping build passes 7; only the activity decides what that code shows.
        imgBtnBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity)getActivity()).setReplace(7);
            }
        });

        // Craft Menu
        imgBtnCraft = (ImageButton) view.findViewById(R.id.imgBtnCraft);
        // Tapping craft passes 16 the same way; each tap reads getActivity again, so the fragment
        // must still be attached.
        imgBtnCraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity)getActivity()).setReplace(16);
            }
        });

        return view;
    }

}
