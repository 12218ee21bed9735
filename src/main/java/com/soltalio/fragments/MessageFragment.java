/*
 * Shows a ListView backed by a MessageAdapter built from the view's context, plus a back button
 * that calls setReplace(1) on the hosting MapsActivity. Nothing else is wired, so the list shows
 * whatever the adapter supplies.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.MessageAdapter;

public class MessageFragment extends Fragment {
    private MessageAdapter adapter;
    private ListView listview;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message,container,false);
        adapter = new MessageAdapter(view.getContext());
        // A new adapter is created and attached each time the view is inflated, replacing the
        // previous one.
        listview = (ListView)view.findViewById(R.id.listview_chat);
        listview.setAdapter(adapter);
        imgBtnBackMenu = (ImageButton)view.findViewById(R.id.imgBtnBackMenu);
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });
        return view;
    }
    private ImageButton imgBtnBackMenu;
}
