/*
 * Supplies each Leaderboard entry's experience total to the shared leaderboard row; the rank, the
 * name and list handling all come from LeaderboardAdapter.
 */
package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

/**
 * Rows of the most-experience board (MaxPlayerEXP).
 */
public class MostPlayerExpAdapter extends LeaderboardAdapter {

    public MostPlayerExpAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context) {
        super(leaderboardArrayList, context);
    }

    @Override
    int getValue(Leaderboard leaderboard) {
        return leaderboard.getPlayerExp();
    }
}
