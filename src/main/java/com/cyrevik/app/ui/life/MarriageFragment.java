/*
 * Collects a birth date and birth hour for a man and a woman through pickers, sends them to the
 * MobAPI Marriage service and shows the returned fields in a result panel. Birth dates are kept
 * only as the text of their TextViews, in "year-month-day" form. Each hour is held in its own
 * field, because only the hour part of the picked time is sent. The search button checks that each
 * side is complete, shows a progress dialog and calls the API; onSuccess dismisses the dialog and
 * fills the result text, and onError dismisses it and shows a toast.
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
import com.mob.mobapi.apis.Marriage;
import com.cyrevik.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 *@Desc 婚姻配对
 */
public class MarriageFragment extends Fragment implements View.OnClickListener, APICallback {
    private Context context;

    /**
     * The two birth TextViews also serve as state: their text is what gets validated and sent.
     */
    private TextView manBirthText, manHoursText, womanBirthText, womanHoursText, resultText;
    private RelativeLayout resultLayout;

    /**
     * Hour parts only; the minute is displayed but never sent. Both stay null until picked, which
     * blocks the search.
     */
    private String manHour, womanHour;

    ProgressDialog progressDialog;
    /**
     * Fetched once in onActivityCreated and reused for every search.
     */
    private Marriage marriageApi;

    public static MarriageFragment initInfo() {
        MarriageFragment fragment = new MarriageFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        progressDialog = new ProgressDialog(context);
        marriageApi = (Marriage) MobAPI.getAPI("Marriage");

        manBirthText = (TextView)getView().findViewById(R.id.tv_man_birth);
        manHoursText = (TextView)getView().findViewById(R.id.tv_man_hours);
        womanBirthText = (TextView)getView().findViewById(R.id.tv_woman_birth);
        womanHoursText = (TextView)getView().findViewById(R.id.tv_woman_hours);
        // The result panel is made visible only on a successful response.
        resultLayout = (RelativeLayout)getView().findViewById(R.id.re_result);
        resultText = (TextView)getView().findViewById(R.id.tv_result);

        getView().findViewById(R.id.re_man_birth).setOnClickListener(this);
        getView().findViewById(R.id.re_man_hours).setOnClickListener(this);
        getView().findViewById(R.id.re_woman_birth).setOnClickListener(this);
        getView().findViewById(R.id.re_woman_hours).setOnClickListener(this);
        getView().findViewById(R.id.btn_search).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_man_birth:
                // A new picker is built on each tap, with selectable years limited by setRange.
                DatePicker datePicker = new DatePicker(getActivity());
                datePicker.setRange(1970, 2017);
                datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // Joins the picker strings with dashes, e.g. year "1990", month "5", day
                        // "1" give "1990-5-1"; this text is what queryMarriage receives.
                        manBirthText.setText(year + "-" + month + "-" + day);
                    }
                });
                datePicker.show();
                break;
            case R.id.re_man_hours:
                TimePicker timePicker = new TimePicker(getActivity());
                // Hides the picker's top divider line.
                timePicker.setTopLineVisible(false);
                timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        manHoursText.setText(hour + ":" + minute);
                        // E.g. picking hour "08" and minute "30" shows "08:30" but stores only
                        // "08".
                        manHour = hour;
                    }
                });
                timePicker.show();
                break;
            case R.id.re_woman_birth:
                // Reuses the local declared in the man's case: a switch body shares one scope, so
                // it is in scope here but must be assigned again.
                datePicker = new DatePicker(getActivity());
                datePicker.setRange(1970, 2017);
                datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        womanBirthText.setText(year + "-" + month + "-" + day);
                    }
                });
                datePicker.show();
                break;
            case R.id.re_woman_hours:
                // Same shared-scope reuse as the date picker above.
                timePicker = new TimePicker(getActivity());
                timePicker.setTopLineVisible(false);
                timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        womanHoursText.setText(hour + ":" + minute);
                        womanHour = hour;
                    }
                });
                timePicker.show();
                break;
            case R.id.btn_search:
                // The date is checked through its displayed text and the hour through its field; a
                // side missing either one stops the search with a toast.
                if (TextUtils.isEmpty(manBirthText.getText()) || TextUtils.isEmpty(manHour)) {
                    Toast.makeText(context, "请完整选择男方信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(womanBirthText.getText()) || TextUtils.isEmpty(womanHour)) {
                    Toast.makeText(context, "请完整选择女方信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                progressDialog.show();
                // Arguments go in the order man date, man hour, woman date, woman hour.
                marriageApi.queryMarriage(manBirthText.getText().toString(), manHour, womanBirthText.getText().toString(), womanHour, this);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.life_fragment_marriage, null);
    }

    @Override
    public void onError(API api, int i, Throwable throwable) {
        // Dismissed before the toast so the dialog does not stay up after a failure.
        progressDialog.dismiss();
        throwable.printStackTrace();
        Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(API api, int i, Map<String, Object> result) {
        progressDialog.dismiss();

        // The panel is shown before the map is read, so it becomes visible on every success
        // callback.
        resultLayout.setVisibility(View.VISIBLE);
        HashMap resultMap = (HashMap) com.mob.tools.utils.R.forceCast(result.get("result"));
        // Each line pairs a label with one key from the result map, in a fixed order; the keys are
        // read exactly as spelled, so they must match the response's keys.
        resultText.setText("匹配结果：" + com.mob.tools.utils.R.toString(resultMap.get("marriageType"))
                + "\n男阴历：" + com.mob.tools.utils.R.toString(resultMap.get("menLunar"))
                + "\n男农历：" + com.mob.tools.utils.R.toString(resultMap.get("menLunarTime"))
                + "\n男类型：" + com.mob.tools.utils.R.toString(resultMap.get("menMarriage"))
                + "\n男属相：" + com.mob.tools.utils.R.toString(resultMap.get("menZodiac"))
                + "\n女阴历：" + com.mob.tools.utils.R.toString(resultMap.get("womanLunar"))
                + "\n女农历：" + com.mob.tools.utils.R.toString(resultMap.get("wonmanLuarTime"))
                + "\n女类型：" + com.mob.tools.utils.R.toString(resultMap.get("wonmanMarriage"))
                + "\n女属相：" + com.mob.tools.utils.R.toString(resultMap.get("wonmanZodiac")));
    }
}
