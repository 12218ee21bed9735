/*
 * Lists the private messages the current player sent or received, read from the Firebase Realtime
 * Database node PrivateMessage. onCreateView first shows a cancelable progress dialog and runs a
 * one-time read, which only switches between the no-data text and the RecyclerView. The list
 * itself is filled by a child listener. Firebase calls it for each existing child and then for
 * each new one, and it filters by the player's uid and inserts matches at the top. onDestroyView
 * removes that child listener so it stops touching the views of a destroyed layout.
 */
package com.soltalio.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.PrivateMessageAdapter;
import com.soltalio.models.PrivateMessage;

import java.util.ArrayList;

public class MessagesFragment extends Fragment {
    RecyclerView messagesList;
    ArrayList<PrivateMessage> messages;
    PrivateMessageAdapter adapter;
    TextView noDataView;
    MapsActivity mapsActivity;
    /**
     * Taken when the fragment is constructed and points at the whole PrivateMessage node, so both
     * listeners receive every player's messages and filter them on the client.
     */
    DatabaseReference messagesRef = FirebaseDatabase.getInstance().getReference("PrivateMessage");
    ChildEventListener messagesListener;
    public MessagesFragment() {
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages,container,false);
        // Cancelable by the user, and dismissed only when the one-time read returns data;
        // onCancelled leaves it showing.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "Please Wait", null, true, true);
        mapsActivity = (MapsActivity) getActivity();
        messagesList = (RecyclerView) view.findViewById(R.id.recyclerMessages);
        noDataView = (TextView) view.findViewById(R.id.No_Data);
        // The adapter holds this same list instance, so new rows appear by adding to messages and
        // calling notifyDataSetChanged.
        messages = new ArrayList<PrivateMessage>();
        adapter = new PrivateMessageAdapter(getActivity(),messages);
        messagesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messagesList.setAdapter(adapter);
        // Decides once whether the player has any messages to show
        messagesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                dialog.dismiss();
                // Stops at the first message involving the player. For example, if only the second
                // child matches, the first iteration shows no-data and the second flips it back
                // and breaks. If no child matches, no-data ends up visible. With no children the
                // loop never runs and the layout's initial visibility stays.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    PrivateMessage message = ds.getValue(PrivateMessage.class);
                    // A message counts when the player's uid equals either its receiver or its
                    // sender.
                    if (message.getReceiverUid().equals(mapsActivity.getMyPlayer().getUid()) ||
                            message.getSenderUid().equals(mapsActivity.getMyPlayer().getUid())) {
                        noDataView.setVisibility(View.GONE);
                        messagesList.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        messagesList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // The returned listener is kept so onDestroyView can remove exactly this registration.
        messagesListener = messagesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                PrivateMessage message = dataSnapshot.getValue(PrivateMessage.class);
                if (message.getReceiverUid().equals(mapsActivity.getMyPlayer().getUid()) ||
                        message.getSenderUid().equals(mapsActivity.getMyPlayer().getUid())) {
                    // Handles a matching message that arrives after the one-time read has shown
                    // the empty state.
                    if (noDataView.getVisibility() == View.VISIBLE) {
                        noDataView.setVisibility(View.GONE);
                        messagesList.setVisibility(View.VISIBLE);
                    }
                    // Inserting at index 0 puts each delivered match above the earlier ones, so
                    // the list shows messages in reverse delivery order.
                    messages.add(0, message);
                    adapter.notifyDataSetChanged();
                }
            }

            // Edits, removals and moves are ignored, so the list only grows while this view
            // exists.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        imgBtnBackMenu = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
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
        // Without this call the listener would keep adding to the list and toggling views after
        // the layout is gone.
        messagesRef.removeEventListener(messagesListener);
    }

    private ImageButton imgBtnBackMenu;
}
