/*
 * Shows the trade chat and sends messages to it. onCreateView sets up three database reads. A
 * child listener on the last 60 messages of Constant.tradeChatRef fills an ordered set shown by
 * ChatAdapter. A one-time read only closes the loading dialog. A value listener on the player's
 * chat-ban flag updates MapsActivity's player, and the send button checks that same flag before
 * pushing a ChatMessage. onDestroyView removes the two lasting listeners and relies on
 * onCreateView having set them.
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

public class TradingChatFragment extends Fragment {
    private static final String TAG = TradingChatFragment.class.getSimpleName();
    ImageView sendButton;
    EditText messageArea;
    RecyclerView chatList;
    ChatAdapter chatAdapter;
    /**
     * Insertion-ordered set backing the adapter. Messages stay in arrival order, and a message
     * equal to one already present (by ChatMessage's equals) is not added twice.
     */
    LinkedHashSet<ChatMessage> chatMessages;
    MapsActivity mapsActivity;

    private ImageButton imgBtnBackMenu;
    Query chatQuery;
    ChildEventListener chatListener;
    DatabaseReference chatBannedRef;
    ValueEventListener chatBannedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trading_chat, container, false);
        chatMessages = new LinkedHashSet<>();
        chatList = (RecyclerView) rootView.findViewById(R.id.chatList);
        chatList.setLayoutManager(new LinearLayoutManager(getActivity()));

        chatAdapter = new ChatAdapter(chatMessages, getActivity(), 23);
        chatList.setAdapter(chatAdapter);
        mapsActivity = (MapsActivity) getActivity();


        sendButton = (ImageView) rootView.findViewById(R.id.sendButton);
        messageArea = (EditText) rootView.findViewById(R.id.messageArea);
        messageArea.setEnabled(true);
        sendButton.setEnabled(true);

        // Indeterminate and not cancelable by the user; only the one-time read below dismisses it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getContext(), getString(R.string.messageLoadingDialog), null, true, false);
        com.firebase.client.Firebase.setAndroidContext(getContext());

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This checks if the user is currently banned
                if (mapsActivity.getMyPlayer().isChatBanned()) {
                    Toast.makeText(mapsActivity, getString(R.string.banMessage), Toast.LENGTH_SHORT).show();
                } else {
                    // Read into a final local before the field is cleared below, so the background
                    // task sends the text as typed.
                    final String messageText = messageArea.getText().toString();
                    // Don't send an empty string
                    if (StringUtils.isNotBlank(messageText)) {
                        // The push runs on AsyncTask's background executor instead of the click
                        // thread, and its result is not checked.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                Constant.tradeChatRef.push().setValue(new ChatMessage(messageText, mapsActivity.getMyPlayer().getUserName(), Constant.user.getUid(),
                                        mapsActivity.getMyPlayer().isDev(), mapsActivity.getMyPlayer().isAdmin()));
                            }
                        });
                    }
                    // Cleared whether or not anything was sent, so a blank entry is simply
                    // discarded; while the player is banned the text is kept.
                    messageArea.setText("");
                }
            }
        });

        // Loads up to the 60 most recent messages, then receives each message added afterwards.
        chatQuery = Constant.tradeChatRef.limitToLast(60);
        chatListener = chatQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
                // A null blocked list means nobody is blocked. Messages whose sender uid is in the
                // list are logged and skipped.
                if (chatMessage != null && (mapsActivity.getMyPlayer().getBlockedPlayers() == null || !mapsActivity.getMyPlayer().getBlockedPlayers().contains(chatMessage.getUid()))) {
                    chatMessages.add(chatMessage);
                    chatAdapter.notifyDataSetChanged();
                    // Scroll to the newest message if already at the bottom
                    if (!chatList.canScrollVertically(1)) {
                        chatList.scrollToPosition(chatMessages.size() - 1);
                    }
                } else if (chatMessage != null) {
                    Log.d(TAG, "Message blocked: " + chatMessage.getMessage());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) { }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
        // One-time read used only as a "loaded" signal: success and failure both close the loading
        // dialog. It needs no removal in onDestroyView.
        Constant.tradeChatRef.limitToLast(80).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ringProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                ringProgressDialog.dismiss();
            }
        });

        // Listens to the current user's ban entry under the player node; the child name comes from
        // a string resource.
        chatBannedRef = Constant.PlayerReference.child(Constant.user.getUid()).child(this.getString(R.string.chat_banned));
        chatBannedListener = chatBannedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing entry means the player is not banned.
                if (!dataSnapshot.exists()) {
                    mapsActivity.getMyPlayer().setChatBanned(false);
                } else {
                    try {
                        // The value is cast to boolean. A value of another type throws, is logged,
                        // and leaves the player's flag as it was.
                        if ((boolean) dataSnapshot.getValue()) {
                            mapsActivity.getMyPlayer().setChatBanned(true);
                        } else {
                            mapsActivity.getMyPlayer().setChatBanned(false);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });

        imgBtnBackMenu = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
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
        // Both were set in onCreateView; removing them stops callbacks into this fragment once its
        // view is gone.
        chatQuery.removeEventListener(chatListener);
        chatBannedRef.removeEventListener(chatBannedListener);
    }
}
