/*
 * Lists the current player's notifications, using a uid read from the hosting MapsActivity. A
 * child listener on that player's node, ordered by priority, appends each notification as it
 * arrives and refreshes the adapter. A separate one-shot read of the same query decides whether
 * the empty text shows and closes the dialog. onDestroyView removes only the child listener.
 */
package com.soltalio.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.NotificationsAdapter;
import com.soltalio.models.NotificationModel;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {
    RecyclerView notificationsRecycler;
    ArrayList<NotificationModel> notificationList;
    NotificationsAdapter notificationsAdapter;
    TextView emptyText;
    MapsActivity mapsActivity;
    Query notificationsQuery;
    ChildEventListener notificationsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Unlike the leaderboard screens, the user can cancel this dialog (last argument true);
        // otherwise only the one-shot read dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Please Wait", null, true, true);

        notificationsRecycler = (RecyclerView) view.findViewById(R.id.notificationRecycler);
        emptyText = (TextView) view.findViewById(R.id.No_notifications);

        notificationList = new ArrayList<>();
        notificationsAdapter = new NotificationsAdapter(notificationList, getContext());

        notificationsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        notificationsRecycler.setAdapter(notificationsAdapter);

        // getMyPlayer() is called right away, so the activity must already have its player when
        // this view is created.
        mapsActivity = (MapsActivity)getActivity();

        notificationsQuery = Constant.NotificationReference.child(mapsActivity.getMyPlayer().getUid()).orderByPriority();
        // Children arrive one at a time in priority order and are appended; changed, removed or
        // moved children do not alter rows already in the list.
        notificationsListener = notificationsQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                NotificationModel notificationModel = dataSnapshot.getValue(NotificationModel.class);
                notificationList.add(notificationModel);
                // Redraws the whole list for each added child, so an initial load of n
                // notifications triggers n refreshes.
                notificationsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // This read fires once, so the empty text reflects only the state at load time;
        // notifications added later through the child listener do not hide it.
        Constant.NotificationReference.child(mapsActivity.getMyPlayer().getUid()).orderByPriority().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                // hasChildren is false for both a missing node and an empty one, so either case
                // shows the empty text.
                if(!dataSnapshot.hasChildren()) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                else {
                    emptyText.setVisibility(View.GONE);
                }
            }

            // If this read fails the dialog stays open until the user cancels it.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the child listener needs removing; the single-value listener is dropped after its
        // one event.
        notificationsQuery.removeEventListener(notificationsListener);
    }
}
