/*
 * Hosts the car section as a three-page pager with a bottom tab bar: a nearby list, the publish
 * tiles and the personal page. onCreate sets the layout and stores the activity as context. It
 * then calls initViews, which looks up the TabLayout and NoPreloadViewPager before
 * setupTabsAndPager wires them together. Fragments, titles and icons are matched by index, so the
 * three lists must stay in the same order. Two listeners keep tab bar and pager in step, one in
 * each direction.
 */
package com.cyrevik.app.car;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.FragmentTabAdapter;
import com.cyrevik.app.fragment.FragmentNear;
import com.cyrevik.app.widget.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

public class YiBaoCarActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private NoPreloadViewPager viewPager;
    /**
     * Index i in tabTitles, tabIcons and the fragment list describes the same tab. addTabs loops
     * over tabTitles.length, so tabIcons needs at least that many entries or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static final String[] tabTitles = new String[]{"附近","发布","我的"};
    private int[] tabIcons = new int[]{R.drawable.tab_home, R.drawable.tab_find, R.drawable.tab_weixin};
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yibaocar_activity);
        // Must be assigned before initViews, because addTabs inflates each tab's custom view
        // through this context.
        context=this;
        initViews();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_bottom);
        viewPager = (NoPreloadViewPager) findViewById(R.id.view_pager);
        setupTabsAndPager();
    }

    private void setupTabsAndPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FragmentNear());
        fragments.add(new FragmentCarpublish());
        fragments.add(new FragmentCarMy());
        // The tab listener is registered only after the tabs are added, so any selection made
        // while adding them does not yet drive the pager.
        addTabs(tabLayout, tabTitles, tabIcons);
        // With a zero-height indicator the underline disappears, and each tab's custom view
        // carries its look instead.
        tabLayout.setSelectedTabIndicatorHeight(0);
        FragmentTabAdapter fta = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fta);

        viewPager.setOnPageChangeListener(new NoPreloadViewPager.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the tab fires onTabSelected, which asks for the page already shown,
                // so the two listeners never trigger each other in a loop.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab taps move the pager; for example, tapping the third tab (position 2) shows
        // FragmentCarMy, the third fragment in the list.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void addTabs(TabLayout tabLayout, String[] tabTitles, int[] tabIcons) {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            // Because the parent is null, the item root's layout attributes are not applied, and
            // the tab lays the view out itself.
            View item = LayoutInflater.from(context).inflate(R.layout.item_carboottom_table, null);
            tab.setCustomView(item);
            ((TextView) item.findViewById(R.id.tv_tab)).setText(tabTitles[i]);
            ((ImageView) item.findViewById(R.id.iv_img)).setBackgroundResource(tabIcons[i]);
            tabLayout.addTab(tab);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // iv_back finishes the activity, so the previous screen in the task comes back.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
