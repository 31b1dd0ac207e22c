/*
 * Shows a promotion screen whose horizontal category list comes from the cached "cates" JSON. A
 * Timer advances the highlighted category every 2500 ms and swaps the large image to match, and
 * tapping an item jumps the highlight there. currentIndex and currentName are shared: the timer
 * thread and the click listener write them, and the main-thread handler reads them to redraw. Both
 * buttons fetch the same share configuration from the server; one opens a share dialog, the other
 * passes the built share link to ErCodeActivity. loadCategories must run before initViews because
 * the adapter is built from shareList.
 */
package com.cyrevik.app.ui.spread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.phillipcalvin.iconbutton.IconButton;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ShareTitleAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.widget.SpreadShareDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 推广分享
 * */
public class SpreadSharedActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	private RecyclerView recyclerView;
	private CircleImageView ivAvatar;
	private TextView tvName;
	private ImageView ivImage;
	private IconButton btnShare;
	private IconButton btnTg;
	
	private String title7 ;
	private String text;
	private String shareUrl;
	private String imageUrl;
	
	private List<JSONObject> shareList;
	private ShareTitleAdapter shareTitleAdapter;
	/**
	 * Name of the highlighted category, which picks the large image; "edc" is used until the
	 * cached list is loaded.
	 */
	private String currentName="edc";
	Timer timer = new Timer();
	
	/**
	 * Starts at -1 so the first timer tick lands on 0.
	 */
	private int currentIndex = -1;
	
	/**
	 * Runs on the Timer thread every 2500 ms. Image and highlight updates are posted to the
	 * handler as messages 1 and 2, and the list's scrolling as a runnable.
	 */
	TimerTask scrollTask = new TimerTask() {
		@Override
		public void run() {
			try{
				currentIndex++;
				// Wraps to the first item after the last one. With 4 items the highlight goes 0,
				// 1, 2, 3, 0.
				if (currentIndex >= shareList.size()) {
					currentIndex = 0;
				}
				currentName=shareList.get(currentIndex).getString("name");
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
				final int mlistsize=shareList.size();
				
				// Auto-scrolling happens only for lists longer than 2 items and only once the
				// index is past 5; earlier ticks just move the highlight. currentIndex is read
				// again when the runnable runs, so a tap or wrap in between changes which branch
				// is taken.
				if(mlistsize>2 && currentIndex>5){
					handler.post(new Runnable() {
						@Override
						public void run() {
							//将要显示最中间item(currentIndex-1) 和 将要显示item中间 (currentIndex) 是中间位置
							if(currentIndex>1 && currentIndex<mlistsize-2){
								
								// Scrolls by an estimated width of all items before the current
								// one, scaled from dp to pixels. For index 3 with names "edc",
								// "cvu" and "txi", getWidthForIndex gives 3*12 + 9*14 = 162, which
								// is 324 px at density 2.
								int metric = (int) (getWidthForIndex(currentIndex) * context.getResources().getDisplayMetrics().density);
						        recyclerView.smoothScrollBy(metric, 0);
							}else if(currentIndex>=0 && currentIndex<2){//将要到达可显示第三item位置
								recyclerView.smoothScrollToPosition(0);
							}else{//将要到达可显示倒数第三item位置
								recyclerView.smoothScrollToPosition(mlistsize-1);
							}
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:setImageByCode(currentName);break;
			case 2:shareTitleAdapter.setSeclection(currentIndex);shareTitleAdapter.notifyDataSetChanged();break;
			}
		}
		
	};
	/**
	 * Estimates the width of the items before index from 12 per item plus 14 per character of
	 * their names. index 0 gives 0.
	 */
	private int getWidthForIndex(int index){
		String all="";
		for (int i = 0; i < index; i++) {
			String name=shareList.get(i).getString("name");
			all+=name;
		}
		return index*12+all.length()*14;
	}
	//将点击的滑动到中间
	private void scrollToItem(View child) {
	    int[] location = new int[2];
	    child.getLocationOnScreen(location);
	    int width = child.getWidth();

	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
	    int seclect = screenWidth / 2;
	    
	    // Offset that moves the tapped child's centre to the screen centre. On a 1080 px screen, a
	    // child at x=700 that is 120 px wide gives 700 - 540 + 60 = 220, moving its centre from
	    // 760 to 540.
	    int scrollX = location[0] - seclect + width / 2;
	    recyclerView.smoothScrollBy(scrollX, 0);
	}
	//点击事件
	private void setItemClickListener() {
		shareTitleAdapter.getViewByPosition(recyclerView, 2, R.id.tv_name);
		shareTitleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				JSONObject bean = (JSONObject) adapter.getData().get(position);
				currentName=shareList.get(position).getString("name");
				currentIndex=position;
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
				int mlistsize=shareList.size();
				
				// Lists of 1 or 2 items only update the highlight, without scrolling. Middle
				// positions are centred on the tapped view, the first two scroll to the start, and
				// the last two scroll to the end. The timer carries on from the tapped index on
				// its next tick.
				if(mlistsize>2){
					//将要显示最中间item(currentIndex-1) 和 将要显示item中间 (currentIndex) 是中间位置
					if(currentIndex>1 && currentIndex<mlistsize-2){
						scrollToItem(view);
					}else if(currentIndex>=0 && currentIndex<2){//将要到达可显示第三item位置
						recyclerView.smoothScrollToPosition(0);
					}else{//将要到达可显示倒数第三item位置
						recyclerView.smoothScrollToPosition(mlistsize-1);
					}
				}
			}
		});
	}
	
	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false); 
		recyclerView.setLayoutManager(linearLayoutManager);
		shareTitleAdapter = new ShareTitleAdapter(context,shareList);
		recyclerView.setAdapter(shareTitleAdapter);
		
		ivAvatar=(CircleImageView) findViewById(R.id.iv_avatar);
		tvName=(TextView) findViewById(R.id.tv_name);
		ivImage=(ImageView) findViewById(R.id.iv_image);
		
		btnShare=(IconButton) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		btnTg=(IconButton) findViewById(R.id.btn_tg);
		btnTg.setOnClickListener(this);
	}
	
	/**
	 * Maps a category name to its drawable. An unknown or null name leaves the current image in
	 * place.
	 */
	private void setImageByCode(String code){
		if("edc".equals(code)){
			ivImage.setImageResource(R.drawable.yedc);
		}else if("cvu".equals(code)){
			ivImage.setImageResource(R.drawable.ycvu);
		}else if("txi".equals(code)){
			ivImage.setImageResource(R.drawable.ytxi);
		}else if("rbs".equals(code)){
			ivImage.setImageResource(R.drawable.yrbs);
		}else if("tra".equals(code)){
			ivImage.setImageResource(R.drawable.ytra);
		}else if("air".equals(code)){
			ivImage.setImageResource(R.drawable.yair);
		}else if("scy".equals(code)){
			ivImage.setImageResource(R.drawable.yscy);
		}else if("htl".equals(code)){
			ivImage.setImageResource(R.drawable.yhtl);
		}else if("cdd".equals(code)){
			ivImage.setImageResource(R.drawable.ycdd);
		}else if("gds".equals(code)){
			ivImage.setImageResource(R.drawable.ygds);
		}
	}
	/**
	 * 分享dialog
	 *  */
	private void showShareDialog(){
		RequestParams params=new RequestParams();
		params.put("type", "yrcx_share_copy");
		String url="https://api.app.example/mobile/stor/clickimg";
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtils.showShort(context, "服务器访问失败");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A non-empty ACCESS-TOKEN header replaces the global token; an empty one keeps
				// the previous value.
				for (Header header : headers) {
					String name=header.getName();
					if(name.equals("ACCESS-TOKEN")){
						if(!StringUtils.isEmpty(header.getValue())){
							AppConfig.accessToken=header.getValue();
						}
					}
				}
				String sresult=new String(responseBody);
				JSONObject object;
				try {
					object = JSON.parseObject(sresult);
					int code=object.getIntValue("code");
					if(code==0){
						JSONObject jsonObject=object.getJSONObject("data");
						ShareContent shareContent=new ShareContent();
						
						title7=jsonObject.getString("title");
						text=jsonObject.getString("text");
						shareUrl=jsonObject.getString("share_url");
						imageUrl=jsonObject.getString("img");
						
						// Only when the image URL contains "3.png" is the "%s" in the title filled
						// with the cached username; other titles are used as sent.
						if(imageUrl.contains("3.png")){
							shareContent.setTitle(title7.replace("%s", UserInfoCache.getInstance(context).getUserInfo("username")));
						}else{
							shareContent.setTitle(title7);
						}
						
						shareContent.setText(text);
						shareContent.setImageUrl(imageUrl);

						String aid=UserInfoCache.getInstance(context).getUserInfo("agent_id");
						// The link is built as host + "/share/?smid=" + cached fxid + "&agent_id="
						// + cached agent_id, with a fixed host when share_url is empty.
						if(StringUtils.isEmpty(shareUrl)){
							shareContent.setWeixin_url("https://web.app.example/share/?smid="+UserInfoCache.getInstance(context).getUserInfo("fxid")+"&agent_id="+aid);
						}else{
							shareContent.setWeixin_url(shareUrl+"/share/?smid="+UserInfoCache.getInstance(context).getUserInfo("fxid")+"&agent_id="+aid);
						}
						
						FragmentManager fragmentManager=getSupportFragmentManager();
						SpreadShareDialog shareDialog=new SpreadShareDialog();
						shareDialog.show(fragmentManager, null);
						shareDialog.setData(shareContent);
						
					}
				}catch(Exception e){
					// A missing data field, such as a null img, ends here with only a stack trace,
					// so no dialog appears and the user sees no message; the same holds for a
					// non-zero code.
					e.printStackTrace();
				}
				
			}
		});
		
	}
	/**
	 * 生成二维码
	 *  */
	private void openQrCode(){
		RequestParams params=new RequestParams();
		params.put("type", "yrcx_share_copy");
		String url="https://api.app.example/mobile/stor/clickimg";
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtils.showShort(context, "服务器访问失败");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Updates the global token from the ACCESS-TOKEN header in the same way as the
				// share dialog does.
				for (Header header : headers) {
					String name=header.getName();
					if(name.equals("ACCESS-TOKEN")){
						if(!StringUtils.isEmpty(header.getValue())){
							AppConfig.accessToken=header.getValue();
						}
					}
				}
				String sresult=new String(responseBody);
				JSONObject object;
				try {
					object = JSON.parseObject(sresult);
					int code=object.getIntValue("code");
					if(code==0){
						JSONObject jsonObject=object.getJSONObject("data");
						String aid=UserInfoCache.getInstance(context).getUserInfo("agent_id");
						// An empty share_url falls back to the same fixed host as the share dialog.
						String surl=jsonObject.getString("share_url");
						String data=(StringUtils.isEmpty(surl)?"https://web.app.example":surl)+"/share/?smid="+UserInfoCache.getInstance(context).getUserInfo("fxid")+"&agent_id="+aid;
						// The QR screen receives only the built link, under the "url_data" extra.
						startActivity(new Intent(context, ErCodeActivity.class).putExtra("url_data", data));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 读取缓存的分类列表并开始定时轮播
	 * */
	private void loadCategories() {
		// The list is created before any early return, so the adapter always gets a non-null list,
		// empty when the cache is blank.
		shareList = new ArrayList<JSONObject>();
		
		String code="cates";
		
		String temp=UserInfoCache.getInstance(context).getUserInfo(code);
		if(StringUtils.isEmpty(temp)){
			return;
		}
		
		try {
			JSONObject object2;
			object2 = JSON.parseObject(temp);
			int scode=object2.getIntValue("code");
			// If the code is non-zero the timer is never scheduled, and the screen shows an empty
			// list with the default image. An empty data array makes get(0) throw into the catch,
			// which also leaves the timer unscheduled.
			if(scode == 0){
				JSONArray categoryList=object2.getJSONArray("data");
				for (int i = 0; i < categoryList.size(); i++) {
					JSONObject category=categoryList.getJSONObject(i);
					shareList.add(category);
				}
				
				currentName=shareList.get(0).getString("name");
				// The handler only processes this after onCreate returns, by which time initViews
				// has created shareTitleAdapter.
				handler.sendEmptyMessage(2);
				// First tick runs at once, then every 2500 ms on the Timer's own thread.
				timer.schedule(scrollTask,0,2500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_share:
			showShareDialog();
			break;
		case R.id.btn_tg:
			// The QR request is skipped whenever StringUtils.isFastClick returns true; the share
			// button has no such check.
			if(!StringUtils.isFastClick()){
				openQrCode();
			}
			break;
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spreadshare);
		context=this;
		//初始化
		loadCategories();
		initViews();
		//设置Item点击事件
		setItemClickListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scheduled task so it no longer posts highlight and scroll updates for a
		// destroyed screen.
		timer.cancel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//设置用户信息
		String avatar=UserInfoCache.getInstance(context).getUserInfo("avatar");
		String name=UserInfoCache.getInstance(context).getUserInfo("username");
		tvName.setText(name);
		AppConfig.imageHolder.displayImage(avatar, ivAvatar);
	}
}
