/*
 * Renders one message row as a single title line, inflated in the constructor and filled by
 * setModel from a MessageModel's title.
 */
package com.soltalio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.MessageModel;

public class MessageItemView extends LinearLayout {
    protected MessageModel model;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected TextView titleView;

    public MessageItemView(Context context) {
        super(context);

        this.context = context;

        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_message_item, this, true);

        //construct views
        titleView = (TextView) findViewById(R.id.tvItemName);
        titleView.setText("Название");
    }

    public MessageModel getModel() {
        return model;
    }

    public void setModel(MessageModel model) {
        this.model = model;
        // This needs a non-null model and a tvItemName view in the layout, since neither is
        // checked before use.
        titleView.setText(this.model.getTitle());
    }
}
