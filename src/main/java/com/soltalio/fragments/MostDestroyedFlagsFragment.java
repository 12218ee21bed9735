/*
 * Shows a live leaderboard of destroyed flags, highest first, under a title and a back button. One
 * value listener on the DestroyedFlags node, sorted by destroyedFlag, rebuilds the list on every
 * change and passes it to the adapter, or shows the not-found text when it is empty. The query and
 * listener are kept in fields so onDestroyView can detach the listener.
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
import com.soltalio.adapters.MostDestroyedFlagsAdapter;
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;

public class MostDestroyedFlagsFragment extends Fragment {

    RecyclerView recyclerDestroyedFlags;
    ArrayList<Leaderboard> arrayListDestroyedFlags;
    MostDestroyedFlagsAdapter mostDestroyedFlagsAdapter;
    ImageButton imgBtnBackMenu;
    TextView tvMenuTitle, txtDestroyedFlagsNotFound;
    /**
     * Kept so onDestroyView can remove the same listener from the same query; both are set in
     * onCreateView, which must run first.
     */
    Query leaderboardQuery;
    ValueEventListener leaderboardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostdestroyed_flags, container, false);
        // Indeterminate and not cancelable; only the listener callbacks close it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.loadingMessage1), null, true, false);
        recyclerDestroyedFlags = (RecyclerView) view.findViewById(R.id.mostdestroyed_flags_recy_players);
        tvMenuTitle = (TextView) view.findViewById(R.id.tvMenuTitle);
        imgBtnBackMenu = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        txtDestroyedFlagsNotFound = (TextView) view.findViewById(R.id.mostdestroyed_flags_txt_NotFound);
        arrayListDestroyedFlags = new ArrayList<>();
        // The adapter starts with an empty list; each later update hands it a new one.
        mostDestroyedFlagsAdapter = new MostDestroyedFlagsAdapter(arrayListDestroyedFlags, getContext());
        recyclerDestroyedFlags.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerDestroyedFlags.setAdapter(mostDestroyedFlagsAdapter);
        tvMenuTitle.setText(getResources().getString(R.string.leader_btn4_title));
        // Children come back in ascending destroyedFlag order. The listener fires with the
        // current data and again on each change.
        leaderboardQuery = Constant.leaderBoardReference.child("DestroyedFlags").orderByChild("destroyedFlag");
        leaderboardListener = leaderboardQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                // A new list each time, so the list given to the adapter's constructor is never
                // filled; data reaches the adapter only through setUpdatedData.
                arrayListDestroyedFlags = new ArrayList<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String key = data.getKey();
                    Leaderboard model = data.getValue(Leaderboard.class);
                    model.setId(key);
                    arrayListDestroyedFlags.add(model);
                }
                // Query results come in ascending order; show the highest first
                Collections.reverse(arrayListDestroyedFlags);
                if (arrayListDestroyedFlags.size() > 0) {
                    txtDestroyedFlagsNotFound.setVisibility(View.GONE);
                    recyclerDestroyedFlags.setVisibility(View.VISIBLE);
                    mostDestroyedFlagsAdapter.setUpdatedData(arrayListDestroyedFlags);
                } else {
                    // With no rows the adapter is not updated and keeps its previous rows, hidden
                    // behind the not-found text.
                    txtDestroyedFlagsNotFound.setVisibility(View.VISIBLE);
                    recyclerDestroyedFlags.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure only the dialog is closed; the display keeps its last state.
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
        // Stops updates once the view is gone, so the callback does not touch destroyed views.
        leaderboardQuery.removeEventListener(leaderboardListener);
    }
}
