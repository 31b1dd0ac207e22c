/*
 * Feeds a view pager from the fragments list: the page count is the list's size, and page i is the
 * fragment at index i; the list starts empty.
 */
package com.cyrevik.app.adapter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends android.support.v4.app.FragmentPagerAdapter {

    List<Fragment> fragments = new ArrayList<Fragment>();
    public FragmentListAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);

        this.fragments = fragments;
    }
    @Override
    public int getCount() {

        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);
    }

}
