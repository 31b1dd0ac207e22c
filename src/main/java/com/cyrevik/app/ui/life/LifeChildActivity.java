/*
 * Hosts one life-service screen chosen by the int extra "type". It sets the header text and, on
 * first creation only, adds the matching fragment to fragment_container. Types 4, 9 and 10 use
 * LotteryFragment, HoroscopeFragment and MarriageFragment. Types 1 to 3, 5 to 8, 11 and 12 all use
 * LifeFragmentPhone2 and pass the type on to it. Any other value, including the default 0, leaves
 * the title blank and the container empty.
 */
package com.cyrevik.app.ui.life;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

public class LifeChildActivity extends BaseActivity {
	private TextView titleView;
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_child);
		titleView = (TextView)findViewById(R.id.tv_title);
		// A missing extra gives 0, which falls to the default branch.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 1:
			titleView.setText("号码归属地");
			// After recreation the fragment manager restores the fragment it already holds, so
			// adding it only when savedInstanceState is null avoids stacking a second copy.
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LifeFragmentPhone2.initInfo(type)).commit();
			break;

		case 2:
			titleView.setText("邮编查询");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LifeFragmentPhone2.initInfo(type)).commit();
			break;
		case 3:
			titleView.setText("身份证查询");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LifeFragmentPhone2.initInfo(type)).commit();
			break;
		case 4:
			titleView.setText("彩票查询");
			// This case and the 9 and 10 cases build their fragments without the type, because
			// each of those classes serves a single query.
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LotteryFragment.initInfo()).commit();
			break;
		case 5:
			titleView.setText("健康知识");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LifeFragmentPhone2.initInfo(type)).commit();
			break;
		case 6:
			titleView.setText("健康菜谱");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LifeFragmentPhone2.initInfo(type)).commit();
			break;
		case 7:
			titleView.setText("成语大全");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LifeFragmentPhone2.initInfo(type)).commit();
			break;
		case 8:
			titleView.setText("新华字典");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LifeFragmentPhone2.initInfo(type)).commit();
			break;
		case 9:
			titleView.setText("八字算命");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, HoroscopeFragment.initInfo()).commit();
			break;
		case 10:
			titleView.setText("姻缘匹配");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, MarriageFragment.initInfo()).commit();
			break;
		case 11:
			titleView.setText("周公解梦");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LifeFragmentPhone2.initInfo(type)).commit();
			break;
		case 12:
			titleView.setText("号码凶吉");
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, LifeFragmentPhone2.initInfo(type)).commit();
			break;
		// Unlisted types add no fragment and leave the title unchanged.
		default:
			break;
		}
	}
}
