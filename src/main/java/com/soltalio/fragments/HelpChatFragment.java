/*
 * Runs the help chat room. It shows the last 60 children of Constant.helpChatRef in key order,
 * which for push() keys follows creation order, and lets the player post to that node.
 * onCreateView sets up the list and adapter, then a child listener that appends messages from
 * unblocked senders. It also adds a one-shot read that closes the loading dialog and a listener
 * that mirrors the player's chat-ban flag, which gates sending. onDestroyView removes the child
 * and ban listeners so neither outlives the view.
 */
package com.soltalio.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.ChatAdapter;
import com.soltalio.models.ChatMessage;

import java.util.LinkedHashSet;

import org.apache.commons.lang3.StringUtils;

public class HelpChatFragment extends Fragment {
    private static final String TAG = HelpChatFragment.class.getSimpleName();


    ImageView sendButton;
    EditText messageArea;
    RecyclerView chatList;
    /**
     * Same set instance is given to ChatAdapter. Insertion order is kept, and duplicate handling
     * rests on ChatMessage's equals and hashCode.
     */
    LinkedHashSet<ChatMessage> messages;
    MapsActivity mapsActivity;
    ChatAdapter chatAdapter;

    private ImageButton imgBtnBackMenu;
    /**
     * Held as fields so the exact listener objects can be removed in onDestroyView.
     */
    Query chatQuery;
    ChildEventListener chatListener;
    DatabaseReference chatBannedRef;
    ValueEventListener chatBannedListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_chat, container, false);

        messages = new LinkedHashSet<>();

        chatList = view.findViewById(R.id.chatList);

        chatList.setLayoutManager(new LinearLayoutManager(getActivity()));
        chatAdapter = new ChatAdapter(messages, getActivity(), 22);
        chatList.setAdapter(chatAdapter);

        // Cast requires a MapsActivity host; every callback below reads the player through this
        // reference.
        mapsActivity = (MapsActivity)getActivity();

        sendButton = view.findViewById(R.id.sendButton);
        messageArea = view.findViewById(R.id.messageArea);
        messageArea.setEnabled(true);
        sendButton.setEnabled(true);
        // Indeterminate and non-cancelable, so the user cannot close it; only the one-shot read
        // below dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getString(R.string.messageLoadingDialog), null, true, false);
        Firebase.setAndroidContext(getContext());

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Relies on the flag that chatBannedListener keeps in sync, not on a fresh
                // database read.
                if(mapsActivity.getMyPlayer().isChatBanned())
                    Toast.makeText(mapsActivity, getString(R.string.banMessage), Toast.LENGTH_SHORT).show();

                else {
                    // Captured in a final local before the field is cleared, so the background
                    // task posts what was typed.
                    final String messageText = messageArea.getText().toString();
                    // Blank input, such as only spaces, is not sent, but the field is still
                    // emptied.
                    if (StringUtils.isNotBlank(messageText)) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                ChatMessage chatMessage = new ChatMessage(messageText, mapsActivity.getMyPlayer().getUserName(), Constant.user.getUid(),
                                        mapsActivity.getMyPlayer().isDev(), mapsActivity.getMyPlayer().isAdmin());
                                // Each push() gets a fresh generated key, so messages are appended
                                // and never replace one another.
                                Constant.helpChatRef.push().setValue(chatMessage);
                            }
                        };
                        // The write happens on AsyncTask's serial background executor rather than
                        // the UI thread.
                        AsyncTask.execute(runnable);
                    }
                    messageArea.setText("");
                }

            }
        });

        // No orderBy is given, so the window is the last 60 children by key. Entries pushed out of
        // it stay in the set, since onChildRemoved is empty.
        chatQuery = Constant.helpChatRef.limitToLast(60);
        chatListener = chatQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
                // Shown only when the snapshot decodes and the sender's uid is absent from a
                // non-null block list; a null block list blocks nobody.
                if(chatMessage != null && (mapsActivity.getMyPlayer().getBlockedPlayers() == null || !mapsActivity.getMyPlayer().getBlockedPlayers().contains(chatMessage.getUid()))) {
                    messages.add(chatMessage);
                    chatAdapter.notifyDataSetChanged();
                    // Auto-scrolls to the newest item, index size - 1, only when the list cannot
                    // scroll further down, so a reader looking at older messages is not moved.
                    if(!chatList.canScrollVertically(1)){
                        chatList.scrollToPosition(messages.size() - 1);
                    }
                }
                else if(chatMessage != null){
                    Log.d(TAG, "Message blocked: " + chatMessage.getMessage());
                }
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

        // Used only to close the dialog, on success or cancel. It reads the last 80 children, a
        // wider window than the 60 the child listener shows.
        Constant.helpChatRef.limitToLast(80).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });

        // Per-player ban node under PlayerReference, keyed by the current uid; Constant.user must
        // be non-null here.
        chatBannedRef = Constant.PlayerReference.child(Constant.user.getUid()).child(getString(R.string.chat_banned));
        chatBannedListener = chatBannedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // No node means the player is not banned.
                if (!dataSnapshot.exists()) {
                    mapsActivity.getMyPlayer().setChatBanned(false);
                } else {
                    try {
                        // A non-Boolean value makes this cast throw; the catch logs it and the
                        // flag keeps its last value.
                        if ((Boolean) dataSnapshot.getValue())
                            mapsActivity.getMyPlayer().setChatBanned(true);
                        else
                            mapsActivity.getMyPlayer().setChatBanned(false);

                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        imgBtnBackMenu = view.findViewById(R.id.imgBtnBackMenu);
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the two lasting listeners so they stop touching this fragment's old views and
        // player once the view is destroyed; the single-value read needs no removal.
        chatQuery.removeEventListener(chatListener);
        chatBannedRef.removeEventListener(chatBannedListener);
    }
}
