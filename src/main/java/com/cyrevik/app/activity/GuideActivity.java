/*
 * First-launch walkthrough that pages through three full-screen images with a dot indicator and a
 * start button. onCreate binds the views, builds one ImageView per image and one dot per page,
 * then marks the user as logged out and makes sure a storage folder exists. Each page change moves
 * the highlighted dot and shows the start button only on the last page. Tapping start or pausing
 * the screen records firstOpen as true and finishes the activity, and the button also opens
 * MainActivity.
 */
package com.cyrevik.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrevik.app.R;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.io.File;
import java.util.ArrayList;

public class GuideActivity extends Activity {
	
    /**
     * Sets the page count, the dot count and the last-page test, so each image added here adds a
     * page and a dot.
     */
    private static final int[] guideImages = {R.drawable.bg_guide1, R.drawable.bg_guide2, R.drawable.bg_guide3};

    private ViewPager viewPager;// 欢迎界面图片（3张...）
    private ViewGroup pointContainer;// 引导小圆点
    /**
     * Built once and handed back by the adapter, so each page reuses its view instead of creating
     * a new one per position.
     */
    private ArrayList<ImageView> guideViews;
    private ImageView[]pointViews;
	private Button startButton;
	private Context context;

    /**
     * Highlights only the dot whose position matches the selected page and dims every other dot.
     */
    private void updatePointIndicator(int index){
		for(int i=0; i<pointViews.length; i++){
			if(i == index){
				pointViews[i].setBackgroundResource(R.drawable.icon_presence_online);
			}
			else{
				pointViews[i].setBackgroundResource(R.drawable.icon_presence_invisible);
			}
		}
	}
    
	/**
	 * Each time the guide opens, this sets login to false and store_num to "0".
	 */
	private void resetUserState(){
		initFile();
		UserInfoCache.getInstance(context).setBooleanValue("login", false);
		UserInfoCache.getInstance(context).setUserInfo("store_num", "0");
	}
	
    private void initViews(){
		guideViews = new ArrayList<ImageView>();
    	for(int i=0; i<guideImages.length; i++){
    		ImageView imageview = new ImageView(this);
    		imageview.setBackgroundResource(guideImages[i]);
    		guideViews.add(imageview);
    	}
    	// The adapter reads guideViews, so it must be set after the list is filled.
    	viewPager.setAdapter(new GuidePagerAdapter());
    	
    	pointViews = new ImageView[guideImages.length];
    	for(int i=0; i<guideImages.length; i++){
    		ImageView pointView = new ImageView(this);
    		pointView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
    		// The first dot starts highlighted to match page 0, since no page change has been
    		// reported yet.
    		if(i == 0){
    			pointView.setBackgroundResource(R.drawable.icon_presence_online);
    		}
    		else{
    			pointView.setBackgroundResource(R.drawable.icon_presence_invisible);
    		}
    		pointViews[i] = pointView;
    		LinearLayout.LayoutParams layoutParams = 
					new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		layoutParams.leftMargin = 10;
    		layoutParams.rightMargin = 10;
    		pointContainer.addView(pointView, layoutParams);
    	}
    	viewPager.setOnPageChangeListener(new GuidePageListener());
    }
    @SuppressLint("SdCardPath")
	public void initFile(){
       	// Creates the shopapp folder under the fixed /sdcard path, including any missing parent
       	// folders, when it does not already exist.
       	File filePath=new File("/sdcard/"+"shopapp");
    	if(!filePath.exists()){
    		filePath.mkdirs();//创建该目录       	
    	}
}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Kept for the click listener and the UserInfoCache calls that run later.
		context = this;
		viewPager = (ViewPager) findViewById(R.id.guide_vp);
		pointContainer = (LinearLayout) findViewById(R.id.guide_ll_point);
		startButton = (Button) findViewById(R.id.guide_start_btn);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recorded before leaving so the guide counts as seen.
				UserInfoCache.getInstance(context).setBooleanValue("firstOpen", true);
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
		initViews();
		resetUserState();
	}
	
	
	/**
	 * ViewPager适配器
	 */
	class GuidePagerAdapter extends PagerAdapter{

		/**
		 * Removes the page view from the pager; the view stays in guideViews and is added again
		 * when its page returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public int getCount() {
			return guideImages.length;
		}

		/**
		 * Adds the prebuilt view for this position and returns it as the page key, which
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewGroup)container).addView(guideViews.get(position));
			return guideViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	/**
	 * 页卡切换监听
	 */
	class GuidePageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			updatePointIndicator(position);
			// With three images, position 2 shows the button and positions 0 and 1 hide it;
			// INVISIBLE keeps its layout space.
			if(position == guideImages.length-1){
				startButton.setVisibility(View.VISIBLE);
			}
			else{
				startButton.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including the one caused by the start button's own navigation, marks the
		// guide as seen and finishes it, so returning to the app does not resume the guide.
		UserInfoCache.getInstance(context).setBooleanValue("firstOpen", true);
		finish();
	}
}
