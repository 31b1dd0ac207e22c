package com.cyrevik.app.ui.secondsell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.TitledFragmentAdapter;
import com.cyrevik.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * My second-hand items in two tabs, 出售中 and 已下架, each a SecondHistoryFragment; laid out like
 * GeneralHistoryActivity, the same screen for local-info posts.
 */
public class SecondSellHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondsell_history);
        String[] titles = {"出售中", "已下架"};
        List<Fragment> fragments = new ArrayList<>();
        for (String name : titles) {
            fragments.add(SecondHistoryFragment.newInstance(name));
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new TitledFragmentAdapter(getSupportFragmentManager(), titles, fragments));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(viewPager);
    }
}
