/*
 * Shows a leaderboard screen with a back button, whose list starts empty, and shows a long toast
 * each time its view is created. Unlike the other leaderboard screens it registers no database
 * listener, so it has nothing to detach when the view is destroyed.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.MostDestroyedAdapter;
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

public class MostDestroyedFragment extends Fragment {

    RecyclerView recyclerDestroyed;
    ArrayList<Leaderboard> arrayListDestroyed;
    MostDestroyedAdapter mostDestroyedAdapter;
    ImageButton imgBtnBackMenu;
    TextView tvMenuTitle, txtDestroyedNotFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostdestroyed, container, false);
        recyclerDestroyed = (RecyclerView) view.findViewById(R.id.mostbuilt_recy_destroyed);
        tvMenuTitle = (TextView) view.findViewById(R.id.tvMenuTitle);
        imgBtnBackMenu = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        txtDestroyedNotFound = (TextView) view.findViewById(R.id.mostbuilt_txt_NotFound);
        arrayListDestroyed = new ArrayList<>();
        // The adapter gets an empty list, and nothing in this class adds rows to it.
        mostDestroyedAdapter = new MostDestroyedAdapter(arrayListDestroyed, getContext());
        recyclerDestroyed.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerDestroyed.setAdapter(mostDestroyedAdapter);
        // Shown each time onCreateView runs.
        Toast.makeText(getContext(), getString(R.string.enemy_work_under_progress), Toast.LENGTH_LONG).show();
        // Hands 1 to the host's setReplace; the cast throws ClassCastException if the host is not
        // a MapsActivity.
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });
        return view;
    }
}
