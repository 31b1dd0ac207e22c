/*
 * Shows a two-button dialog from dialog_free with a start point, an end point and a departure
 * time, that the user cannot dismiss. The constructor keeps the three texts and the button flags.
 * onCreate, run on the first show(), inflates the layout, hides flagged buttons and writes the
 * texts. show() then sizes the window to 80% of the screen width. The listener setters work only
 * after show() has created the buttons.
 */
package com.cyrevik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.widget.photoview.ScreenMetrics;

/*
 * 免费弹出框，显示起点、终点和出发时间
 * */
public class FreeDialog extends Dialog{
	
	private Button leftButton, rightButton;
	private TextView startView, endView, timeView;
	private Context context;
	private String startText, endText, timeText;
	private boolean rightVisible, leftVisible;
	/**
	 * The context must be an Activity, since show() casts it for screen metrics.
	 */
	public FreeDialog(Context context, String startText, String endText, String timeText, boolean rightVisible, boolean leftVisible) {
		super(context, R.style.dialog);
		this.context = context;
		this.startText = startText;
		this.endText = endText;
		this.timeText = timeText;
		this.rightVisible = rightVisible;
		this.leftVisible = leftVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_free);
		// Neither the back key nor an outside touch closes this dialog. It stays until code
		// dismisses it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		startView = (TextView) findViewById(R.id.tvfree_start);
		endView = (TextView) findViewById(R.id.tvfree_end);
		timeView = (TextView) findViewById(R.id.tv_start_time);
		// GONE frees the hidden button's space in the layout.
		if(!rightVisible)
			rightButton.setVisibility(View.GONE);
		if(!leftVisible)
			leftButton.setVisibility(View.GONE);
		startView.setText(startText);
		endView.setText(endText);
		// The time is appended to a fixed label, so "08:30" shows after that label. A null
		// timeText becomes the literal text "null" through string concatenation, unlike the null
		// start or end texts, which show as empty.
		timeView.setText("出发时间： "+timeText);
	}
	/**
	 * Before show() the button is null and the listener is quietly discarded.
	 */
	public void setOnLeftBtnClickListener(android.view.View.OnClickListener listener) {
		if(leftButton != null)
			leftButton.setOnClickListener(listener);
	}
	public void setOnRightBtnClickListener(android.view.View.OnClickListener listener) {
		if(rightButton != null)
			rightButton.setOnClickListener(listener);
	}

	@Override
	public void show() {
		super.show();
        Window window = getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        ScreenMetrics metrics = new ScreenMetrics((Activity) context);
        // For example, a 720-pixel-wide screen gives a 576-pixel dialog.
        lp.width = (int) (metrics.getWidth() * .8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

}
