/*
 * Caches the views of one message row when the holder is created: sender name, content, sent date,
 * reply count and the card container. A RecyclerView adapter can then bind each row without
 * repeating the findViewById lookups.
 */
package com.soltalio.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;

public class MessageViewholder extends RecyclerView.ViewHolder {

    public TextView name, messageContent, sentDate, repliesNum;
    public LinearLayout messageCard;

    public MessageViewholder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.senderName);
        messageContent = (TextView) itemView.findViewById(R.id.messageContent);
        sentDate = (TextView) itemView.findViewById(R.id.messageDate);
        repliesNum = (TextView) itemView.findViewById(R.id.repliesNumber);
        messageCard = (LinearLayout) itemView.findViewById(R.id.messageCard);
    }

}
