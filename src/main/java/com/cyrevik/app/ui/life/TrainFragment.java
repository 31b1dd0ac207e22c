/*
 * Reads a start and an end station, queries the MobAPI TrainTickets service station to station,
 * and opens TrainActivity with the train list and both station names before finishing the host
 * activity. Only the search button is wired to this listener, so onClick does not check the view
 * id. No progress dialog is shown.
 */
package com.cyrevik.app.ui.life;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;
import com.mob.mobapi.MobAPI;
import com.mob.mobapi.apis.TrainTickets;
import com.cyrevik.app.R;

import java.util.ArrayList;
import java.util.Map;

/**
 *@Desc 火车票
 */
public class TrainFragment extends Fragment implements View.OnClickListener, APICallback {
    private Context context;

    private EditText startInput, endInput;

    public static TrainFragment initInfo() {
        TrainFragment fragment = new TrainFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        startInput = (EditText)getView().findViewById(R.id.et_start);
        endInput = (EditText)getView().findViewById(R.id.et_end);


        getView().findViewById(R.id.btn_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields must be non-empty; otherwise a toast is shown and no request is made.
        if (TextUtils.isEmpty(startInput.getText()) || TextUtils.isEmpty(endInput.getText())) {
            Toast.makeText(context, "请输入完成信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // The API instance is looked up on every click rather than cached.
        TrainTickets trainTickets = (TrainTickets) MobAPI.getAPI("TrainTickets");
        trainTickets.queryByStationToStation(startInput.getText().toString(), endInput.getText().toString(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.life_fragment_train, null);
    }

    @Override
    public void onError(API api, int i, Throwable throwable) {
        throwable.printStackTrace();
        Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(API api, int i, Map<String, Object> result) {
        // A null or empty list ends the callback with no message, leaving the user on the form.
        ArrayList trains = (ArrayList) com.mob.tools.utils.R.forceCast(result.get("result"));

        if (trains == null || trains.size() <= 0)
            return;

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", trains);
        // Station names are read from the inputs again when the response arrives, so edits made
        // while it was pending reach the title.
        bundle.putString("start", startInput.getText().toString());
        bundle.putString("end",endInput.getText().toString());
        // Launched through the stored context, the host activity, and then that activity is
        // finished so Back does not return to the form.
        context.startActivity(new Intent(context, TrainActivity.class).putExtras(bundle));
        getActivity().finish();
    }
}
