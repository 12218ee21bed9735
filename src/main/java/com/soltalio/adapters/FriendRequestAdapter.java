/*
 * Lists pending friend requests and turns each row's two buttons into database writes. Accept
 * first writes true at both players' FriendRef entries, then goes through removeRequest, which
 * reject calls directly. removeRequest queries the player's request node for entries with a
 * matching senderUid and deletes every match once the read returns. It also drops the row from the
 * local list right away. Both paths read the current player's uid from the hosting MapsActivity,
 * so the context must be that activity.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.FriendRequestModel;

import java.util.ArrayList;

/**
 * Rows of the friend requests sent to the current player. Accept makes the two players friends
 * (FriendRef/<uid>/<friend uid> on both sides); accept and reject both delete the request and drop
 * the row.
 */
public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView senderText;
        Button acceptButton;
        Button rejectButton;

        ViewHolder(View itemView) {
            super(itemView);
            senderText = (TextView) itemView.findViewById(R.id.row_request_sender);
            acceptButton = (Button) itemView.findViewById(R.id.row_request_btn_accept);
            rejectButton = (Button) itemView.findViewById(R.id.row_request_btn_reject);
        }
    }

    Context context;
    private ArrayList<FriendRequestModel> requests;

    public FriendRequestAdapter(ArrayList<FriendRequestModel> requests, Context context) {
        this.requests = requests;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_friend_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // final so the click handlers capture the request bound now; when a recycled holder is
        // bound again, it gets new listeners in place of these.
        final FriendRequestModel request = requests.get(position);
        holder.senderText.setText(request.getSenderName());
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myUid = ((MapsActivity) context).getMyPlayer().getUid();
                // These are two separate writes, with no transaction joining them.
                Constant.FriendRef.child(myUid).child(request.getSenderUid()).setValue(true);
                Constant.FriendRef.child(request.getSenderUid()).child(myUid).setValue(true);
                removeRequest(request);
            }
        });
        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRequest(request);
            }
        });
    }

    /**
     * Deletes this sender's request from the player's node, whatever key it was stored under.
     */
    private void removeRequest(FriendRequestModel request) {
        String myUid = ((MapsActivity) context).getMyPlayer().getUid();
        // Matching on senderUid finds the request whatever push key it was stored under. If one
        // sender left several requests, the loop below deletes all of them.
        Constant.FriendRequestRef.child(myUid).orderByChild("senderUid").equalTo(request.getSenderUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                            d.getRef().removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        // This runs as soon as the listener is registered, without waiting for the deletion, so
        // the row disappears at once. remove uses equals, so it takes out the first matching
        // element.
        requests.remove(request);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }
}
