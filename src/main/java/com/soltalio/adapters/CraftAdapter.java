/*
 * Builds a fixed list of sixteen WeaponModel entries once, in the constructor, and serves them to
 * a list view through the BaseAdapter contract. The list view asks getCount for the size, then
 * calls getView for each visible position; getView reuses a recycled WeaponItemView when one is
 * offered and hands it the model at that position. Nothing changes the list after construction, so
 * positions and ids stay the same for the adapter's whole life.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.R;
import com.soltalio.models.WeaponModel;
import com.soltalio.views.WeaponItemView;

import java.util.ArrayList;

/**
 * The 16 weapon types, in type order, as WeaponItemView rows for CraftFragment.
 */
public class CraftAdapter extends BaseAdapter {

    /**
     * Kept for creating new WeaponItemView rows in getView; the constructor also uses it to load
     * every icon.
     */
    Context context;
    private ArrayList<WeaponModel> weaponModelArrayList;

    public CraftAdapter(Context context) {
        this.context = context;
        weaponModelArrayList = new ArrayList<>();
        // All sixteen drawables are loaded here, up front, not when a row is shown. The later
        // variants reuse an earlier icon: Sword 2 uses the sword, Axe 2 the axe, and Dagger 2 and
        // Dagger 3 the dagger. Every entry passes an empty string as its third argument.
        weaponModelArrayList.add(new WeaponModel(WeaponModel.SWORD, "Sword", "", ContextCompat.getDrawable(context, R.drawable.sword)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.SPEAR, "Spear", "", ContextCompat.getDrawable(context, R.drawable.icon_spear)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.SHIELD, "Shield", "", ContextCompat.getDrawable(context, R.drawable.shield)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.DAGGER, "Dagger", "", ContextCompat.getDrawable(context, R.drawable.dagger)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.AXE, "Axe", "", ContextCompat.getDrawable(context, R.drawable.axe)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.TUNIC, "Tunic", "", ContextCompat.getDrawable(context, R.drawable.tunic)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.BOW, "Bow", "", ContextCompat.getDrawable(context, R.drawable.icon_bow)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.HELMET, "Helmet", "", ContextCompat.getDrawable(context, R.drawable.helmet)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.SHURIKEN, "Shuriken", "", ContextCompat.getDrawable(context, R.drawable.icon_shuriken)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.WIZZ_STAFF, "Wizz Staff", "", ContextCompat.getDrawable(context, R.drawable.staff_wizard)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.CHEST, "Chest", "", ContextCompat.getDrawable(context, R.drawable.chest)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.STAFF, "Staff", "", ContextCompat.getDrawable(context, R.drawable.staff)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.SWORD2, "Sword 2", "", ContextCompat.getDrawable(context, R.drawable.sword)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.AXE2, "Axe 2", "", ContextCompat.getDrawable(context, R.drawable.axe)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.DAGGER2, "Dagger 2", "", ContextCompat.getDrawable(context, R.drawable.dagger)));
        weaponModelArrayList.add(new WeaponModel(WeaponModel.DAGGER3, "Dagger 3", "", ContextCompat.getDrawable(context, R.drawable.dagger)));
    }

    @Override
    public int getCount() {
        return weaponModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return weaponModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which holds because the list never changes order or
        // size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeaponItemView view;
        // instanceof is false for null, so the first call for a slot creates a view and later
        // calls rebind the recycled one; a view of any other type is not reused.
        if (convertView instanceof WeaponItemView) {
            view = (WeaponItemView) convertView;
        } else {
            view = new WeaponItemView(context);
        }
        // The view is rebound on every call because a recycled view still shows the model of the
        // position it had before.
        view.setModel(weaponModelArrayList.get(position));
        return view;
    }
}
