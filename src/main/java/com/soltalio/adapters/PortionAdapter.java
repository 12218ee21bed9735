/*
 * Serves a fixed list of five potion models to an adapter view, reusing PortionItemView rows where
 * it can and binding each row to the model at its position.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.models.PortionItemModel;
import com.soltalio.views.PortionItemView;

import java.util.ArrayList;

/**
 * The mana packs of PortionFragment, in the order of the amounts its click adds:
 * 80, 500, 1000, 2500 and 7500.
 */
public class PortionAdapter extends BaseAdapter {

    Context context;
    private ArrayList<PortionItemModel> portionItemModelArrayList;

    public PortionAdapter(Context context) {
        this.context = context;
        portionItemModelArrayList = new ArrayList<>();
        // Arguments are count, label and cost. From the second row on, cost is count divided by
        // 100 (500 gives 5, 7500 gives 75), while the first row sells 80 for 1.
        portionItemModelArrayList.add(new PortionItemModel(80, "Mana", 1));
        portionItemModelArrayList.add(new PortionItemModel(500, "Mana", 5));
        portionItemModelArrayList.add(new PortionItemModel(1000, "Mana", 10));
        portionItemModelArrayList.add(new PortionItemModel(2500, "Mana", 25));
        portionItemModelArrayList.add(new PortionItemModel(7500, "Mana", 75));
    }

    @Override
    public int getCount() {
        return portionItemModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return portionItemModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because the list is filled once in the constructor and
        // never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PortionItemView view;
        // A null convertView, or one of another view type, fails instanceof and gets a new
        // PortionItemView instead of a failed cast.
        if (convertView instanceof PortionItemView) {
            view = (PortionItemView) convertView;
        } else {
            view = new PortionItemView(context);
        }
        view.setModel(portionItemModelArrayList.get(position));
        return view;
    }
}
