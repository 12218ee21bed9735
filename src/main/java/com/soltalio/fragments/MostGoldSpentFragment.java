/*
 * Builds a leaderboard screen that ranks players by gold spent, largest first. onCreateView wires
 * a RecyclerView to a MostSpentGoldAdapter and keeps a value listener on MaxSpentGold, ordered by
 * spentGold, attached for the view's lifetime. Each snapshot rebuilds the entry list, reverses it,
 * and then either updates the adapter or swaps the list for the not-found text. onDestroyView
 * removes the listener, and the back button defers to the hosting MapsActivity.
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
import com.soltalio.adapters.MostSpentGoldAdapter;
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that shows the players which have most spent gold.
 */

public class MostGoldSpentFragment extends Fragment {
    TextView titleText, notFoundText;
    ImageButton backButton;
    RecyclerView goldRecycler;
    /**
     * Replaced wholesale by each data event; the adapter only sees a list passed through
     * setUpdatedData.
     */
    ArrayList<Leaderboard> leaderboardEntries;
    MostSpentGoldAdapter goldAdapter;
    Query leaderboardQuery;
    /**
     * Stored so onDestroyView detaches the exact listener registered on leaderboardQuery.
     */
    ValueEventListener leaderboardListener;

    /**
     * Shows gold spent per player, largest first. The listener stays attached until the view is
     * destroyed, so each change under MaxSpentGold rebuilds the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostatspent_gold, container, false);
        // The user cannot cancel this dialog; it is dismissed when the first snapshot arrives or the
        // read is cancelled.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.loadingMessage1), null, true, false);
        goldRecycler = (RecyclerView) view.findViewById(R.id.recyclerGoldSpent);
        titleText = (TextView) view.findViewById(R.id.tvMenuTitle);
        backButton = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        notFoundText = (TextView) view.findViewById(R.id.mostgold_txt_notfound);

        leaderboardEntries = new ArrayList<>();
        // The adapter is built on the initial empty list; later lists reach it only through
        // setUpdatedData.
        goldAdapter = new MostSpentGoldAdapter(leaderboardEntries, getContext());

        goldRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        goldRecycler.setAdapter(goldAdapter);

        titleText.setText(getResources().getString(R.string.leader_btn1_title));

        // Ordering by spentGold gives ascending iteration over children, which the reverse below
        // turns into largest first.
        leaderboardQuery = Constant.leaderBoardReference.child("MaxSpentGold").orderByChild("spentGold");
        leaderboardListener = leaderboardQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs on every event; only the first one actually closes the dialog.
                progressDialog.dismiss();
                // Each snapshot holds every child under MaxSpentGold, so starting a new list
                // prevents repeated rows.
                leaderboardEntries = new ArrayList<Leaderboard>();
                int count = 0;
                for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {

                    String id = postSnapshot.getKey();
                    Leaderboard model = postSnapshot.getValue(Leaderboard.class);
                    // The child key is not part of the deserialized value, so it is set on the
                    // model explicitly.
                    model.setId(id);

                    leaderboardEntries.add(model);
                    count++;
                }
                // For example, spentGold values 15, 40, 300 arrive in that order and are displayed
                // as 300, 40, 15.
                Collections.reverse(leaderboardEntries);


                // Zero children, including a missing node, shows the not-found text instead of the
                // list; the adapter is not updated in that case.
                if(leaderboardEntries.size() > 0)
                {
                    notFoundText.setVisibility(View.GONE);
                    goldRecycler.setVisibility(View.VISIBLE);
                    goldAdapter.setUpdatedData(leaderboardEntries);
                }
                else
                {
                    notFoundText.setVisibility(View.VISIBLE);
                    goldRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only closes the dialog and leaves the views untouched.
                progressDialog.dismiss();
            }
        });

        // The cast requires the host activity to be a MapsActivity.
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
        // Detaching here stops later snapshots from updating views that no longer exist.
        leaderboardQuery.removeEventListener(leaderboardListener);
    }
}
