/*
 * Hosts a tab strip over a ViewPager whose two pages are the goods favorites and the shop
 * favorites fragments, labeled from a string array. The views are looked up in onActivityCreated,
 * after onCreateView has inflated the layout, and the pager is bound before the strip is attached
 * to it. The pager adapter creates each page fragment on first request and returns the cached
 * instance afterwards.
 */
package com.cyrevik.app.ui.collect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevik.app.R;
import com.cyrevik.app.adapter.FragmentListAdapter;
import com.cyrevik.app.widget.PagerSlidingTabStrip;

public class ShopCollectFragment extends Fragment{
    private Context context;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // getView is non-null here because onCreateView has already returned the inflated layout.
        viewPager = (ViewPager) getView().findViewById(R.id.vp);
        tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new CollectPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_vp, null);
        return rootView;
    }

    private class CollectPagerAdapter extends FragmentListAdapter {

        /**
         * The tab count follows this array's length, while getItem only maps positions 0 and 1.
         */
        String[] titles = getResources().getStringArray(R.array.collect);
        GoodsCollectFragment goodsFragment;
        ShopCollectItemFragment itemFragment;

        public CollectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Created on first request and reused, so repeat calls for a position return
                    // the same instance.
                    if (goodsFragment == null) {
                       goodsFragment = new GoodsCollectFragment();
                    }
                    fragment = goodsFragment;
                    break;
                case 1:
                    if (itemFragment == null) {
                        itemFragment = new ShopCollectItemFragment();
                    }
                    fragment = itemFragment;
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
