/*
 * Builds a leaderboard screen that ranks players by total exp, highest first. onCreateView reuses
 * the gained-exp layout, binds a MostPlayerExpAdapter to the RecyclerView, and attaches a live
 * value listener to MaxPlayerEXP ordered by playerExp. Every snapshot rebuilds and reverses the
 * entry list, then shows either the rows or the not-found text. onDestroyView removes the
 * listener, and the back button hands navigation to MapsActivity.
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
import com.soltalio.adapters.MostPlayerExpAdapter;
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that shows the players with the most exp points.
 */

public class MostPlayerExpFragment extends Fragment {

    TextView titleText, notFoundText;
    RecyclerView playersRecycler;
    /**
     * Points at the list from the most recent snapshot; each event assigns a new one.
     */
    ArrayList<Leaderboard> leaderboardEntries;
    MostPlayerExpAdapter playerExpAdapter;
    ImageButton backButton;
    Query leaderboardQuery;
    /**
     * Kept alongside leaderboardQuery so the same listener can be detached in onDestroyView.
     */
    ValueEventListener leaderboardListener;

    /**
     * Shows total exp per player, highest first. Because the listener stays attached until the
     * view is destroyed, each change under MaxPlayerEXP rebuilds the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostexp_players, container, false);
        // The user cannot cancel this dialog; it is closed only by the first data event or a
        // cancelled read.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.loadingMessage1), null, true, false);

        playersRecycler = (RecyclerView) view.findViewById(R.id.mostexp_players_recy_players);
        titleText = (TextView) view.findViewById(R.id.tvMenuTitle);
        backButton = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        notFoundText = (TextView) view.findViewById(R.id.mostexp_players_txt_NotFound);

        leaderboardEntries = new ArrayList<>();
        // The adapter begins with an empty list; rows appear only after setUpdatedData is called
        // with a non-empty snapshot.
        playerExpAdapter = new MostPlayerExpAdapter(leaderboardEntries, getContext());

        playersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        playersRecycler.setAdapter(playerExpAdapter);

        titleText.setText(getResources().getString(R.string.leader_btn8_title));

        // orderByChild("playerExp") makes the children arrive in ascending playerExp order.
        leaderboardQuery = Constant.leaderBoardReference.child("MaxPlayerEXP").orderByChild("playerExp");
        leaderboardListener = leaderboardQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every data event calls this; the dialog closes on the first one.
                progressDialog.dismiss();
                // The snapshot always contains the whole node, so a fresh list prevents entries
                // from being added twice.
                leaderboardEntries = new ArrayList<Leaderboard>();
                for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    String id = postSnapshot.getKey();
                    Leaderboard model = postSnapshot.getValue(Leaderboard.class);
                    // The key is not included in the stored value, so it is attached to the model
                    // here.
                    model.setId(id);

                    leaderboardEntries.add(model);
                }
                // For example, playerExp values 10, 45, 300 arrive ascending and are displayed as
                // 300, 45, 10.
                Collections.reverse(leaderboardEntries);

                // With no children, or no node at all, the not-found text replaces the list and
                // the adapter keeps its previous data.
                if(leaderboardEntries.size() > 0)
                {
                    notFoundText.setVisibility(View.GONE);
                    playersRecycler.setVisibility(View.VISIBLE);
                    playerExpAdapter.setUpdatedData(leaderboardEntries);
                }
                else
                {
                    notFoundText.setVisibility(View.VISIBLE);
                    playersRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read only closes the dialog; nothing else changes on screen.
                progressDialog.dismiss();
            }
        });

        // The activity cast means this fragment works only inside a MapsActivity.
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
        // Prevents later snapshots from touching views after they are destroyed.
        leaderboardQuery.removeEventListener(leaderboardListener);
    }
}
