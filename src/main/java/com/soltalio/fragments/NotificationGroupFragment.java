/*
 * Hosts a two-tab screen in which a TabLayout and a ViewPager stay in step. Swiping the pager
 * updates the tab through TabLayoutOnPageChangeListener, and selecting a tab moves the pager to
 * the same position. Pages come from PagerAdapter with a count of two, matching the two tabs
 * added, so tab and page positions correspond.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.PagerAdapter;

/**
 * Fragment that represents the tab group, which fragment is going to load,
 * notifications or friend requests.
 */

public class NotificationGroupFragment extends Fragment {
    ImageButton backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_group, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Notifications"));
        tabLayout.addTab(tabLayout.newTab().setText("Friend Requests"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager scopes the page fragments to this fragment; the count 2 must
        // equal the number of tabs added above.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), 2);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Only selection moves the pager; unselect and reselect take no action.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        backButton = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
        // Back defers to the host, so the fragment must live inside a MapsActivity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        return rootView;
    }
}
