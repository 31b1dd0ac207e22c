/*
 * Builds a tabbed pager of advert lists: a fixed "全部" tab with id "-1", followed by one tab per
 * category fetched from the server. onActivityCreated reads the type argument and starts
 * loadCategories, whose callback creates one AdvertstingFragment per category and installs
 * FragmentAdapter. The adapter takes pages from the fragments list and titles from categories at
 * the same index. onResume and onPause report page start and end to MobclickAgent under a name
 * chosen by type.
 */
package com.cyrevik.app.ui.advertisting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class AdverFragment extends Fragment {

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private FragmentAdapter adapter;
	private Context context;
	private List<DescribedItem> categories = new ArrayList<DescribedItem>();
	private int type;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private String pageName = "";
	
	private void loadCategories() {
		categories.clear();
		DescribedItem all = new DescribedItem();
		all.setTitle("全部");
		all.setId("-1");
		categories.add(all);
		RequestParams params = new RequestParams();
		// The request type is the opposite of the fragment type: type 1 sends 0 and any other
		// value sends 1. params.toString() becomes the query string added to the URL.
		if (type == 1) {
			params.put("type", 0);
		} else {
			params.put("type", 1);
		}
		String url = params.toString();

		new ApiClient().get("https://ncweb.app-server.example/xfapi/index.php?act=unitary_advert&op=get_adver_class&" + url, new ApiClient.ApiCallback() {
			@Override
			public void onError(String error) {
				super.onError(error);
				Toast.makeText(getActivity(), "获取信息分类失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String result) {
				AdvertstingFragment fragment;
				// fragments is cleared here in the callback, while categories was cleared when the
				// request started; both then begin with the "全部" entry at index 0.
				fragments.clear();
				fragment = AdvertstingFragment.newInstance(categories.get(0).getId(), type);
				fragments.add(fragment);
				JSONObject json = JSON.parseObject(result);
				int code = json.getIntValue("code");
				if (code == 200) {
					JSONArray array = json.getJSONArray("datas");
					JSONObject item;
					for (int i = 0; i < array.size(); i++) {
						item = array.getJSONObject(i);
						DescribedItem category = new DescribedItem();
						category.setId(item.getString("id"));
						category.setTitle(item.getString("adc_type"));
						categories.add(category);
						// Category i lands at index i + 1 because index 0 holds "全部"; the first
						// category returned becomes tab 1.
						fragment = AdvertstingFragment.newInstance(categories.get(i + 1).getId(), type);
						fragments.add(fragment);
					}
					// The adapter is created only with code 200; otherwise the pager gets no
					// adapter and no tabs appear.
					adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
					viewPager.setAdapter(adapter);
					tabStrip.setViewPager(viewPager);
				}

			}
		});
	}

	/**
	 * Stores the list it is given instead of making a new one, so addFragment and removeFragment
	 * change the outer fragments list.
	 */
	private class FragmentAdapter extends FragmentStatePagerAdapter {

		public final String tag = FragmentAdapter.class.getSimpleName();
		private List<Fragment> fragments = new ArrayList<Fragment>();


		public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		public void addFragment(Fragment fragment) {
			fragments.add(fragment);
		}

		/**
		 * Calls onDestroy directly on each fragment that is added, then empties the list.
		 */
		public void clear() {

			for (Fragment fragment : fragments) {
				if (fragment != null) {
					if (fragment.isAdded()) {
						fragment.onDestroy();
					}
				}
			}
			fragments.clear();
		}

		public int getCount() {
			return fragments.size();
		}

		public List<Fragment> getFragments() {
			return fragments;
		}

		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Titles come from the outer categories list, which must stay index-aligned with
		 * fragments.
		 */
		public CharSequence getPageTitle(int position) {
			return categories.get(position).getTitle();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(tag, "instantiateItem position = " + position);

			return super.instantiateItem(container, position);
		}

		public void removeFragment(Fragment fragment) {
			fragments.remove(fragment);
		}

		public void setFragments(List<Fragment> fragments) {
			this.fragments = fragments;
		}
	}

	/**
	 * type travels in the arguments bundle and is read back in onActivityCreated.
	 */
	public static AdverFragment newInstance(int type) {
		AdverFragment fragment = new AdverFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		viewPager = (ViewPager) getView().findViewById(R.id.vp);
		viewPager.setOffscreenPageLimit(1);
		tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type");
			// type 1 reports to analytics as HomeNewsNational, and any other value as
			// HomeNewsLocal.
			if (type == 1) {
				pageName = "HomeNewsNational";
			} else {
				pageName = "HomeNewsLocal";
			}
		}
		// Called only after viewPager and tabStrip have been looked up, because the success
		// callback uses both.
		loadCategories();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_vp, null);
	}



	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}
}
