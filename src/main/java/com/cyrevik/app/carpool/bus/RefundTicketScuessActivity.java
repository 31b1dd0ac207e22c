/*
 * Shows the result of a successful refund. It reads a RefundTicket passed in the intent under
 * "refundTicket", prints the ticket amount and the refunded amount, and labels the refund type
 * from the ratio between them. The confirm button and the close icon both just finish the
 * activity.
 */
package com.cyrevik.app.carpool.bus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.bean.RefundTicket;
import com.cyrevik.app.utils.BigDecimalUtils;

public class RefundTicketScuessActivity extends Activity {
	private Context activityContext;

	private Button confirmButton;
	private ImageView closeButton;
	private TextView ticketFeeText, refundFeeText, typeText;

	private RefundTicket refundTicket;

	private void setupWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_refundticketscuess);
		
		Display display = getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.height = (int) (0.8D * display.getHeight());
		params.width = (1 * display.getWidth());
		params.alpha = 1.0F;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER|Gravity.CENTER);
	}

	private void initViews() {
		// The extra must be present. Without it, the getPrice call below throws and the screen
		// fails to open.
		refundTicket = (RefundTicket) getIntent().getSerializableExtra(
				"refundTicket");

		closeButton = (ImageView) findViewById(R.id.iv_delete);
		confirmButton = (Button) findViewById(R.id.btn_sure);

		ticketFeeText = (TextView) findViewById(R.id.tv_ticket_fee);
		refundFeeText = (TextView) findViewById(R.id.tv_refund_fee);
		typeText = (TextView) findViewById(R.id.tv_type);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both amounts arrive as strings that TicketBackMoneyActivity copies from the server's
		// ticket_fee and refund_fee fields.
		String price = refundTicket.getPrice();
		String refundFee = refundTicket.getRefund_fee();

		String ddd = BigDecimalUtils.div(refundFee, price, 2);

		// Each amount is divided by 100 to two decimal places and shown in yuan, so a price of
		// "1250" shows as 12.50.
		ticketFeeText.setText("购票金额：" + BigDecimalUtils.div(price, "100", 2)
				+ "元");
		refundFeeText.setText("退票金额：" + BigDecimalUtils.div(refundFee, "100", 2)
				+ "元");

		// The label depends on the exact two-place string of refund divided by price. A refund of
		// "900" on a price of "1000" gives "0.90" and is labelled as a refund more than two hours
		// before departure. Any other ratio, such as "0.80" or "1.00", is labelled as a refund
		// within two hours.
		if (ddd.equals("0.90")) {
			typeText.setText("退票类型：发车前2小时外退票");
		} else {
			typeText.setText("退票类型：发车前2小时内退票");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = RefundTicketScuessActivity.this;
		this.setupWindow();
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
