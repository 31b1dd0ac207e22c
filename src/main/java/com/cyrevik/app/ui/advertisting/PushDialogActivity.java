/*
 * Shows a full-width dialog with three linked wheels for province, city and district and returns
 * the chosen names and codes to the caller. Moving a wheel refreshes the selection fields and
 * refills the wheels below it: province leads to city, then city leads to district. The confirm
 * view builds the result Intent with result code 0, and the close layout simply finishes. The
 * selection fields are written by the update methods and read by returnResult; the lookup tables
 * they read are keyed by name or code.
 */
package com.cyrevik.app.ui.advertisting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivityA;
import com.cyrevik.app.wheelview.OnWheelChangedListener;
import com.cyrevik.app.wheelview.WheelView;
import com.cyrevik.app.widg.adapters.WheelArrayAdapter;

public class PushDialogActivity extends BaseActivityA implements OnWheelChangedListener, View.OnClickListener {

    /**
     * 所有省
     */
    private WheelView provinceWheel;
    //    市
    private WheelView cityWheel;
    //    区
    private WheelView districtWheel;

    private TextView confirmView;
    private RelativeLayout closeLayout;
    private Context context;

    /**
     * Binds the views and registers this activity as the change listener on all three wheels. It
     * must run before setupWheels, which uses the wheels.
     */
    private void loadAreaData() {
        confirmView = (TextView) findViewById(R.id.tv_sure);
        closeLayout=(RelativeLayout) findViewById(R.id.re_close);
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);

        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);

        closeLayout.setOnClickListener(this);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

    }

    /**
     * Shows 7 rows on each wheel and fills them starting from the province wheel's current item;
     * updateProvince cascades into the city and district wheels.
     */
    private void setupWheels() {
        provinceWheel.setViewAdapter(new WheelArrayAdapter<String>(this, provinceNames));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        updateProvince();
        updateCity();
    }

    private void returnResult() {
        // For these three provinces, the district name and code are cleared before the result is
        // built.
        if (provinceName.equals("台湾") || provinceName.equals("香港")
                || provinceName.equals("澳门")) {
            districtName = "";
            defaultText = "";
        }
        // Joins the parts with two spaces, so province "A", city "B" and an empty district give "A
        // B  ".
        String provinceDistrictName = provinceName + "  " + cityName
                + "  " + districtName;
        Intent intent = new Intent();
        intent.putExtra("cityname", provinceDistrictName);
        intent.putExtra("id1", selectedCode);
        intent.putExtra("id2", selectedName);
        intent.putExtra("id3", defaultText);
        intent.putExtra("Provincename", provinceName);
        intent.putExtra("CityName", cityName);
        intent.putExtra("DistrictName", districtName);
        setResult(0, intent);
        finish();
    }

    /**
     * Reads the district at the wheel's position from the current city's list. A city with no list
     * gives empty strings, and any exception is only printed.
     */
    private void updateDistrict() {
        try {
            int pCurrent = districtWheel.getCurrentItem();
            String[] districtList = cityDistricts.get(cityName);
            districtName = districtList == null ? "" : districtList[pCurrent];
            defaultText = districtList == null ? "" : districtCodes.get(districtName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The city names and the code list for the selected province code are both indexed by the city
     * wheel position. The district wheel is then reset to its first item.
     */
    private void updateCity() {
        int pCurrent = cityWheel.getCurrentItem();
        try {

            String[] cityList = provinceCities.get(provinceName);
            cityName = cityList == null ? "" : cityList[pCurrent];

            String[] codeList = provinceCodeLists.get(selectedCode);
            selectedName = codeList == null ? "" : codeList[pCurrent];

            String[] Districts = cityDistricts.get(cityName);
            if (Districts == null) {
                // A single empty entry keeps the wheel filled when the city has no districts.
                Districts = new String[]{""};
            }
            WheelArrayAdapter<String> distrlt = new WheelArrayAdapter<String>(
                    this, Districts);
            districtWheel.setViewAdapter(distrlt);
            districtWheel.setCurrentItem(0);
            updateDistrict();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * provinceNames and provinceCodes are parallel arrays indexed by the wheel position. The city
     * wheel is reset to its first item before cascading.
     */
    private void updateProvince() {
        try {
            int pCurrent = provinceWheel.getCurrentItem();
            provinceName = provinceNames[pCurrent];

            selectedCode = provinceCodes[pCurrent];
            String[] cities = provinceCities.get(provinceName);
            if (cities == null) {
                cities = new String[]{""};
            }
            WheelArrayAdapter<String> cityswls = new WheelArrayAdapter<String>(
                    this, cities);

            cityWheel.setViewAdapter(cityswls);
            cityWheel.setCurrentItem(0);

            updateCity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the district branch reads the new index directly; the other branches read the
        // current item through the update methods.
        if (wheel == provinceWheel) {
            updateProvince();
        } else if (wheel == cityWheel) {
            updateCity();
        } else if (wheel == districtWheel) {

            districtName = cityDistricts.get(cityName)[newValue];
            defaultText = districtCodes.get(districtName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                returnResult();
                break;
            case R.id.re_close:
                finish();
                break;
        }
    }

    private void setDialogWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the dialog window to the full width of the default display.
        lp.width = display.getWidth() * 1;
        getWindow().setAttributes(lp);
    }

    /**
     * Sizes the window, calls parseAreaData, binds the views, and only then fills the wheels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushdialog);
        context=this;
        setDialogWidth();
        parseAreaData();
        loadAreaData();
        setupWheels();
    }
}
