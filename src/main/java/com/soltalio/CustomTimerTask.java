package com.soltalio;

import com.soltalio.activities.MapsActivity;
import com.soltalio.models.Player;

import java.util.TimerTask;

/**
 * MapsActivity's periodic profile refresh: redraws the gold and mana texts from the player, whose
 * values other code changes without redrawing them (the coins listener, trades). It runs on the
 * Timer's thread, so the views are touched on the UI thread. Once the activity is finishing it
 * stops its timer.
 */
public class CustomTimerTask extends TimerTask {

    private final MapsActivity activity;

    public CustomTimerTask(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            activity.timer.cancel();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Player player = activity.getMyPlayer();
                if (player != null && activity.text_Mana != null && activity.text_Coin != null) {
                    activity.text_Mana.setText(String.valueOf(player.getMana()) + " Mana");
                    activity.text_Coin.setText(String.valueOf(player.getCoins()) + " Gold");
                }
            }
        });
    }
}
