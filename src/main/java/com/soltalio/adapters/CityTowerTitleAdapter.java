package com.soltalio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.soltalio.activities.MapsActivity;
import com.soltalio.models.TravelItem;
import com.soltalio.views.TravelItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Travel destinations of TravelFragment: the cities and towers in the static
 * MapsActivity.travelItemArrayList_Travel, as TravelItemView rows. The filter keeps the entries
 * whose shown name contains the typed text (ignoring case); empty text shows the whole list.
 * getItem returns the entry at a position of the list as shown, filtered or not.
 */
public class CityTowerTitleAdapter extends BaseAdapter implements Filterable {

    Context context;
    private List<TravelItem> travelItemList = MapsActivity.travelItemArrayList_Travel;
    private Filter filter;

    /**
     * The MapsActivity is not used.
     */
    public CityTowerTitleAdapter(Context context, MapsActivity mapsActivity) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return travelItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return travelItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row each time: TravelItemView.setModel leaves the relocate button as it was for
        // towers, so a reused city row would keep it.
        TravelItemView view = new TravelItemView(context);
        view.setModel(travelItemList.get(position));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<TravelItem> items = MapsActivity.travelItemArrayList_Travel;
                    if (constraint != null && constraint.length() > 0) {
                        String text = constraint.toString().toLowerCase();
                        ArrayList<TravelItem> matches = new ArrayList<>();
                        for (TravelItem item : items) {
                            // The name a row shows: the city name, or the travel name of a tower.
                            String name = item.getCityName().equalsIgnoreCase("") ? item.getTravelName() : item.getCityName();
                            if (name != null && name.toLowerCase().contains(text)) {
                                matches.add(item);
                            }
                        }
                        items = matches;
                    }
                    results.values = items;
                    results.count = items.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    travelItemList = (List<TravelItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
