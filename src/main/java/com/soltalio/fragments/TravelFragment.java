/*
 * Lets the player pick a travel destination from a searchable list of places. Every change to the
 * search field filters CityTowerTitleAdapter. Tapping an entry either moves the player's markers
 * to its coordinates or, for an entry without coordinates, calls relocate(). Both cases call
 * setReplace(1) on MapsActivity, the same call the back button makes.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.CityTowerTitleAdapter;
import com.soltalio.models.TravelItem;

public class TravelFragment extends android.support.v4.app.Fragment {
    private GoogleMap googlemap;
    private ListView listview;
    private double myLatitude;
    private double myLongitude;

    private CityTowerTitleAdapter cityTowerTitleAdapter;
    private ImageButton imgBtnBackMenu;
    private ImageButton imgBtnClear;
    private EditText edt_search;

    /**
     * The hosting activity, also passed to the adapter; the fragment works only inside
     * MapsActivity.
     */
    private MapsActivity myMaps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_travel, container, false);

        listview = (ListView) rootView.findViewById(R.id.listview_travel);
        edt_search = (EditText) rootView.findViewById(R.id.frg_travel_edt_cityORtower);

        myMaps = (MapsActivity) getActivity();
        cityTowerTitleAdapter = new CityTowerTitleAdapter(getContext(),myMaps);
        listview.setAdapter(cityTowerTitleAdapter);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs the adapter's filter on each change, including a deletion down to empty
                // text.
                cityTowerTitleAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the list as shown, filtered or not. A latitude of exactly
                // 0.0 marks an entry without coordinates; those trigger relocate() instead of a move.
                TravelItem item = (TravelItem) cityTowerTitleAdapter.getItem(position);
                if (item.getLatitude() != 0.0) {
                    LatLng destReplace = new LatLng(item.getLatitude(), item.getLongitude());
                    // The markers move before setReplace(1) is called, whereas the other branch
                    // calls setReplace(1) before relocate().
                    myMaps.movePlayerMarkers(destReplace,false);
                    ((MapsActivity) getActivity()).setReplace(1);
                }else{
                    ((MapsActivity) getActivity()).setReplace(1);
                    myMaps.relocate();
                }
            }
        });


        imgBtnBackMenu = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        imgBtnClear = (ImageButton) rootView.findViewById(R.id.frg_travel_imgBtn_close_clear_cancel);
        imgBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, so the filter is rerun with empty text as
                // well.
                edt_search.setText("");
            }
        });

 return rootView;
    }

}
