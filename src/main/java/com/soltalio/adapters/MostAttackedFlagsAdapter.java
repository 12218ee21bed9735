/*
 * Supplies each Leaderboard entry's attacked-flags count to the shared leaderboard row; the rank,
 * the name and list handling all come from LeaderboardAdapter.
 */
package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.Leaderboard;

import java.util.ArrayList;

/**
 * Rows of the most-attacked-flags board (AttackedFlags).
 */
public class MostAttackedFlagsAdapter extends LeaderboardAdapter {

    public MostAttackedFlagsAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context) {
        super(leaderboardArrayList, context);
    }

    @Override
    int getValue(Leaderboard leaderboard) {
        return leaderboard.getAttackedFlags();
    }
}
