/*
 * Renders one purchasable portion row as a single text line that combines the count, label and
 * cost of a PortionItemModel.
 */
package com.soltalio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.PortionItemModel;

public class PortionItemView extends LinearLayout {
    protected PortionItemModel model;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected TextView labelView;

    public PortionItemView(Context context) {
        super(context);

        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_portion_item, this, true);

        //construct views
        labelView = (TextView) findViewById(R.id.tvMenuItemName);
        labelView.setText("Название");
    }

    public PortionItemModel getModel() {
        return model;
    }

    public void setModel(PortionItemModel model) {
        this.model = model;
        // The text is the count, the label, then the cost after a dollar sign, separated by
        // spaces. For example, count 3, label "Gold" and cost 10 give "3 Gold $10".
        labelView.setText(this.model.getCount() + " " +
                this.model.getLabel() + " " + "$" + this.model.getCost());
    }
}
