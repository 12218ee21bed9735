/*
 * Renders one weapon row with a label and an image from a WeaponModel, inflated in the constructor
 * and filled by setModel.
 */
package com.soltalio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.WeaponModel;

public class WeaponItemView extends LinearLayout {
    protected WeaponModel model;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected TextView labelView;
    protected ImageView iconView;

    public WeaponItemView(Context context) {
        super(context);

        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_weapon_item, this, true);

        //construct views
        labelView = (TextView) findViewById(R.id.tvMenuItemName);
        labelView.setText("Название");

        iconView = (ImageView) findViewById(R.id.ivIcon);

        if (model != null) {
            setModel(model);
        }
    }

    public WeaponModel getModel() {
        return model;
    }

    /**
     * The model must be non-null. Its label and image replace whatever the row showed before, and
     * each view is updated only if the layout provided it.
     */
    public void setModel(WeaponModel model) {
        this.model = model;

        if (labelView != null) {
            labelView.setText(this.model.getLabel());
        }
        if (iconView != null) {
            iconView.setImageDrawable(this.model.getImage());
        }
    }
}
