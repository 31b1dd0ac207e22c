/*
 * Creates or edits a coach route listing and publishes it to the carpool server. The intent extra
 * "classtype" picks the flow. With "1", a Bus_bean from the intent is first sent to the audit
 * endpoint, and a user_id in its reply chains into publishLine. With "2", the saved line is
 * fetched and copied into the form, and publishing goes straight to publishLine. Origin and
 * destination come from BMapActivity, with pickTarget recording which field is waiting. The
 * way-station list is one list shared with the grid adapter, and every success handler copies a
 * non-empty ACCESS-TOKEN response header into AppConfig.accessToken.
 */
package com.cyrevik.app.carpool.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.comeon.ApplyCar;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Bus_bean;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.wheelview.DateTimePopupWindow;
import com.cyrevik.app.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Registers itself as the click listener for every tappable view, and onClick dispatches on the
 * view id.
 */
public class BusLineActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout commentLayout;
	private EditText commentInput;
	private Button sendAddButton;
	private TextView originText, destText, departureText, arrivalText;
	private EditText wayPriceInput, wayTimeInput;
	private Button publishButton;

	/**
	 * Coordinates start at 0.0 and are filled either from the server strings in loadLine or from
	 * the map picker result. publishLine sends them as olng/olat/dlng/dlat.
	 */
	private double originLng, originLat;
	private double destLng, destLat;
	/**
	 * The adapter is given this same list instance, so adding or removing here and then calling
	 * notifyDataSetChanged updates the grid. Assigning a new list would leave the adapter showing
	 * the old one.
	 */
	List<String> wayStations = new ArrayList<String>();
	private ExpandGridView wayStationGrid;
	private TextView addWayStationText;
	private Context context;
	private String userId;
	/**
	 * "1" means the origin is being picked and "2" the destination. It must be set before
	 * launching the map, because both picks use request code 0 and onActivityResult can only tell
	 * them apart by this field.
	 */
	private String pickTarget;
	/**
	 * "1" means a new coach from a Bus_bean (audit, then publish), and "2" means a line loaded
	 * from the server. For any other value, submit validates the fields but sends nothing.
	 */
	private String classType;
	private Bus_bean busBean;
	private TextView agreementText;
	/**
	 * Full year-month-day hour:minute strings built by the pickers, while the text views show only
	 * hour:minute.
	 */
	private String departureTime;
	private String backTimeValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busline);
		context = this;
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		// Initial user id from the intent; in the "1" flow the audit response overwrites it before
		// publishLine reads it.
		userId = intent.getStringExtra("user_id");
		classType = getIntent().getStringExtra("classtype");
		agreementText = (TextView) findViewById(R.id.tv_xieyi);
		agreementText.setOnClickListener(this);
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		addWayStationText = (TextView) findViewById(R.id.tv_add);
		commentLayout = (RelativeLayout) findViewById(R.id.re_conment);
		commentInput = (EditText) findViewById(R.id.etComment);
		wayTimeInput = (EditText) findViewById(R.id.et_xctime);
		wayPriceInput = (EditText) findViewById(R.id.et_money);
		sendAddButton = (Button) findViewById(R.id.btn_sendadd);
		sendAddButton.setOnClickListener(this);
		publishButton = (Button) findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(this);
		addWayStationText.setOnClickListener(this);
		// The adapter must exist before loadLine runs, because loadLine's callback calls
		// notifyDataSetChanged on it.
		wayStationAdapter = new WayStationAdapter(context, wayStations);
		wayStationGrid = (ExpandGridView) findViewById(R.id.gridview);
		wayStationGrid.setAdapter(wayStationAdapter);
		findViewById(R.id.re_time).setOnClickListener(this);
		findViewById(R.id.re_backtime).setOnClickListener(this);
		findViewById(R.id.re_start).setOnClickListener(this);
		findViewById(R.id.re_end).setOnClickListener(this);
		originText = (TextView) findViewById(R.id.et_start);
		destText = (TextView) findViewById(R.id.et_end);
		departureText = (TextView) findViewById(R.id.tv_time);
		arrivalText = (TextView) findViewById(R.id.tv_backtime);
		if ("2".equals(classType)) {
			loadLine();
		} else if ("1".equals(classType)) {
			busBean = (Bus_bean) getIntent().getSerializableExtra("bus_bean");
		}
	}

	private void loadLine() {
		RequestParams params = new RequestParams();
		// GET with no parameters. On code 0 the data object fills the form, code 1004 toasts the
		// server message, and other codes change nothing.
		HttpHelper.get("https://api.carpool.example/mobile/coach/myline", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The token is refreshed before the body is parsed, so even an error reply rotates
				// it for later requests.
				Header[] headers2 = headers;
				for (Header header : headers2) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				try {
					JSONObject json = JSON.parseObject(new String(responseBody));
					int code = json.getIntValue("code");
					if (code == 0) {
						JSONObject data = json.getJSONObject("data");
						originText.setText(data.getString("origin"));
						destText.setText(data.getString("destination"));
						departureText.setText(data.getString("dptime"));
						wayTimeInput.setText(data.getString("waytime"));
						arrivalText.setText(data.getString("artime"));
						wayPriceInput.setText(data.getString("wayprice"));
						// Coordinates arrive as strings. Double.valueOf throws on null or
						// non-numeric text, and the catch below then stops the fill, leaving the
						// way stations unloaded while the text fields already set keep their
						// values.
						originLng = Double.valueOf(data.getString("olng"));
						originLat = Double.valueOf(data.getString("olat"));
						destLng = Double.valueOf(data.getString("dlng"));
						destLat = Double.valueOf(data.getString("dlat"));
						JSONArray loaction = data.getJSONArray("waystation");
						if (loaction == null || loaction.size() == 0) {

						} else {
							// Blank entries are skipped, and the rest are appended to whatever the
							// list already holds.
							for (int i = 0; i < loaction.size(); i++) {
								if (!StringUtils.isEmpty(loaction.getString(i))) {
									wayStations.add(loaction.getString(i));
								}
							}
						}
						wayStationAdapter.notifyDataSetChanged();
					} else if (code == 1004) {
						showToast2(json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * List fields are sent as indexed keys, so two photos become photos[0] and photos[1]. Null or
	 * empty lists add no keys. Requires busBean to be set, which only happens for classType "1".
	 */
	private void submitAudit() {
		RequestParams params = new RequestParams();
		params.put("plates", busBean.getPlates());
		params.put("coachtype", busBean.getCoachtype());
		params.put("name", busBean.getName());
		params.put("mobile", busBean.getMobile());
		if (busBean.getPhotos() != null && busBean.getPhotos().size() != 0) {
			for (int i = 0; i < busBean.getPhotos().size(); i++) {
				params.put("photos[" + i + "]", busBean.getPhotos().get(i));
			}
		}
		if (busBean.getLicense() != null && busBean.getLicense().size() != 0) {
			for (int i = 0; i < busBean.getLicense().size(); i++) {
				params.put("license[" + i + "]", busBean.getLicense().get(i));
			}
		}
		if (busBean.getPermits() != null && busBean.getPermits().size() != 0) {
			for (int i = 0; i < busBean.getPermits().size(); i++) {
				params.put("permits[" + i + "]", busBean.getPermits().get(i));
			}
		}
		String p1 = params.toString();
		HttpHelper.post("https://api.carpool.example/mobile/coach/audit", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Header[] headers2 = headers;
				for (Header header : headers2) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				try {
					JSONObject json = JSON.parseObject(new String(responseBody));
					int code = json.getIntValue("code");
					// On code 0 a non-empty data.user_id continues straight into publishing under
					// that id. Otherwise data is shown as a message and the screen closes.
					if (code == 0) {
						userId = json.getJSONObject("data").getString("user_id");
						if (!StringUtils.isEmpty(userId)) {
							publishLine();
						} else {
							String data = json.getString("data");
							showToast2(data);
							finish();
						}
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Checks origin, then destination, then departure time, and shows an error dialog only for the
	 * first empty one. The return time is optional.
	 */
	private void submit() {
		if (StringUtils.isEmpty(originText.getText())) {
			DialogUtils.showErrorDialog(this, "出发地不能为空");
		} else if (StringUtils.isEmpty(destText.getText())) {
			DialogUtils.showErrorDialog(this, "目的地不能为空");
		} else if (StringUtils.isEmpty(departureText.getText())) {
			DialogUtils.showErrorDialog(this, "请选择出发时间");
		} else {
			if ("1".equals(classType)) {
				submitAudit();
			} else if ("2".equals(classType)) {
				publishLine();
			}
		}
	}

	/**
	 * Builds the publish form from the current view text and coordinate fields. types is always 1,
	 * and the optional arrival, way stations, travel time and price are added only when non-empty.
	 */
	private void publishLine() {
		RequestParams params = new RequestParams();
		params.put("origin", originText.getText());
		params.put("olng", originLng);
		params.put("olat", originLat);
		params.put("destination", destText.getText());
		params.put("dlng", destLng);
		params.put("dlat", destLat);
		params.put("user_id", userId);
		// a line loaded from the server ("2") comes without a bus bean
		if (busBean != null) {
			params.put("contacts", busBean.getName());
			params.put("telephone", busBean.getMobile());
		}
		params.put("types", 1);
		params.put("departure", departureText.getText());
		if (!StringUtils.isEmpty(arrivalText.getText())) {
			params.put("arrival", arrivalText.getText());
		}
		if (wayStations.size() == 0 || wayStations == null) {

		} else {
			params.put("waystation", wayStations);
		}
		if (!StringUtils.isEmpty(wayTimeInput.getText())) {
			params.put("waytime", wayTimeInput.getText());
		}
		if (!StringUtils.isEmpty(wayPriceInput.getText())) {
			params.put("wayprice", wayPriceInput.getText());
		}
		String p1 = params.toString();
		// On code 0 the server's data text is toasted. In the "1" flow ApplyCar is opened with
		// FLAG_ACTIVITY_CLEAR_TOP, which, if ApplyCar is already in the task, clears the
		// activities above it, this one included. The "2" flow simply finishes.
		HttpHelper.post("https://api.carpool.example/mobile/info/rbs/publish", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				JSONObject json = JSON.parseObject(new String(responseBody));
				int code = json.getIntValue("code");
				if (code == 0) {
					String data = json.getString("data");
					showToast2(data);
					if ("1".equals(classType)) {
						Intent intent = new Intent(context, ApplyCar.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						finish();
					}
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Shows the raw response body, if any, as the failure message.
				if (responseBody != null) {
					String result = new String(responseBody);
					showToast2(result);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xieyi:
			startActivity(new Intent(context, AgreeOnActivity.class).putExtra("id", "801"));
			break;
		case R.id.re_start:
			// Each map launch sets pickTarget first and passes a typename prompt for the picker
			// screen.
			pickTarget = "1";
			Intent intent = new Intent();
			intent.setClass(this, BMapActivity.class);
			intent.putExtra("typename", "在哪儿");
			startActivityForResult(intent, 0);
			break;
		case R.id.re_end:
			pickTarget = "2";
			Intent intent1 = new Intent();
			intent1.setClass(this, BMapActivity.class);
			intent1.putExtra("typename", "你要去哪儿");
			startActivityForResult(intent1, 0);
			break;
		case R.id.re_time:
			// Hides the keyboard before the popup appears at the bottom, so the keyboard does not
			// cover it.
			hideInputManager();
			DateTimePopupWindow dateTimePopupWindow = new DateTimePopupWindow(context, false);
			dateTimePopupWindow.showAtLocation(departureText, Gravity.BOTTOM, 0, 0);
			dateTimePopupWindow.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
				@Override
				public void onClick(String year, String week, String date, String hour, String minute) {
					// The month suffix becomes a hyphen and the day, hour and minute suffixes are
					// stripped. For example, hour "08时" and minute "30分" give the display text
					// "08:30".
					String rep = date.replace("月", "-");
					departureTime = year + "-" + rep.replaceAll("日", "") + " " + hour.replace("时", "") + ":"
							+ minute.replace("分", "");
					departureText.setText(hour.replace("时", "") + ":" + minute.replace("分", ""));
				}
			});
			break;
		case R.id.btn_publish:
			// A mobile_bind value of "0" sends the user to bind a phone and "1" submits. Any other
			// value does nothing.
			if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")) {
				startActivity(new Intent(context, LoginBindActivity.class));
			} else if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
				submit();
			}
			break;
		case R.id.tv_add:
			// Opens the input bar for a new way station, focusing the field before asking for the
			// keyboard, since showSoftInput acts on the focused view.
			commentLayout.setVisibility(View.VISIBLE);
			commentInput.requestFocus();
			commentInput.setHint("请输入途径地点");
			showInputManager();
			break;
		case R.id.re_backtime:
			hideInputManager();
			DateTimePopupWindow dateTimePopupWindow1 = new DateTimePopupWindow(context, false);
			dateTimePopupWindow1.showAtLocation(arrivalText, Gravity.BOTTOM, 0, 0);
			dateTimePopupWindow1.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
				@Override
				public void onClick(String year, String week, String date, String hour, String minute) {
					String rep = date.replace("月", "-");
					backTimeValue = year + "-" + rep.replaceAll("日", "") + " " + hour.replace("时", "") + ":"
							+ minute.replace("分", "");
					arrivalText.setText(hour.replace("时", "") + ":" + minute.replace("分", ""));
				}
			});
			break;
		case R.id.btn_sendadd:
			if (!StringUtils.isEmpty(commentInput.getText())) {
				// Length counts UTF-16 chars, so a nine-character entry is rejected. A valid entry
				// is appended, which allows duplicates, and the input is cleared and hidden.
				if (commentInput.getText().length() > 8) {
					showToast2("途径地点不能超过8个字符");
				} else {
					wayStations.add(commentInput.getText().toString());
					wayStationAdapter.notifyDataSetChanged();
					commentInput.setText("");
					commentLayout.setVisibility(View.GONE);
					hideInputManager();
				}
			} else {
				showToast2("途径地点不能为空");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 得到搜索地点的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when the picker returns nothing, is ignored. Only request code 0 comes
		// from the map picker.
		if (data != null) {
			if (requestCode == 0) {
				AddressBean addresDto = (AddressBean) data.getSerializableExtra("data");
				if (pickTarget.equals("1")) {
					originText.setText(addresDto.getTitle());
					originLng = addresDto.getLongitude();
					originLat = addresDto.getLatitude();
				} else if (pickTarget.equals("2")) {
					destText.setText(addresDto.getTitle());
					destLng = addresDto.getLongitude();
					destLat = addresDto.getLatitude();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created in initViews and used by loadLine, the add button and the delete icons.
	 */
	WayStationAdapter wayStationAdapter;

	/**
	 * Shows the way stations as a grid of deletable chips. The list it reads is the activity's own
	 * list, so any change made through either one is seen by both.
	 */
	public class WayStationAdapter extends BaseAdapter {
		private List<String> wayStations = new ArrayList<String>();
		private Context context;

		public WayStationAdapter(Context context, List<String> wayStations) {
			this.context = context;
			this.wayStations = wayStations;
		}

		@Override
		public int getCount() {
			return wayStations.size();
		}

		@Override
		public Object getItem(int position) {
			return wayStations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Stations have no ids of their own, so the row position serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once and their views cached in a tag holder, and recycled rows
			// reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, null);
				viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDelete);
				viewHolder.channelText = (TextView) convertView.findViewById(R.id.tvChannel);
				viewHolder.deleteIcon.setVisibility(View.VISIBLE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.channelText.setText(wayStations.get(position));
			// The listener is rebound on each bind so that it captures the row's current position.
			// It removes by index from the shared list, and the refresh renumbers the rows that
			// follow.
			viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BusLineActivity.this.wayStations.remove(position);
					wayStationAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView deleteIcon;
			TextView channelText;
		}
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

	/**
	 * 隐藏软键盘
	 */
	private void hideInputManager() {
		try {
			// peekDecorView returns null before the window has a decor view, and then nothing is
			// hidden. Any exception is logged and ignored.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			try {
				Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 显示软键盘
	 */
	public void showInputManager() {
		try {
			// Flags 0 requests a normal keyboard show for commentInput; failures are only logged.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(commentInput, 0);

		} catch (Exception e) {
			Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
		}
	}
}
