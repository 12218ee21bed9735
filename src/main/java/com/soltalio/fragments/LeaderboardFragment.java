/*
 * Leaderboard menu with eight category buttons, where each press sends the hosting MapsActivity
 * its own screen code through setReplace. onCreateView inflates the layout, then
 * findViewFromLeaderBordFragment caches the buttons in fields and initLeaderBoard registers the
 * fragment itself as their one shared click listener. Because there is only one listener, onClick
 * must tell the buttons apart by reference. The lookup has to run before registration, since the
 * fields stay null until then.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;

public class LeaderboardFragment extends Fragment implements Button.OnClickListener{

    /**
     * Cached button references. onClick compares the clicked view against these by identity, so
     * they must point at views in the current layout.
     */
    Button mostFlagBuilt;
    Button mostAttackedFlag;
    Button towersAttacked;
    Button mostGoldSpent;
    Button mostDestroyedFlags;
    Button mostDestroyedTowers;
    Button mostExpPlayers;
    Button mostGainExp;


    /**
     * Looks up each button by id in the freshly inflated view. An id missing from the layout would
     * leave its field null, and initLeaderBoard would then throw.
     */
    private void findViewFromLeaderBordFragment(View view){
        mostFlagBuilt=(Button)view.findViewById(R.id.leaderboard_btn_mostFlagbuilt);
        mostAttackedFlag=(Button)view.findViewById(R.id.leaderboard_btn_mostAttackedFlag);
        towersAttacked=(Button)view.findViewById(R.id.leaderboard_btn_towersattcked);
        mostGoldSpent=(Button)view.findViewById(R.id.leaderboard_btn_mostGoldSpent);
        mostDestroyedFlags=(Button)view.findViewById(R.id.leaderboard_btn_mostDestroyed_flags);
        mostDestroyedTowers=(Button)view.findViewById(R.id.leaderboard_btn_mostDestroyed_towers);
        mostExpPlayers=(Button)view.findViewById(R.id.leaderboard_btn_mostexp_players);
        mostGainExp=(Button)view.findViewById(R.id.leaderboard_btn_mostgainexp);

    }

    /**
     * Routes all eight buttons to this fragment's onClick instead of to separate listeners.
     */
    private void initLeaderBoard(){
        mostFlagBuilt.setOnClickListener(this);
        mostAttackedFlag.setOnClickListener(this);
        towersAttacked.setOnClickListener(this);
        mostGoldSpent.setOnClickListener(this);
        mostDestroyedFlags.setOnClickListener(this);
        mostDestroyedTowers.setOnClickListener(this);
        mostExpPlayers.setOnClickListener(this);
        mostGainExp.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // The first identity match picks the branch. For example, a press on mostGoldSpent matches
        // the fourth test and requests code 36. Codes 34 to 41 are each sent once, though not in
        // button order, and a view that matches none does nothing.
        if(view == mostFlagBuilt)
        {
            ((MapsActivity) getActivity()).setReplace(37);
        }else if(view == mostAttackedFlag)
        {
            ((MapsActivity) getActivity()).setReplace(34);
        }else if(view == towersAttacked)
        {
            ((MapsActivity) getActivity()).setReplace(35);
        }else if(view == mostGoldSpent){
            ((MapsActivity) getActivity()).setReplace(36);
        }else if(view == mostDestroyedFlags){
            ((MapsActivity) getActivity()).setReplace(38);
        }else if(view == mostDestroyedTowers){
            ((MapsActivity) getActivity()).setReplace(39);
        }else if(view == mostExpPlayers){
            ((MapsActivity) getActivity()).setReplace(40);
        }else if(view == mostGainExp){
            ((MapsActivity) getActivity()).setReplace(41);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_leaderboard,container,false);
        // Order matters here: the fields are filled before initLeaderBoard dereferences them.
        findViewFromLeaderBordFragment(view);
        initLeaderBoard();
        return view;
    }



}
