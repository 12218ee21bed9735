package com.soltalio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.models.ChatsItemModel;
import com.soltalio.views.ChatsItemView;

import java.util.ArrayList;

/**
 * Message rooms of MessagesRoomsFragment. The row order is the order its click mapping expects:
 * 0 private messages, 1 notifications and friend requests.
 */
public class MessagesRoomsAdapter extends BaseAdapter {

    Context context;
    private ArrayList<ChatsItemModel> chatsItemModelArrayList;

    public MessagesRoomsAdapter(Context context) {
        this.context = context;
        chatsItemModelArrayList = new ArrayList<>();
        chatsItemModelArrayList.add(new ChatsItemModel(ChatsItemModel.PRIVATE, "Messages", null));
        chatsItemModelArrayList.add(new ChatsItemModel(ChatsItemModel.UPDATES, "Notifications", null));
    }

    @Override
    public int getCount() {
        return chatsItemModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatsItemModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatsItemView view;
        if (convertView instanceof ChatsItemView) {
            view = (ChatsItemView) convertView;
        } else {
            view = new ChatsItemView(context);
            view.hideCheckbox();
        }
        view.setModel(chatsItemModelArrayList.get(position));
        return view;
    }
}
