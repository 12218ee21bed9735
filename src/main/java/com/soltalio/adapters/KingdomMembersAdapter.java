/*
 * Serves a list of Player objects to a ListView, one KingdomMemberItemView per row. Recycled views
 * are reused only when they are already KingdomMemberItemView instances, and each one is rebound
 * to the player at its position. getCount returns the list size, so while the list is empty the
 * ListView requests no rows.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.models.Player;
import com.soltalio.views.KingdomMemberItemView;

import java.util.ArrayList;

/**
 * Members of a kingdom for KingdomProfileFragment, one KingdomMemberItemView a row. No kingdom data
 * exists, so the list starts empty.
 */
public class KingdomMembersAdapter extends BaseAdapter {

    Context context;
    private ArrayList<Player> playerArrayList = new ArrayList<>();

    public KingdomMembersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return playerArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return playerArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KingdomMemberItemView view;
        if (convertView instanceof KingdomMemberItemView) {
            view = (KingdomMemberItemView) convertView;
        } else {
            view = new KingdomMemberItemView(context);
        }
        view.setModel(playerArrayList.get(position));
        return view;
    }
}
