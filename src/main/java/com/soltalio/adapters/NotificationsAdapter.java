/*
 * Binds NotificationModel entries to row_notification rows showing the sender name, the type and
 * the amount. The adapter keeps the fragment's list by reference, so the fragment appends to that
 * list and then notifies this adapter. No method here replaces the list.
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
import com.soltalio.models.NotificationModel;

import java.util.ArrayList;

/**
 * Rows of the player's notifications, over the fragment's own list, which it keeps adding to.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    /**
     * Holds the three text views, found once for each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView senderText;
        TextView typeText;
        TextView amountText;

        ViewHolder(View itemView) {
            super(itemView);
            senderText = (TextView) itemView.findViewById(R.id.row_notification_sender);
            typeText = (TextView) itemView.findViewById(R.id.row_notification_type);
            amountText = (TextView) itemView.findViewById(R.id.row_notification_amount);
        }
    }

    Context context;
    private ArrayList<NotificationModel> notificationList;

    public NotificationsAdapter(ArrayList<NotificationModel> notificationList, Context context) {
        this.notificationList = notificationList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationModel notificationModel = notificationList.get(position);
        holder.senderText.setText(notificationModel.getSenderName());
        holder.typeText.setText(notificationModel.getType());
        // String.valueOf turns the amount into text, so setText does not take a numeric amount as
        // a string resource id.
        holder.amountText.setText(String.valueOf(notificationModel.getAmount()));
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so appended items are counted once the
        // adapter has been notified.
        return notificationList.size();
    }
}
