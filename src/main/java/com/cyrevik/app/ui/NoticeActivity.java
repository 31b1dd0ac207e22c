/*
 * Interaction-messages hub with three rows: follow notices, like notices, and a chat list shown as
 * a web page. The activity is the click listener for all three rows, and onClick routes each tap
 * by view id.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

/**
 * 互动消息界面
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	
	private TextView likeCountView;
	private TextView followCountView;
	private TextView noticeCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		context = this;

		findViewById(R.id.re_follow).setOnClickListener(this);
		findViewById(R.id.re_like).setOnClickListener(this);
		findViewById(R.id.re_msg).setOnClickListener(this);

		followCountView = (TextView) findViewById(R.id.tvFollowCount);
		likeCountView = (TextView) findViewById(R.id.tvLikeCount);
		noticeCountView = (TextView) findViewById(R.id.tvNoticeCount);
	}

	/**
	 * Dispatches on the clicked row's id. The chat list opens in WebViewActivity, with the page
	 * address in the "url" extra and a "tagName" extra; ids other than the three rows do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.re_follow://关注
				startActivity(new Intent(context, NoticeFollowActivity.class));
				break;
			case R.id.re_like://点赞
				startActivity(new Intent(context, NoticeLikeActivity.class));
				break;
			case R.id.re_msg://消息列表
				Intent intent = new Intent();
				intent.setClass( context,WebViewActivity.class);
				intent.putExtra("url", "https://mall.example/wap/tmpl/member/chat_list.html");
				intent.putExtra("tagName", "MyMessagelisat");
				startActivity(intent);
				break;
		}
	}



}
