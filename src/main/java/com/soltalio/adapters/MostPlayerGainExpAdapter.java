/*
 * Supplies each Leaderboard entry's gained-experience value to the shared leaderboard row; the
 * rank, the name and list handling all come from LeaderboardAdapter.
 */
package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

/**
 * Rows of the most-gained-experience board (MaxPlayerGainEXP).
 */
public class MostPlayerGainExpAdapter extends LeaderboardAdapter {

    public MostPlayerGainExpAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context) {
        super(leaderboardArrayList, context);
    }

    @Override
    int getValue(Leaderboard leaderboard) {
        return leaderboard.getPlayerGainedExp();
    }
}
