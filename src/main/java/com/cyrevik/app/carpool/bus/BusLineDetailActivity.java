/*
 * Lets a user create or edit a bus line and then publish or delete it through HTTP posts. A line
 * has an origin, a destination, a departure time, a travel time, a price and a list of way
 * stations. initViews reads the intent: when classtype is "1", the form is filled from a
 * serialized BusLineBean, and that bean's id is sent with the publish; otherwise the form starts
 * empty. Origin and destination come back from BMapActivity through onActivityResult, and
 * selectType records which end was being picked. Way stations live in one list that the activity
 * and WayStationAdapter share, so adding or removing an entry only needs notifyDataSetChanged.
 */
package com.cyrevik.app.carpool.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.BusLineBean;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.wheelview.DateTimePopupWindow;
import com.cyrevik.app.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BusLineDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private Button publishButton, addButton;
	private ImageView swapButton;
	private RelativeLayout startLayout, endLayout, timeLayout,commentLayout;
	private TextView startText, endText, timeText,addText,deleteText;
	private EditText travelTimeEdit, priceEdit,commentEdit;
	private ExpandGridView gridView;
	private WayStationAdapter adapter;
	/**
	 * Shared by reference with WayStationAdapter. In edit mode initViews replaces it with the
	 * bean's list before the adapter is built.
	 */
	private List<String> wayStations = new ArrayList<String>();
	/**
	 * selectType is "1" (origin) or "2" (destination) while a map pick is pending. departureTime
	 * holds the full date-time from the picker, while timeText shows only hours and minutes.
	 */
	private String classType, selectType, departureTime, userId,originName,destName;
	private double originLng, originLat, destLng, destLat;
	/**
	 * Set only in edit mode. publishLine uses it to send id and owner, and deleteLine dereferences
	 * it.
	 */
	private BusLineBean busLineBean;
	
	/**
	 * The destination comes first here. The swap case passes the current origin first, so the two
	 * longitudes trade places.
	 */
	private void setLongitudes(double destLongitude, double originLongitude) {
		this.originLng = originLongitude;
		this.destLng = destLongitude;
	}

	/**
	 * Each argument goes into the opposite field, so passing the current origin and destination
	 * names exchanges them.
	 */
	private void setNames(String originName, String destName) {
		this.originName = destName;
		this.destName = originName;
	}

	private void initViews() {
		userId = this.getIntent().getStringExtra("user_id");
		classType = this.getIntent().getStringExtra("classtype");
		deleteText=(TextView) findViewById(R.id.tv_delete);
		publishButton = (Button) findViewById(R.id.btn_publish);
		swapButton = (ImageView) findViewById(R.id.iv_replace);
		startLayout = (RelativeLayout) findViewById(R.id.re_start);
		endLayout = (RelativeLayout) findViewById(R.id.re_end);
		timeLayout = (RelativeLayout) findViewById(R.id.re_time);
		publishButton.setOnClickListener(this);
		swapButton.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		deleteText.setOnClickListener(this);

		startText = (TextView) findViewById(R.id.et_start);
		endText = (TextView) findViewById(R.id.et_end);
		timeText = (TextView) findViewById(R.id.tv_time);
		travelTimeEdit = (EditText) findViewById(R.id.et_xctime);
		priceEdit = (EditText) findViewById(R.id.et_money);
		
		addButton=(Button) findViewById(R.id.btn_sendadd);
		addText=(TextView) findViewById(R.id.tv_add);
		commentLayout=(RelativeLayout) findViewById(R.id.re_conment);
		commentEdit = (EditText)findViewById(R.id.etComment);
		addButton.setOnClickListener(this);
		addText.setOnClickListener(this);
		
		
		
		// Edit mode shows the delete text and copies every field of the passed bean, including its
		// coordinates, into the form and fields.
		if("1".equals(classType)){
			deleteText.setVisibility(View.VISIBLE);
			busLineBean=(BusLineBean) getIntent().getSerializableExtra("busLineBean");
			startText.setText(busLineBean.getOrigin());
			endText.setText(busLineBean.getDestination());
			timeText.setText(busLineBean.getDptime());
			travelTimeEdit.setText(busLineBean.getWaytime());
			priceEdit.setText(busLineBean.getWayprice());
			originLng=busLineBean.getOlng();
			originLat=busLineBean.getOlat();
			destLng=busLineBean.getDlng();
			destLat=busLineBean.getDlat();
			originName=busLineBean.getOrigin();
			destName=busLineBean.getDestination();
			wayStations=busLineBean.getWaystation();
		}

		// Built after the edit-mode branch so that the adapter reads the same list object the
		// activity later adds to.
		adapter = new WayStationAdapter(context, wayStations);
		gridView = (ExpandGridView)findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
	}

	/**
	 * The origin comes first here, unlike setLongitudes. The swap case passes destLat first to
	 * exchange them.
	 */
	private void setLatitudes(double originLatitude, double destLatitude) {
		this.originLat = originLatitude;
		this.destLat = destLatitude;
	}

	/**
	 * Checks five inputs in order and reports only the first empty one in an error dialog. The
	 * request is built only when all five are filled.
	 */
	private void publishLine() {
		if (StringUtils.isEmpty(startText.getText())) {
			DialogUtils.showErrorDialog(this, "请选择出发地");
		} else if (StringUtils.isEmpty(endText.getText())) {
			DialogUtils.showErrorDialog(this, "请选择目的地");
		} else if (StringUtils.isEmpty(timeText.getText())) {
			DialogUtils.showErrorDialog(this, "请选择出发时间");
		} else if (StringUtils.isEmpty(travelTimeEdit.getText())) {
			DialogUtils.showErrorDialog(this, "请填写行程时间");
		} else if (StringUtils.isEmpty(priceEdit.getText())) {
			DialogUtils.showErrorDialog(this, "请填写行程价格");
		} else {
			RequestParams params = new RequestParams();
			// When editing, the bean's id and its user_id are sent instead of the user_id read
			// from the intent.
			if(null!=busLineBean){
				userId=busLineBean.getUser_id();
				params.put("id", busLineBean.getId());
			}
			params.put("origin", startText.getText());
			params.put("olng", originLng);
			params.put("olat", originLat);
			params.put("destination", endText.getText());
			params.put("dlng", destLng);
			params.put("dlat", destLat);
			params.put("user_id", userId);
			params.put("types", 1);
			params.put("departure", timeText.getText());
			if (!(wayStations.size()==0)&& !(wayStations==null)) {
				params.put("waystation", wayStations);
			}
			if (!StringUtils.isEmpty(travelTimeEdit.getText())) {
				params.put("waytime", travelTimeEdit.getText());
			}

			if (!StringUtils.isEmpty(priceEdit.getText())) {
				params.put("wayprice", priceEdit.getText());
			}
			params.toString();
			HttpHelper.post("https://api.app.example/mobile/info/rbs/publish", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int i, Header[] aHeaders,
								byte[] bytes, Throwable throwable) {
							showToast2("线路保存失败，请检查网络后重试");
						}

						@Override
						public void onSuccess(int i, Header[] aHeaders,
								byte[] bytes) {
							// Any non-empty ACCESS-TOKEN response header replaces the app-wide
							// token before the body is parsed.
							for (Header h : aHeaders) {
								if (h.getName().equals("ACCESS-TOKEN")
										&& !StringUtils.isEmpty(h.getValue())) {
									AppConfig.accessToken = h.getValue();
								}
							}
							JSONObject object = JSON
									.parseObject(new String(bytes));
							int code = object.getIntValue("code");
							// Code 0 shows a toast that depends on the mode and closes the screen.
							// Code 1001 requests a new token without re-posting, and other codes
							// show nothing.
							if (code == 0) {
								String data = object.getString("data");
								if("1".equals(classType)){
									showToast2("线路信息修改成功");
								}else{
									showToast2("线路添加成功");
								}
								finish();
							} else if (code == 1001) {
								// 重新获取token
								DeviceTokenUtils.gettoken(context);
							}
						}
					});
		}
	}
	
	/**
	 * Posts operation 2 for the current bean's id. initViews makes the delete text visible in edit
	 * mode, where busLineBean is set.
	 */
	private void deleteLine(){
		RequestParams params=new RequestParams();
		params.put("train_number", busLineBean.getId());
		params.put("operation", 2);
		HttpHelper.post("https://api.app.example/mobile/coach/settings", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int i, Header[] aHeaders, byte[] bytes, Throwable throwable) {
				showToast2("线路删除失败，请检查网络后重试");
				
			}
			
			@Override
			public void onSuccess(int i, Header[] aHeaders, byte[] bytes) {
				for(Header h:aHeaders){
					if(h.getName().equals("ACCESS-TOKEN")&&!StringUtils.isEmpty(h.getValue())){
						AppConfig.accessToken=h.getValue();
					}
				}
				String result=new String(bytes);
				// A body that can't be parsed is caught and printed, so the screen stays open with
				// no message. Code 1004 shows the server's message text.
				try {
					JSONObject object=JSON.parseObject(result);
					int code=object.getIntValue("code");
					if(0==code){
						showToast2("线路删除成功");
						finish();
					}else if(code==1004){
						showToast2(object.getString("message"));
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * peekDecorView returns null before the window has a decor view; in that case nothing is
	 * hidden. Any exception is logged and skipped.
	 */
	private void hideKeyboard() {
		try {
			View v = BusLineDetailActivity.this.getWindow().peekDecorView();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception e) {
			try {
				Log.e("SocialMainAdapter",
						"hideInputManager Catch error,skip it!", e);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both map pickers use request code 0, so selectType decides which end the returned
		// AddressBean fills. resultCode isn't checked; only non-null data is needed.
		if (data != null && requestCode == 0) {
			AddressBean address = (AddressBean) data.getSerializableExtra("data");
			if (selectType.equals("1")) {
				startText.setText(address.getTitle());
				originLng = address.getLongitude();
				originLat = address.getLatitude();
			} else if (selectType.equals("2")) {
				endText.setText(address.getTitle());
				destLng = address.getLongitude();
				destLat = address.getLatitude();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:	
			deleteLine();
			break;
		case R.id.tv_add:
			// Opens the inline input row for a new way station, which btn_sendadd later confirms.
			commentLayout.setVisibility(View.VISIBLE);
			commentEdit.requestFocus();
			commentEdit.setHint("请输入途径地点");
			showInputManager();
			
			
			break;
		case R.id.btn_publish:
			publishLine();
			break;
		case R.id.btn_sendadd:
			// A way station must be non-empty and at most 8 characters. For example, a 9-character
			// entry is rejected with a toast and the input row stays open.
			if(!StringUtils.isEmpty(commentEdit.getText())){
				if(commentEdit.getText().length()>8){
					showToast2("途径地点不能超过8个字符");
				}else{
					// Adding to the shared list and notifying the adapter makes the new entry
					// appear in the grid.
					wayStations.add(commentEdit.getText().toString());
					adapter.notifyDataSetChanged();
					commentEdit.setText("");
					commentLayout.setVisibility(View.GONE);
					hideKeyboard();
				}
				
			}else{
				showToast2("途径地点不能为空");
			}
			
			break;
		case R.id.iv_replace:
			// 交换出发地与目的地
			originName = startText.getText().toString();
			destName = endText.getText().toString();
			startText.setText(destName);
			endText.setText(originName);
			setLongitudes(originLng, destLng);
			setLatitudes(destLat, originLat);
			setNames(originName, destName);
			break;
		case R.id.re_start:
			// Records which end the map result belongs to before starting the picker.
			selectType = "1";
			Intent intent = new Intent();
			intent.setClass(this, BMapActivity.class);
			intent.putExtra("typename", "在哪儿");
			startActivityForResult(intent, 0);

			break;
		case R.id.re_end:
			selectType = "2";
			Intent intent2 = new Intent();
			intent2.setClass(this, BMapActivity.class);
			intent2.putExtra("typename", "你要去哪儿");
			startActivityForResult(intent2, 0);

			break;
		case R.id.re_time:
			hideKeyboard();
			// hideKeyboard runs first so the popup anchored at the bottom isn't covered by the
			// soft keyboard.
			DateTimePopupWindow popupWindow=new DateTimePopupWindow(context, false);
			popupWindow.showAtLocation(timeText, Gravity.BOTTOM, 0, 0);
			popupWindow.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
				@Override
				public void onClick(String year, String month, String day, String minute, String second) {

					// The parameters are used as named. If day is "3月5日", minute is "08时" and
					// second is "30分", departureTime becomes year + "-3-5 08:30" and timeText
					// shows "08:30".
					String month2=day.replace("月", "-");
					departureTime=year+"-"+month2.replaceAll("日", "")+" "+minute.replace("时", "")+":"+second.replace("分", "");
					timeText.setText(minute.replace("时", "")+":"+second.replace("分", ""));
				}
			});

			break;
		}

	}

	/**
	 * context must be assigned before initViews, which hands it to the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buslinedetail);

		context = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**显示软键盘*/
	public void showInputManager() {
		try {
			// Failures from the input method service are logged and ignored, matching
			// hideKeyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.showSoftInput(commentEdit, 0); 

		} catch (Exception e) {
			Log.e("SocialMainAdapter",
					"hideInputManager Catch error,skip it!", e);
		}
	}
    
	/**
	 * Shows each way station as a grid cell with a delete icon. It reads the list it was given,
	 * which is the activity's wayStations.
	 */
	public class WayStationAdapter extends BaseAdapter {

		private List<String> stations = new ArrayList<String>();
		private Context context;

		public WayStationAdapter(Context context, List<String> stations) {
			this.context = context;
			this.stations = stations;
		}

		@Override
		public int getCount() {
			return stations.size();
		}

		@Override
		public Object getItem(int position) {
			return stations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the label and delete views in a ViewHolder only for new rows;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, null);
				holder.deleteButton = (ImageView)convertView.findViewById(R.id.ivDelete);
				holder.labelView = (TextView)convertView.findViewById(R.id.tvChannel);
				holder.deleteButton.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.labelView.setText(stations.get(position));
			// Rebound on every call because a recycled row may now show a different position. It
			// removes the entry from the activity's list, which is the list this adapter reads,
			// and then refreshes the grid.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wayStations.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView labelView;
			ImageView deleteButton;
		}
	}
}
