/*
 * Renders one kingdom member row that shows only the player's name, inflated in the constructor
 * and filled by setModel from a Player.
 */
package com.soltalio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.Player;

public class KingdomMemberItemView extends LinearLayout {
    protected Player player;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected TextView nameView;

    public KingdomMemberItemView(Context context) {
        super(context);

        this.context = context;

        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_kingdom_member_item, this, true);

        //construct views
        nameView = (TextView) findViewById(R.id.tvItemName);
        // This text stays until setModel replaces it with the player's name.
        nameView.setText("Название");

        if (player != null) {
            setModel(player);
        }
    }

    public Player getModel() {
        return player;
    }

    /**
     * The player must be non-null, because its name is read directly.
     */
    public void setModel(Player player) {
        this.player = player;

        if (nameView != null) {
            nameView.setText(this.player.getName());
        }
    }
}
