/*
 * Inflates the "my" page of the car section and wires four rows to this fragment as click listener
 * once the host activity exists. Clicking re_pingcar starts ApplyCar; the switch has no case for
 * the other three rows. The stored context comes from onActivityCreated, so it is set before any
 * click can arrive.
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
import com.cyrevik.app.carpool.comeon.ApplyCar;

public class FragmentCarMy extends Fragment implements View.OnClickListener {
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carmy, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // getView() inside initClickListeners depends on onCreateView having already returned the
        // inflated layout, which the fragment lifecycle guarantees before onActivityCreated.
        initClickListeners();
    }

    private void initClickListeners() {
        getView().findViewById(R.id.re_xinchen).setOnClickListener(this);
        getView().findViewById(R.id.re_goupiao).setOnClickListener(this);
        getView().findViewById(R.id.re_pingcar).setOnClickListener(this);
        getView().findViewById(R.id.re_share).setOnClickListener(this);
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
        switch (v.getId()) {
            case R.id.re_pingcar:
                // Builds an explicit Intent from the host activity kept in onActivityCreated, so
                // the new screen is pushed onto that activity's task.
                startActivity(new Intent(context, ApplyCar.class));
                break;
        }
    }
}
