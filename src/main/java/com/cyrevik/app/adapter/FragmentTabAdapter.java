/*
 * Pages a fixed list of fragments and keeps each one alive when it scrolls away. destroyItem only
 * hides the fragment in a committed transaction, and instantiateItem lets the base class return
 * the fragment, then shows it again. Titles are optional; without them the base class supplies
 * page titles.
 */
package com.cyrevik.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ViewGroup;

import java.util.List;

public class FragmentTabAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	
	public List<Fragment> fragments;
	
	private String[] titles = null;

	public FragmentManager fragmentManager;
	
	/**
	 * Leaves fragments and fragmentManager null; both are public and must be assigned before the
	 * pager queries the adapter.
	 */
	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
		this.titles = titles;
	}
	
	// Hide instead of destroying so the fragment keeps its state
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		// The base destroyItem is not called, so the fragment is neither removed nor has its state
		// saved.
		Fragment fragment = fragments.get(position);
		fragmentManager.beginTransaction().hide(fragment).commit();
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		Log.i("Always", "getItem " +
				"" +
				position);
		return fragments.get(position);
	}
	

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles!=null)
			return titles[position];
		else
			return super.getPageTitle(position);
	}

	@Override
	public Fragment instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragmentManager.beginTransaction().show(fragment).commit();
		
		return fragment;
	}

}
