/*
 * Serves MessageModel entries to a ListView as MessageItemView rows. A recycled view is reused
 * only when it is already a MessageItemView, and it is rebound to the model at its position.
 * getCount returns the list size, so while the list is empty the ListView requests no rows.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.models.MessageModel;
import com.soltalio.views.MessageItemView;

import java.util.ArrayList;

/**
 * Message titles for MessageFragment, one MessageItemView a row. Nothing stores MessageModels, so
 * the list starts empty.
 */
public class MessageAdapter extends BaseAdapter {

    Context context;
    private ArrayList<MessageModel> messageModelArrayList = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return messageModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItemView view;
        if (convertView instanceof MessageItemView) {
            view = (MessageItemView) convertView;
        } else {
            view = new MessageItemView(context);
        }
        view.setModel(messageModelArrayList.get(position));
        return view;
    }
}
