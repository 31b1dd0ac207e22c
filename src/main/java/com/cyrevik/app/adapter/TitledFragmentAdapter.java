/*
 * Supplies fragments2 by position with one title per position. getCount uses the titles array, so
 * fragments2 must hold at least titles.length fragments or getItem fails.
 */
package com.cyrevik.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentAdapter extends FragmentListAdapter {

	List<Fragment> fragments2 = new ArrayList<Fragment>();
	private String[] titles;

	public TitledFragmentAdapter(FragmentManager fm, String[] titles,List<Fragment> fragments2) {
		super(fm);
		this.titles = titles;
		this.fragments2 = fragments2;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments2.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

}
