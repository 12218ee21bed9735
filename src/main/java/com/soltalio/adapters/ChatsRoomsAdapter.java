/*
 * Serves four fixed chat rooms as ChatsItemView rows with their checkboxes hidden, reusing
 * recycled rows where it can.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.models.ChatsItemModel;
import com.soltalio.views.ChatsItemView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chat rooms of ChatsRoomsFragment. The row order is the order its click mapping expects:
 * 0 global, 1 help, 2 trading, 3 hunting.
 */
public class ChatsRoomsAdapter extends BaseAdapter {

    Context context;
    private ArrayList<ChatsItemModel> chatsItemModelArrayList;

    public ChatsRoomsAdapter(Context context) {
        this(context, new ChatsItemModel(ChatsItemModel.GLOBAL_MAP, "Global Chat", null),
                new ChatsItemModel(ChatsItemModel.HELP_CHAT, "Help Chat", null),
                new ChatsItemModel(ChatsItemModel.TRADING_CHAT, "Trading Chat", null),
                new ChatsItemModel(ChatsItemModel.HUNTING_CHAT, "Hunting Chat", null));
    }

    /**
     * The rooms are copied into the adapter's own list, in the order given, which sets the row
     * positions.
     */
    ChatsRoomsAdapter(Context context, ChatsItemModel... rooms) {
        this.context = context;
        chatsItemModelArrayList = new ArrayList<>(Arrays.asList(rooms));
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
        // Only a ChatsItemView is reused; its checkbox was already hidden when it was created, so
        // hideCheckbox runs only for new rows.
        if (convertView instanceof ChatsItemView) {
            view = (ChatsItemView) convertView;
        } else {
            view = new ChatsItemView(context);
            view.hideCheckbox();
        }
        // The model is set on every call, so a recycled row shows this position's room rather than
        // its previous one.
        view.setModel(chatsItemModelArrayList.get(position));
        return view;
    }
}
