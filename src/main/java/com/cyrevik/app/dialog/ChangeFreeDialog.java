/*
 * Shows a two-button prompt from dialog_changefree that the user cannot dismiss, with labels from
 * the caller and flags that can hide either button. The constructor just keeps its arguments.
 * onCreate, triggered by the first show(), inflates the layout, removes unwanted buttons and sets
 * the labels. show() then resizes the window to 80% of the screen width. Because the buttons exist
 * only after onCreate, listeners and setRightBtnText must come after show(), or they are ignored.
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

public class ChangeFreeDialog extends Dialog{
	
	private Button leftButton, rightButton;
	private TextView titleView, contentView;
	private Context context;
	private String leftText, rightText;
	private boolean rightVisible, leftVisible;
	/**
	 * show() casts this context to Activity, so passing any other kind of Context fails there.
	 */
	public ChangeFreeDialog(Context context,String leftText, String rightText, boolean rightVisible, boolean leftVisible) {
		super(context, R.style.dialog);
		this.context = context;
		this.leftText = leftText;
		this.rightText = rightText;
		this.rightVisible = rightVisible;
		this.leftVisible = leftVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_changefree);
		// With both set to false, neither the back key nor a touch outside closes the dialog. Only
		// code can dismiss it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		// A flag of false hides the button with GONE, so it leaves no gap in the layout.
		if(!rightVisible)
			rightButton.setVisibility(View.GONE);
		if(!leftVisible)
			leftButton.setVisibility(View.GONE);
		// A null label appears as empty text. Labels are applied even to hidden buttons.
		leftButton.setText(leftText);
		rightButton.setText(rightText);
	}
	public void setOnLeftBtnClickListener(android.view.View.OnClickListener listener) {
		if(leftButton != null)
			leftButton.setOnClickListener(listener);
	}
	public void setOnRightBtnClickListener(android.view.View.OnClickListener listener) {
		if(rightButton != null)
			rightButton.setOnClickListener(listener);
	}
	/**
	 * Changes the live right label. A call before show() finds a null button and has no effect.
	 */
	public void setRightBtnText(String text) {
		if(rightButton != null)
			rightButton.setText(text);
	}

	@Override
	public void show() {
		super.show();
        Window window = getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        ScreenMetrics metrics = new ScreenMetrics((Activity) context);
        // For example, a 1440-pixel screen yields a width of 1152. The height follows the content.
        lp.width = (int) (metrics.getWidth() * .8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

}
