package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.Leaderboard;
import com.soltalio.utils.KeyNames;

import java.util.ArrayList;

/**
 * Rows of the most-built-flags board. The period is the node the list was read from
 * (MostInWeek, MostInMonth or MostInYear) and picks the count shown.
 */
public class MostBuiltFlagsAdapter extends LeaderboardAdapter {

    private String period;

    public MostBuiltFlagsAdapter(ArrayList<Leaderboard> leaderboardArrayList, Context context, String period) {
        super(leaderboardArrayList, context);
        this.period = period;
    }

    @Override
    int getValue(Leaderboard leaderboard) {
        if (KeyNames.MostInYear.equals(period)) {
            return leaderboard.getBuiltFlagsYearly();
        } else if (KeyNames.MostInMonth.equals(period)) {
            return leaderboard.getBuiltFlagsMonthly();
        }
        return leaderboard.getBuiltFlagsWeekly();
    }
}
