/*
 * Builds the tab pages on demand for a FragmentPagerAdapter and reports whatever tab count the
 * host passed in.
 */
package com.soltalio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soltalio.fragments.FriendRequestFragment;
import com.soltalio.fragments.NotificationsFragment;

/**
 * Pages of NotificationGroupFragment, in its tab order: 0 notifications, 1 friend requests.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private int numOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for a position yet, so
        // each case creates a fresh instance; positions past 1 yield null.
        switch (position) {
            case 0:
                return new NotificationsFragment();
            case 1:
                return new FriendRequestFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
