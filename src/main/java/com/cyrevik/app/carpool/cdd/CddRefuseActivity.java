package com.cyrevik.app.carpool.cdd;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.carpool.dialogactivity.FreeRefuseActivity;

/**
 * Dialog for a "Cdd-Refuse" push: no designated driver (代驾) took the call. It is the 顺风车
 * refusal dialog with its own title.
 */
public class CddRefuseActivity extends FreeRefuseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("司机未接单-代驾");
	}
}
