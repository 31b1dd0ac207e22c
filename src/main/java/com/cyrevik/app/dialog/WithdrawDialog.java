/*
 * Shows a dialog with one text field and up to two buttons, 80% of the screen wide. Which buttons
 * are visible is fixed at construction, and click handlers can be attached before or after
 * showing. The entered text is read through the static getMoney(), which reads the EditText from
 * whichever WithdrawDialog ran onCreate last. A TextWatcher replaces a lone "0" with "1" and
 * removes digits past the second after the decimal point.
 */
package com.cyrevik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrevik.app.R;
import com.cyrevik.app.widget.photoview.ScreenMetrics;

public class WithdrawDialog extends Dialog {

	private Button leftButton;
	private Button rightButton;
	private View.OnClickListener leftListener;
	private View.OnClickListener rightListener;

	private boolean showRightButton;
	private boolean showLeftButton;
	/**
	 * Static, so it is shared by every instance: each onCreate overwrites it, and it stays null
	 * until the first onCreate runs, so getMoney() throws NullPointerException before that.
	 */
	private static EditText money;
	private Context context;

	/**
	 * 含有两个按钮
	 */
	public WithdrawDialog(Context context, boolean showRightButton, boolean showLeftButton) {
		super(context, R.style.dialog);

		this.context = context;
		this.showRightButton = showRightButton;
		this.showLeftButton = showLeftButton;
	}

	/**
	 * Returns the text trimmed of surrounding whitespace with no numeric check; only the watcher
	 * in onCreate limits what can be typed.
	 */
	public static String getMoney() {
		return money.getText().toString().trim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tixian);

		setCanceledOnTouchOutside(true);
		setCancelable(true);
		getWindow().setBackgroundDrawable(new BitmapDrawable());

		// 控件位置

		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		money = (EditText) findViewById(R.id.et_money);
		// Applies a listener that a setter stored before the views existed; a listener set after
		// this point is applied directly by the setter.
		if (leftListener != null) {
			leftButton.setOnClickListener(leftListener);
		}
		if (rightListener != null) {
			rightButton.setOnClickListener(rightListener);
		}

		// 根据用户的选择是否显示按钮
		if (!showRightButton) {
			// GONE rather than INVISIBLE, so the hidden button also gives up its space in the
			// layout.
			rightButton.setVisibility(View.GONE);
		}

		if (!showLeftButton) {
			leftButton.setVisibility(View.GONE);
		}
		money.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入后三位的时候不能在输入
				String edt = s.toString();
				// A lone "0" becomes "1". setText runs this watcher again with "1", which passes
				// both checks unchanged, and the caret is then moved to the end.
				if (edt.equals("0")) {
					edt = "1";
					money.setText("1");
					money.setSelection(edt.length());
				}
				// 判断是否有小数点
				int indexOf = edt.indexOf(".");
				// A leading "." sits at index 0 and is checked as well, so ".123" is trimmed too.
				if (indexOf >= 0) {
					// Counts the characters after the point: for "12.345", indexOf is 2 and 6 - 2
					// - 1 = 3 > 2, so the character at index 5 (indexOf + 3) is deleted, leaving
					// "12.34".
					if (edt.length() - indexOf - 1 > 2) {
						Toast.makeText(context, "只能输入两位小数", Toast.LENGTH_SHORT).show();
						// Only one character is removed per pass, but each delete runs the watcher
						// again, so a pasted "1.2345" is trimmed first to "1.235" and then to
						// "1.23", with a toast each time.
						s.delete(indexOf + 3, indexOf + 4);
					}
				}

			}

		});
	}

	/**
	 * The buttons exist only once onCreate has run, which Dialog does on the first show(). A
	 * listener set earlier is kept and applied there.
	 */
	public void setOnLeftBtnClickListener(android.view.View.OnClickListener onClickListener) {
		leftListener = onClickListener;

		if (leftButton != null) {
			leftButton.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Same deferral as setOnLeftBtnClickListener, for the right button.
	 */
	public void setOnRightBtnClickListener(android.view.View.OnClickListener onClickListener) {
		rightListener = onClickListener;

		if (rightButton != null) {
			rightButton.setOnClickListener(onClickListener);
		}

	}

	/**
	 * 显示Dialog
	 * 
	 */
	@Override
	public void show() {
		// 设置dialog宽度为屏幕的80%
		super.show();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// As in UpdateProgressDialog, context must be an Activity, and the width becomes 80% of
		// the screen width, truncated to an int.
		ScreenMetrics metrics = new ScreenMetrics((Activity) context);
		params.width = (int) (metrics.getWidth() * 0.8);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

}
