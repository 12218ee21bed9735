/*
 * Shows a ListView filled by a MessagesRoomsAdapter and maps row taps to screens in the hosting
 * MapsActivity. Position 0 requests code 6 and position 1 requests code 27; any other position is
 * ignored. A back button requests code 1.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.MessagesRoomsAdapter;

public class MessagesRoomsFragment extends Fragment
{
    private MessagesRoomsAdapter adapter;
    private ListView listview;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_messages_rooms,container,false);
        adapter = new MessagesRoomsAdapter(view.getContext());
        listview = (ListView)view.findViewById(R.id.listview_chats);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Routing depends only on the row's position, not on the adapter's data, so
                // reordering the adapter's rows changes which screen each one opens.
                if (i == 0) {
                    ((MapsActivity) getActivity()).setReplace(6);
                }
                else if (i == 1) {
                    ((MapsActivity) getActivity()).setReplace(27);
                }
            }
        });
        // Like the row handler, the back button's cast requires the host to be MapsActivity.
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
