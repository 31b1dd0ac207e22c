/*
 * Shows the publish page of the car section and turns its tiles into launchers for separate
 * activities. onCreateView inflates fragment_carpublish. onActivityCreated, which the lifecycle
 * calls afterwards, keeps the host activity as context and attaches this fragment as the click
 * listener of eight tiles. onClick then switches on the clicked view's id and starts the matching
 * activity with an explicit Intent built from that context.
 */
package com.cyrevik.app.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevik.app.R;
import com.cyrevik.app.carpool.cfg.CarForGoodsActivity;
import com.cyrevik.app.carpool.cfp.CarForPersonActivity;
import com.cyrevik.app.carpool.comeon.GoodCarComeActivity;
import com.cyrevik.app.carpool.edc.CarDayPinActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarActivity;
import com.cyrevik.app.carpool.pfc.PerSonForCarActivity;
import com.cyrevik.app.ui.advertisting.PushAdvActivity;

public class FragmentCarpublish extends Fragment implements View.OnClickListener {
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carpublish, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before any listener is attached, so context is already non-null when onClick builds
        // an Intent.
        context = getActivity();
        initClickListeners();
    }

    /**
     * Each id must exist in fragment_carpublish: findViewById returns null for a missing id, and
     * setOnClickListener would then throw NullPointerException.
     */
    private void initClickListeners() {
        getView().findViewById(R.id.tab1).setOnClickListener(this);
        getView().findViewById(R.id.tab2).setOnClickListener(this);
        getView().findViewById(R.id.tab3).setOnClickListener(this);
        getView().findViewById(R.id.tab4).setOnClickListener(this);
        getView().findViewById(R.id.tab5).setOnClickListener(this);
        getView().findViewById(R.id.tab6).setOnClickListener(this);
        getView().findViewById(R.id.tab7).setOnClickListener(this);
        getView().findViewById(R.id.tab8).setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall out of the switch and start nothing.
        switch (v.getId()) {
            //人找车
            case R.id.tab1:
                startActivity(new Intent(context, PerSonForCarActivity.class));
                break;
            //车找人
            case R.id.tab2:
                startActivity(new Intent(context, CarForPersonActivity.class));
                break;
            //货找车
            case R.id.tab3:
                startActivity(new Intent(context, GoodsForCarActivity.class));
                break;
            //车找货
            case R.id.tab4:
                startActivity(new Intent(context, CarForGoodsActivity.class));
                break;
            // tab5 opens CarDayPinActivity and tab7 opens GoodCarComeActivity; these are the two
            // launchers without a label comment.
            case R.id.tab5:
                startActivity(new Intent(context, CarDayPinActivity.class));
                break;
            case R.id.tab7:
                startActivity(new Intent(context, GoodCarComeActivity.class));
                break;
            //广告
            case R.id.tab8:
                startActivity(new Intent(context, PushAdvActivity.class));
                break;
        }
    }
}
