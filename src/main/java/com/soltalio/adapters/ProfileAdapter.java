/*
 * Serves four fixed menu rows to an adapter view, reusing ProfileItemView rows and binding each
 * row to the model at its position.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.models.ProfileItemModel;
import com.soltalio.views.ProfileItemView;

import java.util.ArrayList;

/**
 * The profile menu of ProfileFragment. The row order is the order its click mapping expects:
 * 0 friends, 1 enemies, 2 own profile, 3 blocked players.
 */
public class ProfileAdapter extends BaseAdapter {

    Context context;
    private ArrayList<ProfileItemModel> profileItemModelArrayList;

    public ProfileAdapter(Context context) {
        this.context = context;
        profileItemModelArrayList = new ArrayList<>();
        profileItemModelArrayList.add(new ProfileItemModel("Friends"));
        profileItemModelArrayList.add(new ProfileItemModel("Enemies"));
        profileItemModelArrayList.add(new ProfileItemModel("My Profile"));
        // Adding, removing or reordering rows here shifts the positions the click handling maps
        // to, so both must change together.
        profileItemModelArrayList.add(new ProfileItemModel("Blocked Players"));
    }

    @Override
    public int getCount() {
        return profileItemModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return profileItemModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position because the list is fixed after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileItemView view;
        // A null or foreign convertView fails instanceof and is replaced by a new ProfileItemView
        // rather than cast.
        if (convertView instanceof ProfileItemView) {
            view = (ProfileItemView) convertView;
        } else {
            view = new ProfileItemView(context);
        }
        view.setModel(profileItemModelArrayList.get(position));
        return view;
    }
}
