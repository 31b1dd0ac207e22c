/*
 * Hosts a tabbed pager with the fixed-line fragment on the first tab and the broadband fragment on
 * the second, and reports page start and end to Umeng analytics. Tab titles come from a string
 * array, whose length sets the page count. The strip is bound to the pager after the pager's
 * adapter is set.
 */
package com.cyrevik.app.ui.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.FragmentListAdapter;
import com.cyrevik.app.widget.PagerSlidingTabStrip;

public class FixedlineBroadbandActivity extends BaseActivity{

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // title names this screen in the MobclickAgent page calls made in onResume and onPause.
        title = "HomeRechargePhone";
        setContentView(R.layout.activity_fixedlinebroadband);
		viewPager = (ViewPager) findViewById(R.id.vp);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		tabStrip.setViewPager(viewPager);
	}

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

    private class PageFragmentAdapter extends FragmentListAdapter{

		String[] titles;

		public PageFragmentAdapter(FragmentManager fm) {
			super(fm);
			titles = getResources().getStringArray(R.array.fixedlineBroadbanditem);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

        FixedLineFragment fixedLineFragment;
        BroadBandFragment broadBandFragment;
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Each fragment is created on its first request and cached in this adapter, so later
			// calls for the same position return the same instance. Any position other than 0 or 1
			// returns null.
			switch (position) {
                case 0:
                    if(fixedLineFragment == null)
                        fixedLineFragment = new FixedLineFragment();
                    fragment = fixedLineFragment;
                    break;
                case 1:
                    if(broadBandFragment == null)
                        broadBandFragment = new BroadBandFragment();
                    fragment = broadBandFragment;
                    break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

}
