/*
 * Shows the skills screen, with SkillsAdapter filling a grid and MiniSkillsAdapter filling a list,
 * both built from the view's context. Its only interaction is the back button, which asks the host
 * MapsActivity to switch to screen code 1.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.MiniSkillsAdapter;
import com.soltalio.adapters.SkillsAdapter;

public class SkillsFragment extends Fragment {

    private GridView gridView;
    private ListView listView;
    private SkillsAdapter adapter;
    private MiniSkillsAdapter miniAdapter;
    private ImageButton imgBtnBackMenu;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_skills, container, false);

        adapter = new SkillsAdapter(v.getContext());
        miniAdapter = new MiniSkillsAdapter(v.getContext());

        gridView = (GridView) v.findViewById(R.id.listview_skills);
        gridView.setAdapter(adapter);

        listView = (ListView) v.findViewById(R.id.listview_skills_mini);
        listView.setAdapter(miniAdapter);

        imgBtnBackMenu = (ImageButton) v.findViewById(R.id.imgBtnBackMenu);

        // The host must be a MapsActivity, or this cast throws when back is tapped.
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        return v;

    }
}
