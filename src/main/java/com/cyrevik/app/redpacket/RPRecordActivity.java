/*
 * Shows the signed-in user's received and sent red packet records, one list at a time, in a single
 * fragment container. onCreate starts the server request and then sets up the title bar. The
 * request callback keeps the "bonus_in" and "bonus_out" objects in fields and adds a
 * received-records fragment. The title bar's right text opens a popup whose two entries replace
 * the container's content with a received or sent fragment built from those same fields, so what
 * they show depends on what the last successful load stored.
 */
package com.cyrevik.app.redpacket;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.widget.RPTitleBar;

import org.apache.http.Header;

public class RPRecordActivity extends FragmentActivity {

	private Context context;
	private RPTitleBar titleBar;
	/**
	 * Pixel size of 7dp, used both as the popup's gap from the right edge and as the extra gap
	 * below the title bar.
	 */
	private int popupOffset;
	private PopupWindow popupWindow;
	/**
	 * Both objects are null until a response with code 200 arrives, and they are passed as-is to
	 * the fragment factories.
	 */
	private JSONObject bonusIn;
	private JSONObject bonusOut;
	private ProgressBar progressBar;


	private void initViews() {
		titleBar = (RPTitleBar) findViewById(R.id.title_bar);
		// Converts 7dp to pixels with the screen density; for example, a density of 2.0 gives 14
		// px, and the cast truncates any fraction.
		popupOffset = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 7, getResources()
						.getDisplayMetrics());
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// The right side shows a text button instead of an image, and that text opens the record
		// chooser popup.
		titleBar.setRightImageLayoutVisibility(View.GONE);
		titleBar.setRightTextLayoutVisibility(View.VISIBLE);
		titleBar.setLeftLayoutClickListener(new BackClickListener(this));
		titleBar.setRightTextLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRecordPopup(titleBar);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.rp_activity_record);
		// Only starts the asynchronous request; the results are handled later in the handler's
		// callbacks, which set the fields and add the first fragment.
		loadBonusRecords();
		initViews();
	}

	private void loadBonusRecords() {
		RequestParams params = new RequestParams();
		// The only request parameter is the "key" value read from the cached user info.
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));

		HttpHelper.post("https://shop.example/xfapi/index.php?act=bonus&op=bonus_list", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// On failure the user only sees a toast: the fields keep their previous
						// values and no fragment is added.
						Toast.makeText(context, "服务器连接失败...",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						try {
							// Decodes the body with the platform's default charset.
							String str=new String(responseBody);
							JSONObject jsonObject = JSON
									.parseObject(str);
							// Only a code of 200 updates the two fields; any other code leaves
							// them as they were before this response.
							if (jsonObject.getInteger("code")==200) {
								JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
								 bonusIn = jsonObject1.getJSONObject("bonus_in");
								bonusOut = jsonObject1.getJSONObject("bonus_out");
							}

							// This runs for any parsed response, so the received list is shown
							// first even when the code is not 200. It uses add, not replace, so
							// each successful load puts one more fragment in the container. The
							// answer may come after the user has left the screen and its state was
							// saved, so the commit allows state loss.
							getSupportFragmentManager()
									.beginTransaction()
									.add(R.id.record_fragment_container,
											RPRecordReceiverFragment.initInfo(bonusIn))
									.commitAllowingStateLoss();

						} catch (JSONException e) {
							// Parse or lookup errors are only logged, and the fragment add below
							// is skipped because it sits inside the same try.
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Builds a fresh popup on every click, so each open reinflates the layout and reattaches both
	 * click handlers.
	 */
	private void showRecordPopup(RPTitleBar titleBar) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ViewGroup layout = (ViewGroup) layoutInflater.inflate(
				R.layout.rp_choose_record_popup_layout, null);
		TextView receivedView = (TextView) layout
				.findViewById(R.id.tv_choose_received);
		TextView sendView = (TextView) layout
				.findViewById(R.id.tv_choose_send);

		// The last constructor argument makes the window focusable, which setFocusable repeats
		// below.
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(layout);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置好参数之后再show
		popupWindow.setFocusable(true);
		// 设置背景
		ColorDrawable dw = new ColorDrawable(0x0bffffff);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);

		// 获取titleBar位置
		int[] titleBarCoords = new int[2];
		titleBar.getLocationOnScreen(titleBarCoords);

		// With RIGHT|TOP gravity, x is measured from the window's right edge and y from its top.
		// At 14 px per 7dp and a 96 px title bar, the popup sits 14 px from the right and 110 px
		// down.
		popupWindow.showAtLocation(titleBar, Gravity.RIGHT | Gravity.TOP,
				popupOffset, titleBar.getHeight() + popupOffset);

		receivedView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// replace drops every fragment now in the container, including any added by loads,
				// and shows the received list built from the current bonusIn.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.record_fragment_container,
								RPRecordReceiverFragment.initInfo(bonusIn))
						.commit();
				// Closes the popup after the transaction is committed, so a single tap both
				// switches the list and dismisses the chooser.
				popupWindow.dismiss();
			}
		});
		sendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the received entry, but builds the sent-records fragment from
				// bonusOut.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.record_fragment_container,
								RPRecordSendFragment.initInfo(bonusOut))
						.commit();
				popupWindow.dismiss();
			}
		});
	}

}
