/*
 * Lists the entries recorded in the shown player's attack history, under
 * attackHistoryListReference at that player's uid. A value listener rebuilds the whole list from
 * each snapshot, passes it to the adapter, and switches between the list and the "no enemies"
 * text. A non-cancelable progress dialog stays up until the first data or a cancellation arrives.
 * The listener is kept in fields so onDestroyView can detach it, which stops callbacks from
 * touching a destroyed view.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.EnemiesAdapter;
import com.soltalio.models.AttackerModel;
import com.soltalio.models.Player;

import java.util.ArrayList;

public class EnemiesFragment extends Fragment {

    RecyclerView enemiesRecycler;
    TextView noEnemiesText;
    TextView titleText;
    ImageButton backButton;
    ArrayList<AttackerModel> attackers;
    EnemiesAdapter enemiesAdapter;
    DatabaseReference attackHistoryRef;
    ValueEventListener attackHistoryListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_enemies, container, false);
        // Cancelable is false, so only the listener's callbacks close this dialog.
        final ProgressDialog progress = ProgressDialog.show(getContext(),getResources().getString(R.string.loadingMessage1), null, true, false);
        // The fragment arguments must carry a "CurrentPlayer" parcelable, because its uid is read
        // without a check.
        Player currentPlayer = getArguments().getParcelable("CurrentPlayer");

        enemiesRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerEnemies);
        titleText = (TextView) rootView.findViewById(R.id.tvMenuTitle);
        backButton = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
        noEnemiesText = (TextView) rootView.findViewById(R.id.enemies_txt_not_enemy);
        attackers = new ArrayList<>();
        enemiesAdapter = new EnemiesAdapter(attackers, getContext());
        enemiesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        enemiesRecycler.setAdapter(enemiesAdapter);

        titleText.setText(getResources().getString(R.string.enemy_my_enemies));

        // The value listener stays attached until the view is destroyed and fires again on every
        // later change, so the list is rebuilt from the full snapshot each time.
        attackHistoryRef = Constant.attackHistoryListReference.child(currentPlayer.getUid());
        attackHistoryListener = attackHistoryRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progress.dismiss();
                // A fresh list is built on each firing, so the new data reaches the adapter only
                // through setUpdatedData.
                attackers = new ArrayList<>();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String Id = ds.getKey();
                    AttackerModel attacker = ds.getValue(AttackerModel.class);
                    // The database key of each child is stored on the model as its id.
                    attacker.setId(Id);
                    attackers.add(attacker);
                }

                // For an empty snapshot, setUpdatedData is not called, so the adapter keeps its
                // last list and only the visibility changes. For example, if a history with 2
                // entries drops to 0, the recycler is hidden while still holding those 2 rows.
                if (attackers.size() > 0) {
                    noEnemiesText.setVisibility(View.GONE);
                    enemiesRecycler.setVisibility(View.VISIBLE);
                    enemiesAdapter.setUpdatedData(attackers);
                } else {
                    noEnemiesText.setVisibility(View.VISIBLE);
                    enemiesRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progress.dismiss();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching uses the same reference and the listener object returned when it was attached,
        // which is what removeEventListener needs.
        attackHistoryRef.removeEventListener(attackHistoryListener);
    }
}
