/*
 * Shows a screen with a horizontal strip of categories above a bottom sheet. onCreate sets the
 * layout, fills cateNames, then initViews wires the list and sheet and builds one CatesBean per
 * name for a CatesAdapter. The bottom sheet callback turns any move to the hidden state back into
 * collapsed, so the sheet cannot be dismissed by dragging.
 */
package com.cyrevik.app.demo;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CatesAdapter;
import com.cyrevik.app.bean.CatesBean;
import com.cyrevik.app.bean.FxYibiBean;

import java.util.ArrayList;
import java.util.List;

public class RideActivity extends BaseActivity {
	private List<String> cateNames;
	private Context activity;
	List<FxYibiBean> fxYibiBeans = new ArrayList<>();
	private int pageNum = 1;
	private RecyclerView horizontalList;
	private CatesAdapter rideAdapter;
	private RecyclerView recyclerView;
	private BottomSheetBehavior<View> bottomSheetBehavior;
	private View bottomSheet;

	private void initViews() {
		horizontalList = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
		// Without the HORIZONTAL orientation the manager's default vertical layout would stack the
		// categories instead of laying them out in a row.
		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
		horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		horizontalList.setLayoutManager(horizontalLayoutManager);
		bottomSheet = findViewById(R.id.bottom_sheet);
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				switch (newState) {
				case BottomSheetBehavior.STATE_HIDDEN:
					// keep the sheet reachable: collapse instead of hiding
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					break;
				default:
					break;
				}
			}

			@Override
			public void onSlide(View bottomSheet, float slideOffset) {

			}
		});
		// With cateNames null no adapter is set and the strip stays empty; onCreate fills it
		// first, so this holds only if that call order changes.
		if (cateNames != null) {
			List<CatesBean> cates = new ArrayList<>();
			for (String name : cateNames) {
				CatesBean cate = new CatesBean();
				cate.setName(name);
				// The name doubles as the value, so each label is its own identifier.
				cate.setValue(name);
				cates.add(cate);
			}
			rideAdapter = new CatesAdapter(this, cates);
			horizontalList.setAdapter(rideAdapter);
			horizontalList.setItemAnimator(new DefaultItemAnimator());
		}
	}

	/**
	 * Builds twenty labels in display order; several entries repeat the same text and each one
	 * still becomes its own item in the strip.
	 */
	private void initCateNames() {
		cateNames = new ArrayList<>();
		cateNames.add("人找车");
		cateNames.add("车找人");
		cateNames.add("车找货");
		cateNames.add("货找车");
		cateNames.add("找快车");
		cateNames.add("出租车");
		cateNames.add("二手车");
		cateNames.add("租车");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
		cateNames.add("车找货");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride);
		title = "RideActivity";
		this.activity = this;
		// initCateNames must run before initViews, which reads cateNames to build the adapter.
		initCateNames();
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
