/*
 * Shows the friend requests stored for the local player under FriendRequestRef. A child listener,
 * ordered by priority, appends each request to the adapter's list. checkRequests does a one-time
 * read to dismiss the progress dialog and to show the empty text when no requests remain. When a
 * request is removed, the check runs again after 1700 ms. The child listener is kept in fields so
 * onDestroyView can detach it.
 */
package com.soltalio.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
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
import com.soltalio.adapters.FriendRequestAdapter;
import com.soltalio.models.FriendRequestModel;

import java.util.ArrayList;

public class FriendRequestFragment extends Fragment {

    RecyclerView requestRecycler;
    TextView noRequestsText;
    ArrayList<FriendRequestModel> requests;
    FriendRequestAdapter requestAdapter;
    MapsActivity mapsActivity;
    Query requestsQuery;
    ChildEventListener requestsListener;

    /**
     * A single read of the same ordered node: when it has no children, the "no requests" text is
     * shown, otherwise it is hidden. The recycler's visibility is never changed here. If the read
     * is cancelled, nothing happens, and the dialog stays until the user cancels it.
     */
    public void checkRequests(MapsActivity mapsActivity, final ProgressDialog progress) {
        Constant.FriendRequestRef.child(mapsActivity.getMyPlayer().getUid()).orderByPriority().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progress.dismiss();
                if (!dataSnapshot.hasChildren()) {
                    noRequestsText.setVisibility(View.VISIBLE);
                } else {
                    noRequestsText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend_request, container, false);

        // This dialog is cancelable, unlike the ones in the enemies and friends screens, so the
        // user can close it while the read is still running.
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "Please Wait", null, true, true);

        requestRecycler = (RecyclerView) rootView.findViewById(R.id.requestRecycler);
        noRequestsText = (TextView) rootView.findViewById(R.id.No_friendRequests);
        requests = new ArrayList<>();
        requestAdapter = new FriendRequestAdapter(requests, getActivity());
        requestRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        requestRecycler.setAdapter(requestAdapter);
        mapsActivity = (MapsActivity) getActivity();

        requestsQuery = Constant.FriendRequestRef.child(mapsActivity.getMyPlayer().getUid()).orderByPriority();
        // onChildAdded runs once for each existing child when the listener is attached, then once
        // for each new one. Because the query orders by priority, the first batch arrives in
        // priority order, and each request is appended at the end.
        requestsListener = requestsQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                FriendRequestModel model = dataSnapshot.getValue(FriendRequestModel.class);
                requests.add(model);
                requestAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // After 1700 ms the dialog is dismissed and checkRequests runs again, which only
                // refreshes the empty-text visibility. For example, removing the last request
                // shows "no requests" about 1.7 seconds later.
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        progress.dismiss();
                       checkRequests(mapsActivity,progress);
                    }
                }, 1700);

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The first check and the child listener share the same dialog, and the first check to
        // return dismisses it.
        checkRequests(mapsActivity, progress);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The query object and listener saved at attach time are needed to detach it here.
        requestsQuery.removeEventListener(requestsListener);
    }
}
