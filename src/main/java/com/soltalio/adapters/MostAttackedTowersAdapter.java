/*
 * Supplies each Leaderboard entry's attacked-towers count to the shared leaderboard row; the rank,
 * the name and list handling all come from LeaderboardAdapter.
 */
package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

/**
 * Rows of the most-attacked-towers board (AttackedTowers).
 */
public class MostAttackedTowersAdapter extends LeaderboardAdapter {

    public MostAttackedTowersAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context) {
        super(leaderboardArrayList, context);
    }

    @Override
    int getValue(Leaderboard leaderboard) {
        return leaderboard.getAttackedTowers();
    }
}
