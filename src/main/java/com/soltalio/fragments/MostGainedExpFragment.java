/*
 * Builds a leaderboard screen that lists players by exp gained, highest first. onCreateView
 * inflates the layout and connects the RecyclerView to its adapter. It then attaches a live value
 * listener to the MaxPlayerGainEXP child of the shared leaderboard reference, ordered by
 * playerGainedExp. Each snapshot replaces the list, reverses it into descending order, and then
 * either hands it to the adapter or shows the not-found text. onDestroyView detaches that same
 * listener, and the back button asks the hosting MapsActivity to switch screens.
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
import com.soltalio.adapters.MostPlayerGainExpAdapter;
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that shows the players which have most gained exp points.
 */

public class MostGainedExpFragment extends Fragment {

    TextView titleText, notFoundText;
    RecyclerView playersRecycler;
    /**
     * Holds the entries from the latest snapshot; each data event assigns a fresh list rather than
     * clearing the one the adapter was constructed with.
     */
    ArrayList<Leaderboard> leaderboardEntries;
    MostPlayerGainExpAdapter expAdapter;
    ImageButton backButton;
    /**
     * Kept with leaderboardListener so onDestroyView can remove exactly the listener registered in
     * onCreateView.
     */
    Query leaderboardQuery;
    ValueEventListener leaderboardListener;

    /**
     * Shows exp gained per player, highest first. The listener stays attached until the view is
     * destroyed, so every change under MaxPlayerGainEXP rebuilds the whole list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostexp_players, container, false);
        // The last argument false means the user cannot cancel the dialog; it closes only when a
        // snapshot arrives or the read is cancelled.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.loadingMessage1), null, true, false);

        playersRecycler = (RecyclerView) view.findViewById(R.id.mostexp_players_recy_players);
        titleText = (TextView) view.findViewById(R.id.tvMenuTitle);
        backButton = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        notFoundText = (TextView) view.findViewById(R.id.mostexp_players_txt_NotFound);

        leaderboardEntries = new ArrayList<>();
        // The adapter starts out empty; rows appear only once setUpdatedData is called from a
        // non-empty snapshot.
        expAdapter = new MostPlayerGainExpAdapter(leaderboardEntries, getContext());

        playersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        playersRecycler.setAdapter(expAdapter);

        titleText.setText(getResources().getString(R.string.leader_btn9_title));

        // Ordering by playerGainedExp makes getChildren() iterate in ascending order of that
        // value, which the reverse below depends on.
        leaderboardQuery = Constant.leaderBoardReference.child("MaxPlayerGainEXP").orderByChild("playerGainedExp");
        // addValueEventListener returns the listener it was given, so the stored reference is the
        // one registered.
        leaderboardListener = leaderboardQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Called on every data event; the first event closes the dialog.
                progressDialog.dismiss();
                // The snapshot carries the whole ranking, not just what changed, so a new list per
                // event keeps rows from being duplicated.
                leaderboardEntries = new ArrayList<Leaderboard>();

                for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    String id = postSnapshot.getKey();
                    Leaderboard model = postSnapshot.getValue(Leaderboard.class);
                    // The database key is not part of the stored value, so it is copied onto the
                    // model here.
                    model.setId(id);

                    leaderboardEntries.add(model);
                }
                // The query returns ascending playerGainedExp. For example, gains 5, 20, 80 are
                // shown as 80, 20, 5.
                Collections.reverse(leaderboardEntries);

                // An empty or missing node yields zero children, so the not-found text is shown
                // and the list hidden; the adapter keeps whatever data it last received.
                if(leaderboardEntries.size() > 0)
                {
                    notFoundText.setVisibility(View.GONE);
                    playersRecycler.setVisibility(View.VISIBLE);
                    expAdapter.setUpdatedData(leaderboardEntries);
                }
                else
                {
                    notFoundText.setVisibility(View.VISIBLE);
                    playersRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed or denied read only the dialog is closed; the list and not-found
                // text stay as they were.
                progressDialog.dismiss();
            }
        });

        // Navigation goes through the host, so this fragment must be attached to a MapsActivity or
        // the cast throws.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);     //Go to previous fragment
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops snapshots from reaching views that have been destroyed.
        leaderboardQuery.removeEventListener(leaderboardListener);
    }
}
