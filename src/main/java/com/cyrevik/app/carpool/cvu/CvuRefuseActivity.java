package com.cyrevik.app.carpool.cvu;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.carpool.dialogactivity.FreeRefuseActivity;

/**
 * Dialog for a "Cvu-Refuse" or "Txi-Refuse" push: no driver took the 快车 or 出租车 call. It is the
 * 顺风车 refusal dialog with the title of the category in the "cate" extra.
 */
public class CvuRefuseActivity extends FreeRefuseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String cate = getIntent().getStringExtra("cate");
		((TextView) findViewById(R.id.tv_title)).setText("txi".equals(cate) ? "司机未接单-出租车" : "司机未接单-快车");
	}
}
