/*
 * Lists the friends of the player passed in the "PlayerFriends" argument. Each child key under
 * FriendRef at that player's uid is treated as a player uid. A one-time read of PlayerReference at
 * that uid loads the Player and appends it to the adapter. A separate one-time read of the
 * FriendRef node dismisses the progress dialog and switches between the list and the "no friends"
 * text. Entries appear in the order their player reads finish, not in key order.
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

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.FriendsAdapter;
import com.soltalio.models.Player;

import java.util.ArrayList;

public class FriendsFragment extends Fragment {

    RecyclerView friendsRecycler;
    TextView noFriendsText;
    TextView titleText;
    ImageButton backButton;
    ArrayList<Player> friends;
    FriendsAdapter friendsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_view_friends, container, false);
        // The dialog cannot be cancelled, and only the existence check below dismisses it.
        final ProgressDialog progress = ProgressDialog.show(getContext(), "Please Wait..", null, true, false);
        MapsActivity mapsActivity = (MapsActivity) getActivity();
        // The shown player may be someone other than the local user, and the title uses their
        // name: "alice" gives "alice Friends".
        Player currentPlayer = getArguments().getParcelable("PlayerFriends");

        friendsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerFriends);
        titleText = (TextView) rootView.findViewById(R.id.tvMenuTitle);
        backButton = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
        noFriendsText = (TextView) rootView.findViewById(R.id.No_friends);
        friends = new ArrayList<>();
        friendsAdapter = new FriendsAdapter(friends, getContext());
        friendsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        friendsRecycler.setAdapter(friendsAdapter);
        titleText.setText(currentPlayer.getUserName() + " Friends");

        // The child listener fires once for each existing friend key and then for each key added
        // later. Each firing starts its own player read.
        Constant.FriendRef.child(currentPlayer.getUid()).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Only the key of each friend entry is used; the value stored under it is never
                // read.
                String uid = dataSnapshot.getKey();
                Constant.PlayerReference.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The whole player record is read once, so later changes to a friend's
                        // profile do not update the row.
                        Player friend = dataSnapshot.getValue(Player.class);
                        friends.add(friend);
                        friendsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Visibility depends on whether the shown player's FriendRef node exists. An absent node
        // hides the recycler and shows the empty text.
        Constant.FriendRef.child(currentPlayer.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progress.dismiss();
                if (!dataSnapshot.exists()) {
                    noFriendsText.setVisibility(View.VISIBLE);
                    friendsRecycler.setVisibility(View.GONE);
                } else {
                    noFriendsText.setVisibility(View.GONE);
                    friendsRecycler.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progress.dismiss();
            }
        });

        // setReplace(1) is called on the host, which must be a MapsActivity for the cast to
        // succeed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        return rootView;
    }
}
