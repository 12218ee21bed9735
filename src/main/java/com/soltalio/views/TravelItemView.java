/*
 * Renders one travel destination row with a name and a relocate button, inflated in the
 * constructor and filled by setModel from a TravelItem.
 */
package com.soltalio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.TravelItem;

public class TravelItemView extends LinearLayout  {

    protected TravelItem travel;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected TextView nameView;
    protected ImageView relocateButton;

    public TravelItemView(Context context) {
        super(context);

        this.context = context;

        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.listview_city_tower_name, this, true);

        nameView = (TextView) findViewById(R.id.city_tower_txt_name);
        nameView.setText("Название");

        relocateButton = (ImageView) findViewById(R.id.relocate_btn);
    }

    public TravelItem getModel() {
        return travel;
    }

    public void setModel(TravelItem travel) {
        this.travel = travel;

        // A non-empty city name is shown instead of the travel name, and only in that case is the
        // relocate button's visibility set. The travel item and its city name must be non-null.
        if (!travel.getCityName().equalsIgnoreCase("")) {
            nameView.setText(this.travel.getCityName());

            // The button is visible only when both coordinates are exactly 0. For example, 0, 0
            // shows it while 0, 12.5 hides it. Rows without a city name leave the button as it
            // was.
            if ((travel.getLatitude() == 0 && travel.getLongitude() == 0)) {
                relocateButton.setVisibility(VISIBLE);
            } else {
                relocateButton.setVisibility(GONE);
            }

        } else {
            nameView.setText(this.travel.getTravelName());
        }
    }
}
