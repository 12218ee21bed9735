/*
 * Renders one chat row with a name, an icon and a selection checkbox, filled by setModel from a
 * ChatsItemModel. The checkbox can be shown or hidden on its own, so a list can switch into or out
 * of a selection mode without rebinding its rows.
 */
package com.soltalio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.ChatsItemModel;

public class ChatsItemView extends LinearLayout {
    protected ChatsItemModel model;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected TextView labelView;
    protected CheckBox checkBox;
    protected ImageView iconView;

    public ChatsItemView(Context context) {
        super(context);

        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_chats_item, this, true);

        //construct views
        labelView = (TextView) findViewById(R.id.tvMenuItemName);
        labelView.setText("Name");

        checkBox = (CheckBox) findViewById(R.id.cbSelected);
        iconView = (ImageView) findViewById(R.id.ivIcon);

        if (model != null) {
            setModel(model);
        }
    }

    public ChatsItemModel getModel() {
        return model;
    }

    /**
     * The model must be non-null. The checked state is read from the model on every call, so a
     * reused row does not keep the previous chat's selection.
     */
    public void setModel(ChatsItemModel model) {
        this.model = model;
        if (labelView != null) {
            labelView.setText(this.model.getLabel());
        }
        if (iconView != null) {
            iconView.setImageDrawable(this.model.getIcon());
        }
        if (checkBox != null) {
            checkBox.setChecked(this.model.getSelected());
        }
    }

    public void showCheckbox() {
        if (checkBox != null) {
            checkBox.setVisibility(VISIBLE);
        }
    }

    public void hideCheckbox() {
        if (checkBox != null) {
            // GONE also removes the checkbox's space from the row, which INVISIBLE would keep.
            checkBox.setVisibility(GONE);
        }
    }
}
