package com.soltalio.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.BuildingModel;
import com.soltalio.views.BuildingItemView;

import java.util.ArrayList;

/**
 * The build menu of MenuBuildFragment: one BuildingItemView a structure that
 * MapsActivity.createBuilding builds. The labels are the marker titles that
 * MapsActivity.doMarkerAction tells apart.
 */
public class BuildingAdapter extends BaseAdapter {

    Context context;
    MapsActivity mapsActivity;
    private ArrayList<BuildingModel> buildingModelArrayList;

    public BuildingAdapter(Context context, MapsActivity mapsActivity) {
        this.context = context;
        this.mapsActivity = mapsActivity;
        String flagColor = mapsActivity.getMyPlayer().getFlagColor();
        buildingModelArrayList = new ArrayList<>();
        buildingModelArrayList.add(createBuildingModel(1, "Flag", "100 HP", getDrawable("flag_" + flagColor)));
        buildingModelArrayList.add(createBuildingModel(3, "Tower", "500 HP", getDrawable("tower_" + flagColor)));
        buildingModelArrayList.add(createBuildingModel(4, "House", "20 wood. Only one house", ContextCompat.getDrawable(context, R.drawable.cottage_new)));
        buildingModelArrayList.add(createBuildingModel(5, "Royal", "Gong. No cost", ContextCompat.getDrawable(context, R.drawable.gong)));
    }

    private BuildingModel createBuildingModel(int structureType, String label, String description, Drawable image) {
        BuildingModel buildingModel = new BuildingModel();
        buildingModel.setStructureType(structureType);
        buildingModel.setLabel(label);
        buildingModel.setDescription(description);
        buildingModel.setImage(image);
        return buildingModel;
    }

    private Drawable getDrawable(String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }

    @Override
    public int getCount() {
        return buildingModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return buildingModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is built with the MapsActivity, which BuildingItemView needs as its context. A new
        // row each time: setModel only writes the cost fields for flags and towers, so a reused
        // row would keep them.
        BuildingItemView view = new BuildingItemView(mapsActivity);
        view.setModel(buildingModelArrayList.get(position));
        return view;
    }
}
