/*
 * Shows a live leaderboard of destroyed towers, highest first, with a title and a back button. One
 * value listener on the DestroyedTowers node, ordered by destroyedTowers, rebuilds the list on
 * each change and passes it to the adapter, or shows the not-found text when no rows come back.
 * onDestroyView removes that listener using the query and listener held in fields.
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
import com.soltalio.adapters.MostDestroyedTowersAdapter;
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;

public class MostDestroyedTowersFragment extends Fragment {

    RecyclerView recyclerDestroyedTowers;
    ArrayList<Leaderboard> arrayListDestroyedTowers;
    MostDestroyedTowersAdapter mostDestroyedTowersAdapter;
    ImageButton imgBtnBackMenu;
    TextView tvMenuTitle, txtDestroyedTowersNotFound;
    /**
     * Set in onCreateView and read in onDestroyView, which relies on onCreateView having run.
     */
    Query leaderboardQuery;
    ValueEventListener leaderboardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostdestroyed_towers, container, false);
        // Not cancelable; it stays until the first callback, data or failure, dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.loadingMessage1), null, true, false);
        recyclerDestroyedTowers = (RecyclerView) view.findViewById(R.id.mostdestroyed_towers_recy_players);
        tvMenuTitle = (TextView) view.findViewById(R.id.tvMenuTitle);
        imgBtnBackMenu = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        txtDestroyedTowersNotFound = (TextView) view.findViewById(R.id.mostdestroyed_towers_txt_NotFound);
        arrayListDestroyedTowers = new ArrayList<>();
        mostDestroyedTowersAdapter = new MostDestroyedTowersAdapter(arrayListDestroyedTowers, getContext());
        recyclerDestroyedTowers.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerDestroyedTowers.setAdapter(mostDestroyedTowersAdapter);
        tvMenuTitle.setText(getResources().getString(R.string.leader_btn7_title));
        // Children arrive in ascending destroyedTowers order; the listener fires once with the
        // current data and then on every change.
        leaderboardQuery = Constant.leaderBoardReference.child("DestroyedTowers").orderByChild("destroyedTowers");
        leaderboardListener = leaderboardQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                // A fresh list per update; the adapter sees it only through setUpdatedData.
                arrayListDestroyedTowers = new ArrayList<>();
                // Rows are read in query order; example: counts 1, 4, 10 are read in that order
                // and, after the reverse below, shown as 10, 4, 1.
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String key = data.getKey();
                    Leaderboard model = data.getValue(Leaderboard.class);
                    model.setId(key);
                    arrayListDestroyedTowers.add(model);
                }
                // Query results come in ascending order; show the highest first
                Collections.reverse(arrayListDestroyedTowers);
                if (arrayListDestroyedTowers.size() > 0) {
                    txtDestroyedTowersNotFound.setVisibility(View.GONE);
                    recyclerDestroyedTowers.setVisibility(View.VISIBLE);
                    mostDestroyedTowersAdapter.setUpdatedData(arrayListDestroyedTowers);
                } else {
                    // With no rows the adapter keeps its previous rows, hidden behind the
                    // not-found text.
                    txtDestroyedTowersNotFound.setVisibility(View.VISIBLE);
                    recyclerDestroyedTowers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read only closes the dialog; the display keeps its last state.
                progressDialog.dismiss();
            }
        });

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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener so later changes do not reach views of a destroyed layout.
        leaderboardQuery.removeEventListener(leaderboardListener);
    }
}
