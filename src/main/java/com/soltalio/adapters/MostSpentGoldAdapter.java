/*
 * Supplies each Leaderboard entry's spent-gold total to the shared leaderboard row; the rank, the
 * name and list handling all come from LeaderboardAdapter.
 */
package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

/**
 * Rows of the most-gold-spent board (MaxSpentGold).
 */
public class MostSpentGoldAdapter extends LeaderboardAdapter {

    public MostSpentGoldAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context) {
        super(leaderboardArrayList, context);
    }

    @Override
    int getValue(Leaderboard leaderboard) {
        return leaderboard.getSpentGold();
    }
}
