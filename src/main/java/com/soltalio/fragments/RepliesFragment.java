/*
 * Shows the reply thread of one private message and lets the player add to it. The message arrives
 * as a Parcelable argument and its text becomes the first row. A Firebase child listener on that
 * message's "Replies" node appends every reply to the same list the RecyclerView adapter reads.
 * Sending pushes a new reply to that node, and the listener then displays it. onDestroyView
 * detaches the listener attached in onCreateView.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.RepliesAdapter;
import com.soltalio.models.PrivateMessage;
import com.soltalio.models.ReplyModel;
import com.soltalio.utils.TimeUtil;

import java.util.ArrayList;

public class RepliesFragment extends Fragment {

    PrivateMessage privateMessage;

    ImageButton sendButton;
    EditText messageArea;
    ImageButton backButton;
    RecyclerView repliesRecycler;
    /**
     * Shared by the adapter and the child listener; index 0 is always the original message, and
     * replies follow in the order they arrive.
     */
    ArrayList<ReplyModel> replies;
    RepliesAdapter repliesAdapter;
    DatabaseReference repliesRef;
    ChildEventListener repliesListener;


    MapsActivity mapsActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message_replies, container,false);

        sendButton = (ImageButton) view.findViewById(R.id.sendButton);
        messageArea = (EditText) view.findViewById(R.id.messageArea);
        mapsActivity = (MapsActivity) getActivity();

        Bundle bundle = this.getArguments();

        // The arguments must contain a PrivateMessage under "MessageModel"; with no arguments or a
        // missing entry, the calls below throw.
        privateMessage = bundle.getParcelable("MessageModel");

        replies = new ArrayList<>();
        ReplyModel replyModel = new ReplyModel(privateMessage.getSenderName(),
                                                privateMessage.getMessage(),
                                                privateMessage.getSentdate());

        replies.add(replyModel);

        repliesAdapter = new RepliesAdapter(replies);

        repliesRecycler = (RecyclerView) view.findViewById(R.id.repliesRecycler);
        repliesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        repliesRecycler.setAdapter(repliesAdapter);

        repliesRef = Constant.PrivateMessageReference.child(privateMessage.getMessageUid()).child("Replies");
        // Firebase calls onChildAdded once for each existing reply when the listener attaches,
        // then for each new one. addChildEventListener returns the listener, which is kept so
        // onDestroyView can remove it.
        repliesListener = repliesRef
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        ReplyModel replyModel = dataSnapshot.getValue(ReplyModel.class);
                        replies.add(replyModel);
                        repliesAdapter.notifyDataSetChanged();
                        // Scrolls to the last row so the newest reply is visible.
                        repliesRecycler.scrollToPosition(replies.size() -1);
                    }

                    // Edits, removals and moves on the server are not reflected; the list only
                    // grows.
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

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected; whitespace-only text is sent.
                if (!messageArea.getText().toString().equals("")) {

                    // push() creates a new unique child key. The sent reply is not added to the
                    // list here; it appears through onChildAdded, which avoids showing it twice.
                    Constant.PrivateMessageReference.child(privateMessage.getMessageUid()).child("Replies")
                            .push()
                            .setValue(new ReplyModel(mapsActivity.getMyPlayer().getUserName(),
                                    messageArea.getText().toString(),
                                    TimeUtil.getCurrentTimeWithOffset(mapsActivity)))
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                // The input is cleared only after the server confirms the write,
                                // so a failed send keeps the typed text.
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Toast.makeText(getActivity(), " Message Sent..", Toast.LENGTH_SHORT).show();
                                    messageArea.setText("");
                                }
                            });
                } else{
                    Toast.makeText(mapsActivity, "Please add a message", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backButton = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the fragment back stack, unlike the other screens here that call
                // setReplace.
                getFragmentManager().popBackStackImmediate();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops onChildAdded from updating the adapter and RecyclerView after this
        // view is gone.
        repliesRef.removeEventListener(repliesListener);
    }
}
