/*
 * Collects a birth date and hour through picker dialogs, sends them to the MobAPI "Horoscope"
 * service, and shows four fields of the reply. onActivityCreated binds the views and click
 * listeners and creates the progress dialog and API handle. onClick either opens a picker or, once
 * both inputs are set, shows the dialog and starts the query with this fragment as callback. Both
 * onSuccess and onError hide the dialog. Then onSuccess fills and reveals the result area, and
 * onError shows a toast.
 */
package com.cyrevik.app.ui.life;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.TimePicker;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;
import com.mob.mobapi.MobAPI;
import com.mob.mobapi.apis.Horoscope;
import com.cyrevik.app.R;

import java.util.HashMap;
import java.util.Map;

public class HoroscopeFragment extends Fragment implements View.OnClickListener, APICallback {
	private TextView birthView, hoursView, resultView;
	private Horoscope horoscopeApi;
	private RelativeLayout resultLayout;
	private Context context;
	/**
	 * Holds only the hour chosen in the time picker. The minute is shown in hoursView but is never
	 * sent.
	 */
	private String selectedTime;
	public static HoroscopeFragment initInfo() {
		return new HoroscopeFragment();
	}
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// Created here because the search click and both callbacks use it. onActivityCreated runs
		// after onCreateView, so getView below returns the inflated layout.
		progressDialog=new ProgressDialog(context);
		horoscopeApi = (Horoscope) MobAPI.getAPI("Horoscope");
		
		birthView = (TextView)getView().findViewById(R.id.tv_birth);
		hoursView = (TextView)getView().findViewById(R.id.tv_hours);
		resultView = (TextView)getView().findViewById(R.id.tv_result);
		resultLayout = (RelativeLayout)getView().findViewById(R.id.re_result);
		getView().findViewById(R.id.re_birth).setOnClickListener(this);
		getView().findViewById(R.id.re_hours).setOnClickListener(this);
		getView().findViewById(R.id.btn_search).setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			// Checks the date text and selectedTime, not hoursView, since selectedTime is what the
			// query sends.
			if(TextUtils.isEmpty(birthView.getText().toString())||TextUtils.isEmpty(selectedTime)){
				Toast.makeText(context, "请选择完整信息", Toast.LENGTH_SHORT).show();
				return;
			}
			progressDialog.show();
			
			// The date is the year-month-day text built by the date picker, for example year
			// "1990", month "05" and day "12" giving "1990-05-12".
			horoscopeApi.queryHoroscope(birthView.getText().toString(), selectedTime, this);
			break;
		case R.id.re_birth:
			DatePicker datePicker = new DatePicker(getActivity());
			// Limits the selectable years to 1970 through 2017.
			datePicker.setRange(1970, 2017);
			datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {

				@Override
				public void onDatePicked(String year, String month, String day) {
					birthView.setText(year + "-" + month + "-" + day);
				}

			});
			datePicker.show();
			break;
		case R.id.re_hours:
			TimePicker timePicker = new TimePicker(getActivity());
			timePicker.setTopLineVisible(false);
			timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
				@Override
				public void onTimePicked(String hour, String minute) {
					hoursView.setText(hour + ":" + minute);
					// Keeps just the hour for the query, for example "08" from a pick of 08:30.
					selectedTime=hour;
				}
			});
			timePicker.show();
			break;
		default:
			break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.life_fragment_horoscope, null);
	}

	ProgressDialog progressDialog;
	
	@Override
	public void onError(API api, int action, Throwable throwable) {
		
		progressDialog.dismiss();
		throwable.printStackTrace();
		Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(API api, int action, Map<String, Object> result) {
		
		progressDialog.dismiss();
		// The four fields below are read from this result map, each converted to text before
		// display.
		HashMap<String, Object> data = com.mob.tools.utils.R.forceCast(result.get("result"));
		// The result area becomes visible only after a successful query.
		resultLayout.setVisibility(View.VISIBLE);
		resultView.setText("八字信息：" + com.mob.tools.utils.R.toString(data.get("horoscope"))+"\n阴历日期："+com.mob.tools.utils.R.toString(data.get("lunar"))+"\n农历时间："
				+com.mob.tools.utils.R.toString(data.get("lunarDate"))+"\n生肖："+com.mob.tools.utils.R.toString(data.get("zodiac")));
	}
}
