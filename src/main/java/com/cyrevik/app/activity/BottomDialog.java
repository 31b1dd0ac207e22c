/*
 * Shows an address selector in a dialog that spans the full screen width, is 256 dp tall and sits
 * at the bottom of the screen. Each constructor calls setup, which builds the AddressSelector,
 * makes its view the dialog content and sizes the window. Because of this, the selector exists
 * before any listener is attached. The static show helpers build the dialog with the bottom_dialog
 * style, pass the listener to the selector and display the dialog.
 */
package com.cyrevik.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cyrevik.app.R;
import com.cyrevik.app.widget.AddressSelector;
import com.cyrevik.app.widget.OnAddressSelectedListener;

public class BottomDialog extends Dialog {

	private AddressSelector selector;

	public BottomDialog(Context context) {
		super(context, R.style.bottom_dialog);
		setup(context);
	}

	public BottomDialog(Context context, int themeResId) {
		super(context, themeResId);
		setup(context);
	}

	public BottomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setup(context);
	}

	/**
	 * Scales dp by the display density and adds 0.5 before the int cast, so the result rounds to
	 * the nearest pixel; e.g. 256 dp at density 1.33 gives 340.48 + 0.5 = 340.98, which becomes
	 * 340.
	 */
	private int toPx(Context ctx, int dp) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	private void setup(Context ctx) {
		selector = new AddressSelector(ctx);
		setContentView(selector.getView());
		// The window attributes are read, changed and written back with setAttributes; editing the
		// returned params alone is not enough to apply the width and height.
		Window window = this.getWindow();
		WindowManager.LayoutParams lps = window.getAttributes();
		lps.width = WindowManager.LayoutParams.MATCH_PARENT;
		lps.height = toPx(ctx, 256);
		window.setAttributes(lps);
		window.setGravity(Gravity.BOTTOM);
	}

	public static BottomDialog show(Context context) {
		// Passes a null listener, which the two-argument show hands straight to the selector.
		return show(context, null);
	}

	public static BottomDialog show(Context context,
			OnAddressSelectedListener listener) {
		BottomDialog dialog = new BottomDialog(context, R.style.bottom_dialog);
		// The listener is set after construction, when setup has already created the selector, and
		// before show, so it is in place before the dialog appears.
		dialog.selector.setOnAddressSelectedListener(listener);
		dialog.show();
		return dialog;
	}

	public AddressSelector getSelector() {
		return selector;
	}

	public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
		selector.setOnAddressSelectedListener(listener);
	}

	public void setSelector(AddressSelector selector) {
		this.selector = selector;
	}

}
