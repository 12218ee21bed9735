/*
 * Renders one buildable-structure row for a list: an icon, a label, a description, and, for
 * structure types 1 and 3, a cost line that compares each required resource with what the current
 * player holds. The constructor inflates the row layout into this view and looks up the child
 * views once. setModel then fills them from a BuildingModel and reads the player's leather, wood,
 * stone and tower counts through the hosting MapsActivity. Each cost is shown as required/owned,
 * in green when the player has enough and in red otherwise.
 */
package com.soltalio.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.BuildingModel;
import com.soltalio.utils.ConstantValues;

public class BuildingItemView extends LinearLayout {

    ImageView iconView;
    TextView labelView;
    TextView descriptionView;
    protected BuildingModel model;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    MapsActivity mapsActivity;

    public BuildingItemView(Context context) {
        super(context);

        this.context = context;
        // The cast requires this view to be created with a MapsActivity as its context, and any
        // other context throws ClassCastException here. The activity is kept so setModel can read
        // the current player.
        mapsActivity = (MapsActivity) context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout under this LinearLayout, so the findViewById
        // calls below search its children.
        layoutInflater.inflate(R.layout.listview_build_item, this, true);
        //construct views
        iconView = (ImageView) findViewById(R.id.imageView1);
        labelView = (TextView) findViewById(R.id.textView1);
        descriptionView = (TextView) findViewById(R.id.textView2);

        if (model != null) {
            setModel(model);
        }
    }

    public BuildingModel getModel() {
        return model;
    }

    /**
     * The model must be non-null, because its structure type is read without a check. When a row
     * is reused, each call overwrites the texts and colors left by the previous model.
     */
    public void setModel(BuildingModel model) {
        this.model = model;


        // Type 1 costs 5 leather and 5 wood. For example, leather 3 and wood 7 show "5/3" in red
        // and "5/7" in green.
        if (this.model.getStructureType()==1) {
            TextView leatherText = (TextView) findViewById(R.id.txtResourceLeather);
            TextView woodText = (TextView) findViewById(R.id.txtResourceWood);

            ImageView imgres2 = (ImageView) findViewById(R.id.imgResource2);
            ImageView imgres1 = (ImageView) findViewById(R.id.imgResource1);

            imgres1.setBackgroundResource(R.drawable.wood);

            // With no activity or no player, the cost texts keep whatever the layout or an earlier
            // model left in them.
            if (mapsActivity!=null) {
                if (mapsActivity.getMyPlayer() != null) {

                    int intLeather = mapsActivity.getMyPlayer().getLeather();
                    int intWood = mapsActivity.getMyPlayer().getWood();

                    leatherText.setText("5/" + intLeather);
                    woodText.setText("5/" + intWood);

                    if (intLeather < 5) {
                        leatherText.setTextColor(Color.RED);
                    } else {
                        leatherText.setTextColor(Color.GREEN);
                    }

                    if (intWood < 5) {
                        woodText.setTextColor(Color.RED);
                    } else {
                        woodText.setTextColor(Color.GREEN);
                    }
                }
            }
        }

        // Type 3 costs 10 leather and 50 stone. Here the wood field carries stone, and
        // the count label shows towers out of 5, e.g. "(2/5)".
        if (this.model.getStructureType()==3) {
            TextView leatherText = (TextView) findViewById(R.id.txtResourceLeather);
            TextView stoneText = (TextView) findViewById(R.id.txtResourceWood);

            ImageView imgres2 = (ImageView) findViewById(R.id.imgResource2);
            ImageView imgres1 = (ImageView) findViewById(R.id.imgResource1);
            TextView avilable_counts = (TextView) findViewById(R.id.build_listItem_txt_avilable_counts);

            imgres1.setBackgroundResource(R.drawable.stone1);
            avilable_counts.setVisibility(View.VISIBLE);
            if (mapsActivity != null && mapsActivity.getMyPlayer() != null) {
                avilable_counts.setText("("+ mapsActivity.getMyPlayer().getNumTowers()+"/5)");
            }

            if (mapsActivity!=null) {
                if (mapsActivity.getMyPlayer() != null) {

                    int intLeather = mapsActivity.getMyPlayer().getLeather();
                    int intStone = mapsActivity.getMyPlayer().getStone();

                    // The required amounts in these texts are literals, while the colors below
                    // compare against ConstantValues, so a change to the tower cost has to touch
                    // both.
                    leatherText.setText("10/" + intLeather);
                    stoneText.setText("50/" + intStone);

                    if (intLeather < ConstantValues.Default_Leather_For_Build_Tower) {
                        leatherText.setTextColor(Color.RED);
                    } else {
                        leatherText.setTextColor(Color.GREEN);
                    }

                    if (intStone < ConstantValues.Default_Stone_For_Build_Tower) {
                        stoneText.setTextColor(Color.RED);
                    } else {
                        stoneText.setTextColor(Color.GREEN);
                    }
                }
            }
        }

        // These three views are filled for every structure type, including types other than 1 and
        // 3, which get no cost line.
        if (iconView != null) {
            iconView.setImageDrawable(this.model.getImage());
        }
        if (labelView != null) {
            labelView.setText(this.model.getLabel());
        }
        if (descriptionView != null) {
            descriptionView.setText(this.model.getDescription());
        }
    }


}
