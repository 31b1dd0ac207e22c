/*
 * Shows the red-packet balance screen. onCreate binds the views; tapping the history label opens
 * ShopRedActivity, and the withdraw button opens a dialog. In that dialog, one option leads to
 * WithdrawActivity (bank card) and the other to WithdrawPayActivity (Alipay).
 */
package com.cyrevik.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

public class RedBagActivity extends BaseActivity {
	private Context context;
	private TextView moneyView;
	private Button withdrawButton;
	private TextView availableView;
	private TextView frozenView;
	private TextView historyView;

	private void showWithdrawDialog() {
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when it is first shown and would overwrite content set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout llTitle = (LinearLayout) window.findViewById(R.id.ll_title);
		llTitle.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText("请选择提现方式");
		// The two content rows of the shared alertdialog layout serve as the two withdrawal
		// choices. Each one shows a toast, starts its activity, then cancels the dialog.
		TextView sureButton = (TextView) window.findViewById(R.id.tv_content1);
		sureButton.setText("银行卡");
		sureButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "银行卡", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, WithdrawActivity.class));
				dialog.cancel();
			}
		});
		TextView cancelButton = (TextView) window.findViewById(R.id.tv_content2);
		cancelButton.setText("支付宝");
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "支付宝", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, WithdrawPayActivity.class));
				dialog.cancel();
			}
		});
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_bag);
		context = this;
		
		historyView = (TextView) findViewById(R.id.tv_history);
		historyView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ShopRedActivity.class));
			}
		});
		moneyView=(TextView)findViewById(R.id.tv_money);
		withdrawButton=(Button)findViewById(R.id.btn_tixian);
		availableView=(TextView)findViewById(R.id.tv_can);
		frozenView=(TextView)findViewById(R.id.tv_frozen);
		withdrawButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWithdrawDialog();
				
			}
		});
	}
}
