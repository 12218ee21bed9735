/*
 * Shows the current player's blocked list. It reads the uids stored on the player held by
 * MapsActivity, fetches each player once from the database, and appends them to a RecyclerView
 * adapter as the replies arrive. An empty-state text replaces the list when there are no uids, and
 * the back button hands control back to the activity.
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
import com.soltalio.adapters.BlockedPlayersAdapter;
import com.soltalio.models.Player;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class BlockedPlayersFragment extends Fragment {
    ArrayList<Player> blockedPlayers;
    BlockedPlayersAdapter blockedPlayersAdapter;
    RecyclerView recyclerView;
    ImageButton backButton;
    TextView noPlayersText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_blocked_players, container, false);
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "Please Wait..", null, true, false);
        // getActivity() must be a MapsActivity that already holds a player, or the cast or the
        // later getBlockedPlayers call fails.
        Player myPlayer = ((MapsActivity) getActivity()).getMyPlayer();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerBlockedPlayers);
        backButton = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        noPlayersText = (TextView) view.findViewById(R.id.No_blocked_players);

        // The callbacks below add to this list and then notify the adapter, which was built from
        // it.
        blockedPlayers = new ArrayList<>();
        blockedPlayersAdapter = new BlockedPlayersAdapter(blockedPlayers, this.getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(blockedPlayersAdapter);


        // CollectionUtils treats a null list like an empty one, so both lead to the empty-state
        // branch.
        if (CollectionUtils.isNotEmpty(myPlayer.getBlockedPlayers())){
            for(Object uid : myPlayer.getBlockedPlayers()) {
                // Each entry is cast to String and used as a child key under the player node; an
                // entry that is not a String throws ClassCastException.
                DatabaseReference playerRef = Constant.PlayerReference.child((String) uid);
                playerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                       // Replies come back asynchronously and in any order, so the list follows
                       // arrival order rather than the stored uid order; each reply redraws the
                       // whole list.
                       Player blockedPlayer = dataSnapshot.getValue(Player.class);
                       blockedPlayers.add(blockedPlayer);
                       blockedPlayersAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
            // These run right after the requests are sent, before any reply, so visibility depends
            // on whether uids exist, not on how many players loaded.
            progressDialog.dismiss();
            noPlayersText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            progressDialog.dismiss();
            noPlayersText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity)getActivity()).setReplace(1);
            }
        });
        return view;
    }
}
