/*
 * Hosts six collection tabs in a ViewPager, each a fragment built with its channel's code and the
 * send flag from the launching intent. One edit button toggles edit mode. Opening targets the tab
 * currently shown and records it in editingIndex, so closing reaches the same fragment even after
 * a swipe. Each fragment reports a successful removal through onEditFinish, which resets the
 * button and the editing flag.
 */
package com.cyrevik.app.ui.collect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.Channel;
import com.cyrevik.app.ui.forum.ForumPagerAdapter;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import me.weyye.library.colortrackview.ColorTrackTabLayout;

public class CollectActivity extends BaseActivity implements OnEditFinishListener {

    private Context context;
    private ColorTrackTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab titles and codes; entry i labels fragment i in fragments, so both lists must keep the
     * same order.
     */
    public List<Channel> channels = new ArrayList<>();
    private List<Fragment> fragments;
    /**
     * Index of the shown page, updated by onPageSelected.
     */
    private int currentIndex = 0;

    //频道切换需要的fragment
    private GeneralCollectFragment generalFragment;
    private ForumCollectFragment forumFragment;
    private AdverCollectFragment adverFragment;
    private SecondCollectFragment secondFragment;
    private JobCollectFragment jobFragment;
    private CarCollectFragment carFragment;

    private ForumPagerAdapter pagerAdapter;

    /**
     * True from opening edit on a tab until the button closes it or onEditFinish runs.
     */
    public boolean isEditing = false;
    /**
     * Tab whose fragment was put into edit mode; closing uses this rather than currentIndex.
     */
    private int editingIndex = 0;

    /**
     * Copied from the "isSend" intent extra (default false) and passed to every fragment.
     */
    private boolean isSend;
    private TextView editButton;

    /**
     * Must run after initViews because it uses tabLayout and viewPager. The second channel's code
     * is not passed: ForumCollectFragment receives only the send flag.
     */
    private void initChannelsAndFragments() {
        channels.add(new Channel("本地信息", "-1"));
        channels.add(new Channel("互动天下", "-1"));
        channels.add(new Channel("全国推广", "103"));
        channels.add(new Channel("二手交易", "126"));
        channels.add(new Channel("企业直聘", "162"));
        channels.add(new Channel("拼车", "155"));

        fragments = new ArrayList<>();
        generalFragment = GeneralCollectFragment.newInstance(channels.get(0).TitleCode, isSend);
        generalFragment.setOnEditFinishListener(this);
        forumFragment = ForumCollectFragment.newInstance(isSend);
        forumFragment.setOnEditFinishListener(this);
        adverFragment = AdverCollectFragment.newInstance(channels.get(2).TitleCode, isSend);
        adverFragment.setOnEditFinishListener(this);
        secondFragment = SecondCollectFragment.newInstance(channels.get(3).TitleCode, isSend);
        secondFragment.setOnEditFinishListener(this);
        jobFragment = JobCollectFragment.newInstance(channels.get(4).TitleCode, isSend);
        jobFragment.setOnEditFinishListener(this);
        carFragment = CarCollectFragment.newInstance(channels.get(5).TitleCode, isSend);
        carFragment.setOnEditFinishListener(this);

        fragments.add(generalFragment);
        fragments.add(forumFragment);
        fragments.add(adverFragment);
        fragments.add(secondFragment);
        fragments.add(jobFragment);
        fragments.add(carFragment);

        pagerAdapter = new ForumPagerAdapter(getSupportFragmentManager(), fragments, channels);
        viewPager.setAdapter(pagerAdapter);
        // With the limit equal to the six channels, every page is created up front and kept, so
        // openEdit and closeEdit reach fragments whose views exist.
        viewPager.setOffscreenPageLimit(channels.size());

        tabLayout.setTabPaddingLeftAndRight(CommonUtils.dip2px(10.0F), CommonUtils.dip2px(10.0F));
        tabLayout.setupWithViewPager(viewPager);
        // Posted so it runs after layout, when the tab strip has a measured width; that width is
        // then fixed as its minimum.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
                int width = slidingTabStrip.getMeasuredWidth();
                slidingTabStrip.setMinimumWidth(width);
            }
        });

        // Hides the selected-tab underline.
        tabLayout.setSelectedTabIndicatorHeight(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        tabLayout = (ColorTrackTabLayout) findViewById(R.id.tab);
        viewPager =  (ViewPager) findViewById(R.id.vp);
        editButton = (TextView) findViewById(R.id.tvEdit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening acts on the visible tab and records its index for the matching close.
                if (!isEditing) {
                    switch (currentIndex) {
                        case 0:
                            generalFragment.openEdit();
                            editingIndex = 0;
                            break;
                        case 1:
                            forumFragment.openEdit();
                            editingIndex = 1;
                            break;
                        case 2:
                            adverFragment.openEdit();
                            editingIndex = 2;
                            break;
                        case 3:
                            secondFragment.openEdit();
                            editingIndex = 3;
                            break;
                        case 4:
                            jobFragment.openEdit();
                            editingIndex = 4;
                            break;
                        case 5:
                            carFragment.openEdit();
                            editingIndex = 5;
                            break;
                    }
                    editButton.setText("取消");
                    isEditing = true;
                } else {
                    // Closes the tab that was opened, which may no longer be the one on screen.
                    switch (editingIndex) {
                        case 0:
                            generalFragment.closeEdit();
                            break;
                        case 1:
                            forumFragment.closeEdit();
                            break;
                        case 2:
                            adverFragment.closeEdit();
                            break;
                        case 3:
                            secondFragment.closeEdit();
                            break;
                        case 4:
                            jobFragment.closeEdit();
                            break;
                        case 5:
                            carFragment.closeEdit();
                            break;
                    }
                    editButton.setText("编辑");
                    isEditing = false;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // Page name reported to the analytics agent in onResume and onPause.
        title = "MyCollection";
        context = this;
        // Read before initChannelsAndFragments, since each fragment receives it at creation.
        isSend = getIntent().getBooleanExtra("isSend", false);
        // Must come before initChannelsAndFragments, which uses the views found here.
        initViews();
        initChannelsAndFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onEditFinish() {
        isEditing = false;
        editButton.setText("编辑");
    }
}
