/*
 * Binds each ReplyModel of a list passed in by reference to a MessageViewholder, showing the name,
 * text and send time.
 */
package com.soltalio.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltalio.R;
import com.soltalio.models.ReplyModel;
import com.soltalio.utils.MessageViewholder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of a private conversation (the first message, then its replies), over the fragment's own
 * list. They use the private message row without its replies count.
 */
public class RepliesAdapter extends RecyclerView.Adapter<MessageViewholder> {

    private ArrayList<ReplyModel> replies;

    public RepliesAdapter(ArrayList<ReplyModel> replies) {
        this.replies = replies;
    }

    @NonNull
    @Override
    public MessageViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater takes the parent's context, so the adapter needs none of its own;
        // attachToRoot is false because RecyclerView attaches the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_message_item, parent, false);
        return new MessageViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewholder holder, int position) {
        ReplyModel reply = replies.get(position);
        holder.name.setText(reply.getName());
        holder.messageContent.setText(reply.getMessage());
        // Uses the same 24-hour pattern as the message list, formatted in the device's default
        // time zone.
        holder.sentDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(reply.getSentdate()));
        // GONE also frees the space the count took. Nothing in this adapter shows it again, so
        // every holder it creates keeps it hidden.
        holder.repliesNum.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }
}
