/*
 * Creates a fragment that shows the group packet detail layout. initInfo puts a JSON object into
 * the arguments under "money_detail" before the fragment is attached, and onCreateView inflates
 * the layout and passes the root view to initViews.
 */
package com.cyrevik.app.redpacket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;

public class RPGroupPacketDetailFragment extends Fragment {

	private void initViews(View view) {

	}

	/**
	 * Factory method: the data goes into the arguments Bundle, not into a field, so the framework
	 * can restore it when it recreates the fragment.
	 */
	public static RPGroupPacketDetailFragment initInfo(JSONObject data) {
		RPGroupPacketDetailFragment fragment = new RPGroupPacketDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("money_detail", data);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Passing null as the parent means the root view's layout_ attributes are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.rp_fragment_group_packet_detail,
				null);
		initViews(view);
		return view;
	}

}
