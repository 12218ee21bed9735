/*
 * Shows the crafting list from CraftAdapter in a ListView, with a back button that calls
 * setReplace(1) on the host. The host must be a MapsActivity, or the cast in the click handler
 * throws.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.CraftAdapter;

public class CraftFragment extends Fragment {
    private CraftAdapter adapter;
    private ListView listview;
    private ImageButton imgBtnBackMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_craft, container, false);
        // The adapter is given only a Context, so the rows it shows come from the adapter itself,
        // not from this fragment.
        adapter = new CraftAdapter(rootView.getContext());
        listview = (ListView) rootView.findViewById(R.id.listview_weapons);
        listview.setAdapter(adapter);
        imgBtnBackMenu = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });
        return rootView;
    }
}
