/*
 * Supplies each Leaderboard entry's destroyed-towers count to the shared leaderboard row; the
 * rank, the name and list handling all come from LeaderboardAdapter.
 */
package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

/**
 * Rows of the most-destroyed-towers board (DestroyedTowers).
 */
public class MostDestroyedTowersAdapter extends LeaderboardAdapter {

    public MostDestroyedTowersAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context) {
        super(leaderboardArrayList, context);
    }

    @Override
    int getValue(Leaderboard leaderboard) {
        return leaderboard.getDestroyedTowers();
    }
}
