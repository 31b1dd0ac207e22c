/*
 * Hosts two AdverFragment tabs, created with arguments 1 and 2, which a segmented radio group
 * switches between, and a publish button. The publish button opens PushAdvActivity for a logged-in
 * user and the login screen otherwise. The first fragment is created at start or recovered by its
 * tag after the activity is recreated. The second fragment is added the first time its tab is
 * chosen; after that, switching tabs only shows or hides the fragments.
 */
package com.cyrevik.app.ui.advertisting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.utils.CommonUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class AdvertistingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private SegmentedGroup tabGroup;
	private Context context;
	AdverFragment firstFragment;
	AdverFragment secondFragment;

	public int tabIndex = 1;

	private List<DescribedItem> items = new ArrayList<>();
	private void initViews(){
		tabGroup = (SegmentedGroup)this.findViewById(R.id.radiogroup);
		// check is called before the listener is attached, so this initial selection does not run
		// onCheckedChanged.
		tabGroup.check(R.id.radio1);
		tabGroup.setOnCheckedChangeListener(this);
		// Looking fragments up by tag reuses those the fragment manager restored, so recreation
		// does not add a second copy.
		firstFragment = (AdverFragment) getSupportFragmentManager().findFragmentByTag("first");
		secondFragment = (AdverFragment) getSupportFragmentManager().findFragmentByTag("second");
		if (firstFragment == null) {
			firstFragment = AdverFragment.newInstance(1);
			getSupportFragmentManager().beginTransaction().add(R.id.content, firstFragment, "first").commit();
		}

		TextView publishButton = (TextView) findViewById(R.id.tv_publish);

		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtils.checkLogin(context))
					startActivity(new Intent(context, PushAdvActivity.class));
				else
					startActivity(new Intent(context, LoginActivity.class));
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab switch is a single transaction that shows one fragment and hides the other, so
		// both stay alive and keep their state.
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		switch (checkedId){
			case R.id.radio1:
				ft.show(firstFragment);
				if (secondFragment != null && secondFragment.isAdded()){
					ft.hide(secondFragment);
				}
				break;
			case R.id.radio2:
				if(firstFragment.isAdded()){
					ft.hide(firstFragment);
				}
				if(secondFragment != null){
					if (secondFragment.isAdded()){
						ft.show(secondFragment);
					}
				}else {
					secondFragment = AdverFragment.newInstance(2);
					ft.add(R.id.content, secondFragment, "second");
				}
				break;
			default:
				break;
		}
		// commitAllowingStateLoss lets a switch commit even after the activity state has been
		// saved, in which case the change may be missing after a restore.
		ft.commitAllowingStateLoss();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisting);
		context = this;
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean supportSlideBack() {
		return false;
	}
}
