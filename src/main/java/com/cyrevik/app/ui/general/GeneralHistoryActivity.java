/*
 * Shows two tabs of GeneralFragment pages for the category id passed in the intent and binds a tab
 * strip to the pager. Both fragments get the same id and record tag and differ only in their first
 * string argument. The tab titles come from the generalHistory string array. Page time is reported
 * to MobclickAgent under a title built from the "recordTag" extra.
 */
package com.cyrevik.app.ui.general;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.TitledFragmentAdapter;
import com.cyrevik.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class GeneralHistoryActivity extends BaseActivity {
	private Context context;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private List<Fragment> fragments = new ArrayList<>();
	private String generalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_history);
		// Java renders a null extra as the text "null", so a missing tag still gives a non-null
		// analytics page name.
		title = getIntent().getStringExtra("recordTag") + "Record";
		context = this;
		generalId = getIntent().getStringExtra("generalId");
		viewPager = (ViewPager) findViewById(R.id.vp);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The titles come from a separate resource array, so that array's order has to line up
		// with the order the fragments are added here.
		fragments.add(GeneralFragment.newInstance("已发布", generalId, getIntent().getStringExtra("recordTag")));
		fragments.add(GeneralFragment.newInstance("已关闭", generalId, getIntent().getStringExtra("recordTag")));
		String[] typeTitle = getResources().getStringArray(R.array.generalHistory);
		viewPager.setAdapter(new TitledFragmentAdapter(getSupportFragmentManager(), typeTitle, fragments));
		viewPager.setCurrentItem(0);
		tabStrip.setViewPager(viewPager);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPageEnd is given the same title as onPageStart in onResume, so each visit is reported
		// as one start/end pair.
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean supportSlideBack() {
		return false;
	}
}
