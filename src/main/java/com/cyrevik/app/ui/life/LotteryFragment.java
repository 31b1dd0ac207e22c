/*
 * Lets the user pick a lottery type and an optional period, queries the MobAPI Lottery service and
 * opens LotteryActivity with the draw result. Tapping the type row shows the picker at once if the
 * type list is already cached. Otherwise it first requests the list, and the action 2 callback
 * caches it and opens the picker. Picking sets lotteryType, which the search button requires
 * before it requests results; the action 1 callback bundles them and finishes the host activity. A
 * progress dialog is shown before each request and dismissed in both callbacks.
 */
package com.cyrevik.app.ui.life;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.OptionPicker;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;
import com.mob.mobapi.MobAPI;
import com.mob.mobapi.apis.Lottery;
import com.mob.tools.utils.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 彩票开奖
 */
public class LotteryFragment extends Fragment implements View.OnClickListener, APICallback {
    /**
     * Assigned in onActivityCreated and null before it, so toasts and the dialog depend on that
     * callback having run.
     */
    private Context context;

    private TextView typeText;
    private EditText timeInput;

    /**
     * Set only by the picker listener; while null or empty, the search button shows a toast and
     * sends no request.
     */
    private String lotteryType;

    /**
     * Cache of type names from the server; while it is empty, a tap on the type row fetches it
     * instead of showing the picker.
     */
    private ArrayList<String> typeList = new ArrayList<String>();
    /**
     * Array form of typeList for OptionPicker; it is null until a non-null list arrives, which is
     * why showTypePicker runs only after a list is loaded.
     */
    private String[] typeOptions;
    ProgressDialog progressDialog;

    /**
     * 弹出类型选择框
     */
    private void showTypePicker() {
        // A new picker is built on each call from the current typeOptions.
        OptionPicker typePicker = new OptionPicker(getActivity(), typeOptions);
        typePicker.setOffset(3);
        // Preselects the entry at index 1, the second option, not the first.
        typePicker.setSelectedIndex(1);
        typePicker.setTextSize(12);

        typePicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                typeText.setText(option);
                // The picked label itself becomes the type sent to queryLotteryResults.
                lotteryType = (String) R.forceCast(option);
            }
        });
        typePicker.show();
    }

    private void showResult(Map<String, Object> result) {
        // A null or empty map returns silently; the dialog is already dismissed, so the user stays
        // on the form with no message.
        HashMap resultMap = (HashMap) R.forceCast(result.get("result"));
        if (resultMap == null || resultMap.size() == 0)
            return;

        Bundle bundle = new Bundle();
        // The map travels under the key "data"; HashMap is Serializable, so it fits in a Bundle.
        bundle.putSerializable("data",resultMap);
        getActivity().startActivity(new Intent(context, LotteryActivity.class).putExtras(bundle));
        // Finishing the host means Back from LotteryActivity does not return to this form.
        getActivity().finish();
    }

    private void handleTypeList(Map<String, Object> result) {
        // Overwrites the cache; on null it returns before typeOptions is touched, and onClick's
        // null check makes the next tap request again.
        typeList = (ArrayList<String>) R.forceCast(result.get("result"));
        if (typeList == null)
            return;

        // Copies in list order, e.g. three names give a typeOptions of length 3 with the same
        // order.
        typeOptions = new String[typeList.size()];
        int i=0;
        for (String type:typeList) {
            typeOptions[i] = type;
            i++;
        }

        // An empty list opens no picker and leaves typeList empty, so the next tap fetches again.
        if (typeList != null && typeList.size() !=0) {
            showTypePicker();
        }
    }

    public static LotteryFragment initInfo() {
        LotteryFragment fragment = new LotteryFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Context, dialog and view lookups happen here because getView() is set once onCreateView
        // has returned the layout.
        context = getActivity();
        progressDialog = new ProgressDialog(context);

        typeText = (TextView)getView().findViewById(com.cyrevik.app.R.id.tv_type);
        timeInput = (EditText)getView().findViewById(com.cyrevik.app.R.id.et_time);

        getView().findViewById(com.cyrevik.app.R.id.re_type).setOnClickListener(this);
        getView().findViewById(com.cyrevik.app.R.id.btn_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.cyrevik.app.R.id.re_type:
                // Reuses the cached list, so the type list is fetched only until a non-empty one
                // has arrived.
                if (typeList != null && typeList.size() != 0) {
                    showTypePicker();
                } else {
                    progressDialog.show();
                    ((Lottery) R.forceCast(MobAPI.getAPI("Lottery"))).queryLotteryList(this);
                }

                break;
            case com.cyrevik.app.R.id.btn_search:
                if (TextUtils.isEmpty(lotteryType)) {
                    Toast.makeText(context, "请选择彩票种类", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The period text is sent as typed and may be empty; only the type is checked.
                progressDialog.show();
                ((Lottery) R.forceCast(MobAPI.getAPI("Lottery"))).queryLotteryResults(lotteryType, timeInput.getText().toString(), this);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.cyrevik.app.R.layout.life_fragment_lottery, null);
    }

    @Override
    public void onError(API api, int action, Throwable throwable) {
        // The dialog is dismissed first so it never stays up after a failure.
        progressDialog.dismiss();
        throwable.printStackTrace();
        Toast.makeText(context, com.cyrevik.app.R.string.error_raise, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(API api, int action, Map<String, Object> result) {
        // Dismissed before dispatch so it closes even when neither case matches or the result is
        // empty.
        progressDialog.dismiss();
        // 1: 开奖结果, 2: 彩票种类列表
        switch (action) {
            case 1:
                showResult(result);
                break;
            case 2:
                handleTypeList(result);
                break;
            default:
                break;
        }
    }
}
