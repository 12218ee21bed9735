/*
 * Renders one left-menu row as a single text label, inflated in the constructor and set by
 * setModel from the model's public label field.
 */
package com.soltalio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.LeftMenuItemModel;

public class LeftMenuItemView extends LinearLayout {

    protected LeftMenuItemModel model;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected TextView labelView;

    public LeftMenuItemView(Context context) {
        super(context);

        this.context = context;

        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_menu_item, this, true);

        //construct views
        labelView = (TextView) findViewById(R.id.tvMenuItemName);
        labelView.setText("Название");
    }

    public LeftMenuItemModel getModel() {
        return model;
    }

    public void setModel(LeftMenuItemModel model) {
        this.model = model;
        // labelView is used without a null check, so the layout must contain tvMenuItemName, and
        // the model must be non-null.
        labelView.setText(this.model.label);
    }
}
