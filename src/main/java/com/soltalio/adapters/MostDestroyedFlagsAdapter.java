/*
 * Supplies each Leaderboard entry's destroyed-flags count to the shared leaderboard row; the rank,
 * the name and list handling all come from LeaderboardAdapter.
 */
package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

/**
 * Rows of the most-destroyed-flags board (DestroyedFlags).
 */
public class MostDestroyedFlagsAdapter extends LeaderboardAdapter {

    public MostDestroyedFlagsAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context) {
        super(leaderboardArrayList, context);
    }

    @Override
    int getValue(Leaderboard leaderboard) {
        return leaderboard.getDestroyedFlag();
    }
}
