/*
 * Shows a menu list from ProfileAdapter, where each of the first four rows asks the host
 * MapsActivity to switch screens through setReplace with its own code. A back button returns to
 * screen code 1. Nothing is loaded or saved here; all navigation is handled by the host's
 * setReplace.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.ProfileAdapter;

public class ProfileFragment extends Fragment {

    private ListView listview;
    private ProfileAdapter adapter;
    private ImageButton imgBtnBackMenu;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        adapter = new ProfileAdapter(v.getContext());
        listview = (ListView) v.findViewById(R.id.listview_profile);
        listview.setAdapter(adapter);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0, 1, 2 and 3 map to codes 28, 33, 9 and 30. Taps on any other
                // position do nothing, so adding a row to the adapter also needs a case here.
                switch (position) {
                    case 0:
                        ((MapsActivity) getActivity()).setReplace(28);
                        break;
                    case 1:
                        ((MapsActivity) getActivity()).setReplace(33);
                        break;
                    case 2:
                        ((MapsActivity) getActivity()).setReplace(9);
                        break;
                    case 3:
                        ((MapsActivity) getActivity()).setReplace(30);
                        break;


                }
            }
        });

        imgBtnBackMenu = (ImageButton) v.findViewById(R.id.imgBtnBackMenu);

        // Back leaves the menu for screen code 1 rather than popping the back stack.
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        return v;

    }
}
