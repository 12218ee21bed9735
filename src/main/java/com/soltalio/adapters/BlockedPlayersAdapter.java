/*
 * Shows each blocked player's name with an unblock button. The list is the fragment's own, held by
 * reference, so removing a row here also removes it from the fragment's list. The context must be
 * the MapsActivity, because the click casts it to reach the current player, whose blockedPlayers
 * list is edited in place before PlayerService saves it.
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

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.Player;
import com.soltalio.service.PlayerService;

import java.util.ArrayList;

/**
 * Rows of the players the current player has blocked, over the fragment's own list. Unblock takes
 * the uid out of the player's blockedPlayers, saves that list and drops the row.
 */
public class BlockedPlayersAdapter extends RecyclerView.Adapter<BlockedPlayersAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        Button unblockButton;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.row_blocked_name);
            unblockButton = (Button) itemView.findViewById(R.id.row_blocked_btn_unblock);
        }
    }

    Context context;
    private ArrayList<Player> blockedPlayers;

    public BlockedPlayersAdapter(ArrayList<Player> blockedPlayers, Context context) {
        this.blockedPlayers = blockedPlayers;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_blocked_player, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listener keeps the Player rather than the position, so it still acts on the right
        // row after earlier rows have been removed.
        final Player blockedPlayer = blockedPlayers.get(position);
        holder.nameText.setText(blockedPlayer.getUserName());
        holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast fails for any context other than a MapsActivity.
                Player myPlayer = ((MapsActivity) context).getMyPlayer();
                // The uid is removed from the in-memory list first, so the saved list is the one
                // without it.
                myPlayer.getBlockedPlayers().remove(blockedPlayer.getUid());
                new PlayerService().updateBlockedPlayers(myPlayer);
                // Removing by object drops this entry, and the full redraw rebinds the rows that
                // shifted up.
                blockedPlayers.remove(blockedPlayer);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return blockedPlayers.size();
    }
}
