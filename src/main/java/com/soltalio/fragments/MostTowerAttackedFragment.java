/*
 * Builds a leaderboard screen that ranks towers by how often they were attacked, most attacked
 * first. onCreateView binds a MostAttackedTowersAdapter to the RecyclerView and keeps a value
 * listener on AttackedTowers, ordered by attackedTowers, active until the view is destroyed. Each
 * snapshot is rebuilt into a fresh list, reversed, and shown either as rows or as the not-found
 * text. The back button asks the hosting MapsActivity to change screens.
 */
package com.soltalio.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.MostAttackedTowersAdapter;
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that shows the towers which have been most attacked.
 */

public class MostTowerAttackedFragment extends Fragment {
    TextView titleText, notFoundText;
    RecyclerView towersRecycler;
    /**
     * Replaced by a new list on each data event; the adapter receives it through setUpdatedData.
     */
    ArrayList<Leaderboard> leaderboardEntries;
    MostAttackedTowersAdapter attackedTowersAdapter;
    ImageButton backButton;
    Query leaderboardQuery;
    /**
     * Stored with leaderboardQuery so onDestroyView can unregister the same listener.
     */
    ValueEventListener leaderboardListener;

    /**
     * Shows towers ranked by times attacked, most attacked first. Any change under AttackedTowers
     * rebuilds the whole list, because the listener stays attached until the view is destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostattacked_towers, container, false);
        // The user cannot cancel this dialog; only the first snapshot or a cancelled read closes it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.loadingMessage1), null, true, false);

        towersRecycler = (RecyclerView) view.findViewById(R.id.recyclerEnemies);
        titleText = (TextView) view.findViewById(R.id.tvMenuTitle);
        backButton = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        notFoundText = (TextView) view.findViewById(R.id.towerattacked_txt_not_enemy);

        leaderboardEntries = new ArrayList<>();
        // Constructed on the empty initial list; rows come only from setUpdatedData.
        attackedTowersAdapter = new MostAttackedTowersAdapter(leaderboardEntries, getContext());

        towersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        towersRecycler.setAdapter(attackedTowersAdapter);

        titleText.setText(getResources().getString(R.string.leader_btn6_title));

        // Ordering by attackedTowers gives ascending iteration over the children.
        leaderboardQuery = Constant.leaderBoardReference.child("AttackedTowers").orderByChild("attackedTowers");
        leaderboardListener = leaderboardQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Called on every event; the first one closes the dialog.
                progressDialog.dismiss();
                // A snapshot holds the full AttackedTowers node, so a new list avoids duplicating
                // towers on each update.
                leaderboardEntries = new ArrayList<Leaderboard>();
                for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    String id = postSnapshot.getKey();
                    Leaderboard model = postSnapshot.getValue(Leaderboard.class);
                    // The child key is copied onto the model because it is not part of the
                    // deserialized value.
                    model.setId(id);

                    leaderboardEntries.add(model);
                }
                // For example, attack counts 2, 9, 31 arrive ascending and are displayed as 31, 9,
                // 2.
                Collections.reverse(leaderboardEntries);

                // A missing or empty node gives zero children: the not-found text is shown, the
                // list hidden, and the adapter keeps its old data.
                if(leaderboardEntries.size() > 0)
                {
                    notFoundText.setVisibility(View.GONE);
                    towersRecycler.setVisibility(View.VISIBLE);
                    attackedTowersAdapter.setUpdatedData(leaderboardEntries);
                }
                else
                {
                    notFoundText.setVisibility(View.VISIBLE);
                    towersRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read only the dialog closes, and the views stay as they were.
                progressDialog.dismiss();
            }
        });

        // The cast to MapsActivity fails if the fragment is hosted anywhere else.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);   //Go to previous fragment
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener so snapshots stop after the views are gone.
        leaderboardQuery.removeEventListener(leaderboardListener);
    }
}
