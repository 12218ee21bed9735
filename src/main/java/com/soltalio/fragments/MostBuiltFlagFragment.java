/*
 * Shows a most-built-flags leaderboard with weekly, monthly and yearly tabs, each backed by a live
 * database query on its own period node, ordered by that period's count. Listeners registered in
 * onCreateView fill the three lists, and a map keeps them so onDestroyView can detach every one.
 * Which tab is selected is held only in the visibility of the three underline views. The weekly
 * listener reads that visibility to decide whether to redraw, while the yearly and monthly lists
 * appear only when their button is pressed. Weekly is the tab selected on open.
 */
package com.soltalio.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.MostBuiltFlagsAdapter;
import com.soltalio.models.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MostBuiltFlagFragment extends Fragment {
    private static final String TAG = MostBuiltFlagFragment.class.getSimpleName();
    /**
     * One list per tab; each is filled by its query's listener and read by the matching button
     * handler.
     */
    private ArrayList<Leaderboard> arrayListMostBuiltFlagsYearly, arrayListMostBuiltFlagsMonthly, arrayListMostBuiltFlagsWeekly;
    /**
     * Replaced with a new adapter each time a tab's list is shown.
     */
    private MostBuiltFlagsAdapter mostMostBuiltFlagsAdapter;
    private RecyclerView recyclerMostBuiltFlags;
    private ImageButton imgBtnBackMenu;
    private TextView tvMenuTitle, txt_flagsNotFound;
    private Button btn_yearly, btn_monthly, btn_weekly;
    /**
     * Underlines of the three tabs; exactly one is VISIBLE at a time, and that one marks the
     * selected tab.
     */
    private View view_yearly, view_monthly, view_weekly;
    // The listeners this view added, by the query each was added to; removed with the view.
    private final Map<Query, ValueEventListener> listeners = new HashMap<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostbuilt_flags, container, false);
        // Indeterminate and not cancelable, so it stays up until the weekly listener dismisses it
        // on data or on failure; the yearly and monthly loads never touch it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.loadingMessage1), null, true, false);
        recyclerMostBuiltFlags = (RecyclerView) view.findViewById(R.id.mostbuilt_recy_builtFlags);
        tvMenuTitle = (TextView) view.findViewById(R.id.tvMenuTitle);
        imgBtnBackMenu = (ImageButton) view.findViewById(R.id.imgBtnBackMenu);
        txt_flagsNotFound = (TextView) view.findViewById(R.id.mostbuilt_txt_flagsNotFound);
        btn_yearly = (Button) view.findViewById(R.id.mostbuilt_btn_yearly);
        btn_monthly = (Button) view.findViewById(R.id.mostbuilt_btn_monthly);
        btn_weekly = (Button) view.findViewById(R.id.mostbuilt_btn_weekly);
        view_yearly = view.findViewById(R.id.mostbuilt_line_yearly);
        view_monthly = view.findViewById(R.id.mostbuilt_line_monthly);
        view_weekly = view.findViewById(R.id.mostbuilt_line_weekly);
        // Weekly starts selected; this is set before any listener is added, because the weekly
        // callback checks view_weekly.
        view_yearly.setVisibility(View.INVISIBLE);
        view_monthly.setVisibility(View.INVISIBLE);
        view_weekly.setVisibility(View.VISIBLE);
        // The lists must exist before loadPeriod and the weekly listener capture them.
        arrayListMostBuiltFlagsYearly = new ArrayList<>();
        arrayListMostBuiltFlagsMonthly = new ArrayList<>();
        arrayListMostBuiltFlagsWeekly = new ArrayList<>();
        loadPeriod("MostInYear", "builtFlagsYearly", arrayListMostBuiltFlagsYearly);
        loadPeriod("MostInMonth", "builtFlagsMonthly", arrayListMostBuiltFlagsMonthly);
        tvMenuTitle.setText(getResources().getString(R.string.leader_btn2_title));
        Query weekly = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInWeek").orderByChild("builtFlagsWeekly");
        // The listener returned by addValueEventListener is stored under its query so
        // onDestroyView can remove it; it fires once with the current data and again on every
        // change.
        listeners.put(weekly, weekly.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Called on every callback; dismissing a dialog that is no longer showing has
                    // no effect.
                    progressDialog.dismiss();
                    // Cleared in place rather than replaced, so the list the weekly button reads
                    // stays the same object.
                    arrayListMostBuiltFlagsWeekly.clear();
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String key = data.getKey();
                        Leaderboard model = data.getValue(Leaderboard.class);
                        model.setId(key);
                        arrayListMostBuiltFlagsWeekly.add(model);
                    }
                    // Query results come in ascending order; show the highest first
                    Collections.reverse(arrayListMostBuiltFlagsWeekly);
                    if (view_weekly.getVisibility() != View.VISIBLE) {
                        // Another tab is shown; the weekly tab's button shows this list.
                        return;
                    }
                    if (arrayListMostBuiltFlagsWeekly.size() > 0) {
                        txt_flagsNotFound.setVisibility(View.GONE);
                        recyclerMostBuiltFlags.setVisibility(View.VISIBLE);
                        // A fresh adapter and layout manager are bound on each change; the third
                        // argument is the period node the rows came from.
                        mostMostBuiltFlagsAdapter = new MostBuiltFlagsAdapter(arrayListMostBuiltFlagsWeekly, getContext(), "MostInWeek");
                        recyclerMostBuiltFlags.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerMostBuiltFlags.setAdapter(mostMostBuiltFlagsAdapter);
                    } else {
                        // No rows: hide the list and show the not-found text instead.
                        txt_flagsNotFound.setVisibility(View.VISIBLE);
                        recyclerMostBuiltFlags.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception in the update, such as a child that will not convert to
                    // Leaderboard, is only logged; rows read before it stay in the list
                    // unreversed, and the display is left as it was.
                    Log.w(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure only the dialog is closed; the weekly list keeps what it held.
                progressDialog.dismiss();
            }
        }));
        // Hands 1 to the host's setReplace; the cast throws ClassCastException if the host is not
        // a MapsActivity.
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });
        // Each tab button makes its underline the only visible one and shows that tab's list as it
        // stands now, or the not-found text if it is empty; a list still waiting for its first
        // callback shows as empty.
        btn_yearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_yearly.setVisibility(View.VISIBLE);
                view_monthly.setVisibility(View.INVISIBLE);
                view_weekly.setVisibility(View.INVISIBLE);
                if (arrayListMostBuiltFlagsYearly.size() > 0) {
                    txt_flagsNotFound.setVisibility(View.GONE);
                    recyclerMostBuiltFlags.setVisibility(View.VISIBLE);
                    mostMostBuiltFlagsAdapter = new MostBuiltFlagsAdapter(arrayListMostBuiltFlagsYearly, getContext(), "MostInYear");
                    recyclerMostBuiltFlags.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerMostBuiltFlags.setAdapter(mostMostBuiltFlagsAdapter);
                } else {
                    txt_flagsNotFound.setVisibility(View.VISIBLE);
                    recyclerMostBuiltFlags.setVisibility(View.GONE);
                }
            }
        });
        btn_monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_yearly.setVisibility(View.INVISIBLE);
                view_monthly.setVisibility(View.VISIBLE);
                view_weekly.setVisibility(View.INVISIBLE);
                if (arrayListMostBuiltFlagsMonthly.size() > 0) {
                    txt_flagsNotFound.setVisibility(View.GONE);
                    recyclerMostBuiltFlags.setVisibility(View.VISIBLE);
                    mostMostBuiltFlagsAdapter = new MostBuiltFlagsAdapter(arrayListMostBuiltFlagsMonthly, getContext(), "MostInMonth");
                    recyclerMostBuiltFlags.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerMostBuiltFlags.setAdapter(mostMostBuiltFlagsAdapter);
                } else {
                    txt_flagsNotFound.setVisibility(View.VISIBLE);
                    recyclerMostBuiltFlags.setVisibility(View.GONE);
                }
            }
        });
        btn_weekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_yearly.setVisibility(View.INVISIBLE);
                view_monthly.setVisibility(View.INVISIBLE);
                view_weekly.setVisibility(View.VISIBLE);
                if (arrayListMostBuiltFlagsWeekly.size() > 0) {
                    txt_flagsNotFound.setVisibility(View.GONE);
                    recyclerMostBuiltFlags.setVisibility(View.VISIBLE);
                    mostMostBuiltFlagsAdapter = new MostBuiltFlagsAdapter(arrayListMostBuiltFlagsWeekly, getContext(), "MostInWeek");
                    recyclerMostBuiltFlags.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerMostBuiltFlags.setAdapter(mostMostBuiltFlagsAdapter);
                } else {
                    txt_flagsNotFound.setVisibility(View.VISIBLE);
                    recyclerMostBuiltFlags.setVisibility(View.GONE);
                }
            }
        });
        return view;
    }

    /**
     * Keeps the list of the yearly or monthly tab in step with its table, highest first. The
     * tab's button shows it.
     */
    private void loadPeriod(String period, String countKey, final ArrayList<Leaderboard> list) {
        // Children of MostBuiltFlags/period come in ascending order of countKey; children lacking
        // that key sort first, so after the reverse they end up last.
        Query query = Constant.leaderBoardReference.child("MostBuiltFlags").child(period).orderByChild(countKey);
        listeners.put(query, query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Refilled in place, so the caller's list object stays the one the tab button
                // reads; nothing is redrawn here, even when this tab is selected.
                list.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    Leaderboard model = data.getValue(Leaderboard.class);
                    model.setId(data.getKey());
                    list.add(model);
                }
                // Example: counts 2, 5, 9 arrive in that order and are stored as 9, 5, 2.
                Collections.reverse(list);
            }

            // A failed query leaves the list as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches every listener added for this view, so no callback updates views that are gone.
        for (Map.Entry<Query, ValueEventListener> entry : listeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        // Emptied so the next onCreateView starts with only its own listeners.
        listeners.clear();
    }
}
