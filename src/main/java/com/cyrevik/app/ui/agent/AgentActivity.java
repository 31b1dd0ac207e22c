package com.cyrevik.app.ui.agent;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.TitledFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The area agent's centre, opened once the user is an agent (from 我的, the agent application and
 * the agent push): four tabs for earnings, client management, agency income and product prices.
 */
public class AgentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FragmentMyEarn());
        fragments.add(new Fragmentmanagement());
        fragments.add(new FragmentAgencyincome());
        fragments.add(new FragmentTransactiondetail());
        String[] titles = getResources().getStringArray(R.array.agent_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new TitledFragmentAdapter(getSupportFragmentManager(), titles, fragments));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
