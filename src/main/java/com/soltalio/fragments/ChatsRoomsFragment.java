/*
 * Lists chat rooms through ChatsRoomsAdapter. A tap on one of the first four rows becomes a
 * MapUtils.checkBanList call with the hosting MapsActivity and a room-specific code, and the back
 * button passes code 1 to the activity's setReplace.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.ChatsRoomsAdapter;
import com.soltalio.utils.MapUtils;

public class ChatsRoomsFragment extends Fragment {
    private ListView listview;
    private ChatsRoomsAdapter adapter;
    private ImageButton imgBtnBackMenu;
    MapsActivity mapsActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats_rooms, container, false);
        // Cached here for the item listener, so the host must be a MapsActivity; the back button
        // instead casts getActivity() at tap time.
        mapsActivity = (MapsActivity)getActivity();

        //adapter for custom list view for chat rooms in chats rooms window
        adapter = new ChatsRoomsAdapter(view.getContext());
        listview = (ListView) view.findViewById(R.id.listview_chats);
        listview.setAdapter(adapter);
        //listview_chats onclick listener for the chat rooms in chat rooms window
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View componentView, int position, long arg) {
                // Position 0 sends 12, 1 sends 22, 2 sends 23 and 3 sends 24, so a tap on the
                // third row passes 23. Any row past the fourth does nothing.
                switch(position) {
                    case 0:
                        MapUtils.checkBanList(mapsActivity, 12);
                        break;
                    case 1:
                        MapUtils.checkBanList(mapsActivity, 22);
                        break;
                    case 2:
                        MapUtils.checkBanList(mapsActivity, 23);
                        break;
                    case 3:
                        MapUtils.checkBanList(mapsActivity, 24);
                        break;
                    default:
                        break;
                }
            }
        });

        //back menu button of the chats rooms window
        imgBtnBackMenu = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity)getActivity()).setReplace(1);
            }
        });

        return view;
    }
}
