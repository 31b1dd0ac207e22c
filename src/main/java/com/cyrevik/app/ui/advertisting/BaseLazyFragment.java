/*
 * Base for fragments that load their data lazily: loadData(position) runs at most once, and only
 * after onActivityCreated has set created while the visible hint is true. Subclasses build the
 * view in createView, which onCreateView calls only while no rootView is cached.
 */
package com.cyrevik.app.ui.advertisting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLazyFragment extends Fragment {
	protected boolean visible = false;
	protected Context context;
	protected View rootView;
	private boolean created;
	private boolean loaded = true;
	protected int position = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		created = true;
		initData();
	}

	protected abstract void initData();

	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null)
			rootView = createView(inflater, container, savedInstanceState);

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (getUserVisibleHint()) {
			visible = true;
			dispatchLazyLoad();
		} else {
			visible = false;
			onUserInvisible();
		}
	}

	// 界面已创建且可见时只加载一次
	protected void dispatchLazyLoad() {
		// onActivityCreated sets created without calling this itself, so a tab already visible at
		// creation loads only on a later visible-hint call.
		if (created && visible && loaded) {
			loadData(position);
			loaded = false;
		}
	}

	protected abstract void loadData(int id);

	protected void onUserInvisible() {

	}
}
