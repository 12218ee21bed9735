/*
 * Inflates the same fragment_leaderboard layout as LeaderboardFragment but wires nothing to it, so
 * its buttons get no click handlers from this class.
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
import com.soltalio.adapters.SkillsAdapter;

public class LeaderbordFragment extends Fragment {
    private SkillsAdapter adapter;
    private ListView listView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the bare inflated view with no lookups or listeners attached.
        final View view = inflater.inflate(R.layout.fragment_leaderboard,container,false);
        return view;
    }

    private ImageButton imgBtnBackMenu;
}
