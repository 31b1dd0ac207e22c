/*
 * Lists three help topics on the FAQ screen, each opening WebViewActivity on its own fixed page
 * URL. It also reports page views and time on screen to Umeng analytics.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

/**
 * 我的——常见问题
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		// title is set here, before onResume reads it for the page-start event, so the start and
		// end events carry the same page name.
		title = "MyServicefeedbackQA";
		setClickListeners();
		// context is assigned after the listeners are attached. This works because onClick can
		// only run after onCreate returns.
		context = this;
	}
	private void setClickListeners() {
		// 支付疑惑
		RelativeLayout relativeLayout_payment = (RelativeLayout) findViewById(R.id.re_pay);
		relativeLayout_payment.setOnClickListener(this);
		// 红包相关
		RelativeLayout relativeLayout_redbag = (RelativeLayout) findViewById(R.id.re_redbag);
		relativeLayout_redbag.setOnClickListener(this);
		// 售后说明
		RelativeLayout relativeLayout_after = (RelativeLayout) findViewById(R.id.re_after);
		relativeLayout_after.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three cases build the same intent and differ only in the url extra; an unlisted id
		// starts nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.re_pay:
			//支付疑惑
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("url", "https://web.appsite.example/wap/about/me_paymentproblems_c.html");
			startActivity(intent);
			break;
		case R.id.re_redbag:
			//红包相关
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("url", "https://web.appsite.example/wap/about/me_redexplain_c.html");
			startActivity(intent);
			break;
		case R.id.re_after:
			//售后说明
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("url", "https://web.appsite.example/wap/about/me_serviceexplain_c.html");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPageEnd uses the same title as onPageStart so that Umeng pairs the two events.
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
}
