/*
 * Turns each PrivateMessage into a row. The holder gets the sender, text and formatted send time,
 * then a one-shot database read fills in the reply count, and a tap swaps the content area to the
 * conversation. The list is the reference passed in, not a copy, so the caller edits it and then
 * notifies the adapter.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.fragments.RepliesFragment;
import com.soltalio.models.PrivateMessage;
import com.soltalio.utils.MessageViewholder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of the player's private messages, over the fragment's own list. A tap on a message opens
 * its conversation (RepliesFragment) on the back stack.
 */
public class PrivateMessageAdapter extends RecyclerView.Adapter<MessageViewholder> {

    Context context;
    private ArrayList<PrivateMessage> messages;

    public PrivateMessageAdapter(Context context, ArrayList<PrivateMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @NonNull
    @Override
    public MessageViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is passed
        // only for its layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.private_message_item, parent, false);
        return new MessageViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageViewholder holder, int position) {
        final PrivateMessage privateMessage = messages.get(position);
        holder.name.setText(privateMessage.getSenderName());
        holder.messageContent.setText(privateMessage.getMessage());
        // The pattern uses a 24-hour clock and formats in the device's default time zone.
        holder.sentDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(privateMessage.getSentdate()));
        // Holders are recycled, so the count is blanked first; otherwise a reused row would show
        // the previous message's count until the read below returns.
        holder.repliesNum.setText("");
        // The read runs on every bind, so scrolling a row back into view queries again. The count
        // is the number of children under Replies, which is 0 when that node is absent.
        Constant.PrivateMessageReference.child(privateMessage.getMessageUid()).child("Replies").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                holder.repliesNum.setText(String.valueOf(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        holder.messageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The conversation screen reads the message under "MessageModel"; Back pops it.
                Bundle bundle = new Bundle();
                RepliesFragment repliesFragment = new RepliesFragment();
                bundle.putParcelable("MessageModel", privateMessage);
                repliesFragment.setArguments(bundle);
                // The cast requires the context given to the constructor to be a FragmentActivity
                // whose layout holds content_fragment_layout.
                FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_fragment_layout, repliesFragment);
                // The entry is named after the fragment class, so Back, or a pop by that name,
                // returns to the message list.
                transaction.addToBackStack(repliesFragment.getClass().getName());
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
