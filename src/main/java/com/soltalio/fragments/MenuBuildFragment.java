/*
 * Lists building items in a ListView filled by a BuildingAdapter, which also receives the hosting
 * MapsActivity. A tapped row's BuildingModel is passed to whatever OnChooseBuildItem listener was
 * registered through setOnChooseBuildItem. The listener is read only at tap time, so it can be set
 * before or after the view exists.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.BuildingAdapter;
import com.soltalio.models.BuildingModel;
import com.soltalio.views.BuildingItemView;

public class MenuBuildFragment extends Fragment {
    private BuildingAdapter adapter;
    private ListView listview;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_build,container,false);
        adapter = new BuildingAdapter(view.getContext(), (MapsActivity) getActivity());
        listview = (ListView)view.findViewById(R.id.listview_build);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is cast to BuildingItemView, so every row the adapter returns must be
                // that type. The model is read straight from the row rather than looked up by
                // position.
                Log.wtf(Constant.MAIN_LOG_TAG, "Building click " + ((BuildingItemView) view).getModel().getLabel());

                // With no listener registered, a tap only logs.
                if (chooseListener != null) {
                    chooseListener.OnChoose(((BuildingItemView) view).getModel());
                }
            }
        });
        return view;
    }

    /**
     * Null until setOnChooseBuildItem is called. Replacing it redirects every later tap.
     */
    protected OnChooseBuildItem chooseListener;

    public void setOnChooseBuildItem(OnChooseBuildItem listener) {
        this.chooseListener = listener;
    }
    /**
     * Callback contract through which the chosen building model is delivered.
     */
    public interface OnChooseBuildItem {
        void OnChoose(BuildingModel item);
    }
}
