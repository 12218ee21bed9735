/*
 * Shows a live leaderboard of attacked flags, highest first, with a title and a back button. One
 * value listener on the AttackedFlags node, ordered by attackedFlags, rebuilds the list on each
 * change and passes it to the adapter, or shows the not-found text when the result is empty. The
 * query and listener are held in fields so onDestroyView can remove the listener.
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
import com.soltalio.adapters.MostAttackedFlagsAdapter;
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;

public class MostFlagAttackedFragment extends Fragment {

    RecyclerView recyclerAttackedFlags;
    ArrayList<Leaderboard> arrayListAttackedFlags;
    MostAttackedFlagsAdapter mostAttackedFlagsAdapter;
    ImageButton imgBtnBackMenu;
    TextView tvMenuTitle, txtAttackedFlagsNotFound;
    /**
     * Set in onCreateView and used by onDestroyView, which relies on onCreateView having run
     * first.
     */
    Query leaderboardQuery;
    ValueEventListener leaderboardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostattacked_flags, container, false);
        // Indeterminate and not cancelable; only the listener callbacks close it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.loadingMessage1), null, true, false);
        recyclerAttackedFlags = (RecyclerView) view.findViewById(R.id.recyclerEnemies);
        tvMenuTitle = (TextView) view.findViewById(R.id.tvMenuTitle);
        imgBtnBackMenu = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        txtAttackedFlagsNotFound = (TextView) view.findViewById(R.id.enemies_txt_not_enemy);
        arrayListAttackedFlags = new ArrayList<>();
        mostAttackedFlagsAdapter = new MostAttackedFlagsAdapter(arrayListAttackedFlags, getContext());
        recyclerAttackedFlags.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerAttackedFlags.setAdapter(mostAttackedFlagsAdapter);
        tvMenuTitle.setText(getResources().getString(R.string.leader_btn3_title));
        // Children arrive in ascending attackedFlags order; the listener fires with the current
        // data and again after each change.
        leaderboardQuery = Constant.leaderBoardReference.child("AttackedFlags").orderByChild("attackedFlags");
        leaderboardListener = leaderboardQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                // A new list per update, so the list given to the adapter's constructor stays
                // empty; rows reach the adapter only through setUpdatedData.
                arrayListAttackedFlags = new ArrayList<>();
                int index = 0;
                // Example: counts 3, 8, 20 are read in that order and, once reversed, shown as 20,
                // 8, 3.
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String key = data.getKey();
                    Leaderboard model = data.getValue(Leaderboard.class);
                    model.setId(key);
                    arrayListAttackedFlags.add(model);
                    index++;
                }
                // Query results come in ascending order; show the highest first
                Collections.reverse(arrayListAttackedFlags);
                if (arrayListAttackedFlags.size() > 0) {
                    txtAttackedFlagsNotFound.setVisibility(View.GONE);
                    recyclerAttackedFlags.setVisibility(View.VISIBLE);
                    mostAttackedFlagsAdapter.setUpdatedData(arrayListAttackedFlags);
                } else {
                    // With no rows the adapter is left with its previous rows, hidden behind the
                    // not-found text.
                    txtAttackedFlagsNotFound.setVisibility(View.VISIBLE);
                    recyclerAttackedFlags.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure only the dialog is closed.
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
        // Detaches the listener so no update reaches views that are gone.
        leaderboardQuery.removeEventListener(leaderboardListener);
    }
}
