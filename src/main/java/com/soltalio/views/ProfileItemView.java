/*
 * Renders one profile row as a single text label, inflated from its own layout in the constructor
 * and filled by setModel from a ProfileItemModel.
 */
package com.soltalio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.ProfileItemModel;

public class ProfileItemView extends LinearLayout {
    protected ProfileItemModel model;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected TextView labelView;

    public ProfileItemView(Context context) {
        super(context);

        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_profile_item, this, true);

        //construct views
        labelView = (TextView) findViewById(R.id.tvMenuItemName);
        labelView.setText("Название");
    }

    public ProfileItemModel getModel() {
        return model;
    }

    public void setModel(ProfileItemModel model) {
        this.model = model;
        // The model must be non-null. Each call replaces the label, so a reused row shows only the
        // latest model.
        labelView.setText(this.model.getLabel());
    }
}
