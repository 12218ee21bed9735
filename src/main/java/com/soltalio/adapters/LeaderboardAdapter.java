/*
 * Base RecyclerView adapter for every leaderboard: it inflates row_leaderboard, binds a rank, a
 * name and a number, and leaves the choice of number to each subclass through getValue. Screens
 * pass their list in at construction and replace it through setUpdatedData. The rank comes purely
 * from the row's position, so the list must already be in the order the board should show.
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
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

/**
 * Row shared by the leaderboard screens: rank (position + 1), player name and the value of the
 * board. Each board's adapter says which Leaderboard value it shows.
 */
public abstract class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView rankText;
        TextView playerNameText;
        TextView valueText;

        ViewHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.row_leaderboard_rank);
            playerNameText = (TextView) itemView.findViewById(R.id.row_leaderboard_name);
            valueText = (TextView) itemView.findViewById(R.id.row_leaderboard_value);
        }
    }

    Context context;
    private ArrayList<Leaderboard> leaderboardArrayList;

    LeaderboardAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context) {
        this.leaderboardArrayList = leaderboardArrayList;
        this.context = context;
    }

    /**
     * Package-private, so subclasses must live in this package; it is called once per bind.
     */
    abstract int getValue(Leaderboard leaderboard);

    /**
     * The screens build a new list on every snapshot and hand it over here.
     */
    public void setUpdatedData(ArrayList<Leaderboard> leaderboardArrayList) {
        this.leaderboardArrayList = leaderboardArrayList;
        // Redraws every row, since all the ranks shift when the order changes.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_leaderboard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Leaderboard leaderboard = leaderboardArrayList.get(position);
        // Position 0 shows rank "1", and position 9 shows rank "10".
        holder.rankText.setText(String.valueOf(position + 1));
        holder.playerNameText.setText(leaderboard.getPlayerName());
        // Wrapped in String.valueOf because TextView.setText(int) would treat the number as a
        // string resource id.
        holder.valueText.setText(String.valueOf(getValue(leaderboard)));
    }

    @Override
    public int getItemCount() {
        return leaderboardArrayList.size();
    }
}
