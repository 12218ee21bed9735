/*
 * Binds chat messages from a LinkedHashSet, whose insertion order is the display order, so new
 * messages the fragment adds appear at the end. Each bind copies the set into a list to reach its
 * position.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Rows of a chat room. The set is the fragment's own, which it keeps adding to, so every bind
 * reads it as it is now.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView userText;
        TextView messageText;
        TextView dateText;

        ViewHolder(View itemView) {
            super(itemView);
            userText = (TextView) itemView.findViewById(R.id.row_chat_user);
            messageText = (TextView) itemView.findViewById(R.id.row_chat_message);
            dateText = (TextView) itemView.findViewById(R.id.row_chat_date);
        }
    }

    Context context;
    private LinkedHashSet<ChatMessage> chatMessages;
    // The room's setReplace code: 12 global, 22 help, 23 trading, 24 hunting.
    private int roomCode;

    public ChatAdapter(LinkedHashSet<ChatMessage> chatMessages, Context context, int roomCode) {
        this.chatMessages = chatMessages;
        this.context = context;
        this.roomCode = roomCode;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A set has no index; the copy keeps insertion order, so position 0 is the first message
        // added. The whole set is copied on every bind.
        ChatMessage chatMessage = new ArrayList<>(chatMessages).get(position);
        String user = chatMessage.getUser();
        // When both flags are set, only the Admin label is shown.
        if (chatMessage.isAdmin()) {
            user = user + " (Admin)";
        } else if (chatMessage.isDev()) {
            user = user + " (Dev)";
        }
        holder.userText.setText(user);
        holder.messageText.setText(chatMessage.getMessage());
        // A null date leaves the field empty; otherwise the Long is formatted as milliseconds
        // since the epoch in the device's time zone.
        Long dateCreated = chatMessage.getDateCreatedLong();
        holder.dateText.setText(dateCreated != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateCreated) : "");
    }

    @Override
    public int getItemCount() {
        // The count comes from the same set that each bind copies, so every position maps to a
        // message.
        return chatMessages.size();
    }
}
