/*
 * Hosts a two-tab pager with owner trips first and passenger trips second, titled from the
 * carStroke string array and drawn by a tab strip bound to the pager. Analytics page start and end
 * are reported under a fixed page name.
 */
package com.cyrevik.app.ui.car;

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

/**
 * 车主与乘客的行程
 */
public class CarStrokeActivity extends BaseActivity {
    private Context context;
    //tab
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_stroke);
        // title is reported to MobclickAgent as the page name in onResume and onPause.
        title = "HomeCarRecord";
        context = this;
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        //tab
        fragments.add(new OwnerStrokeFragment());
        fragments.add(new PassengerStrokeFragment());
        String[] tabsTitle = getResources().getStringArray(R.array.carStroke);
        viewPager.setAdapter(new TitledFragmentAdapter(getSupportFragmentManager(), tabsTitle, fragments));
        viewPager.setCurrentItem(0);
        // Bound last, after the pager has its adapter and current page, so the strip can take its
        // tabs from the pager.
        tabs.setViewPager(viewPager);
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
}
