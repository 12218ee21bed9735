/*
 * Adds each entry's destroyed flags and destroyed towers into one number for the shared
 * leaderboard row; for example, 4 flags and 2 towers show 6.
 */
package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

/**
 * Rows of the most-destroyed board: destroyed flags and towers together.
 */
public class MostDestroyedAdapter extends LeaderboardAdapter {

    public MostDestroyedAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context) {
        super(leaderboardArrayList, context);
    }

    @Override
    int getValue(Leaderboard leaderboard) {
        return leaderboard.getDestroyedFlag() + leaderboard.getDestroyedTowers();
    }
}
