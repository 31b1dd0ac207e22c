// Stand-in for cn.qqtheme.framework:WheelPicker (pickers), not served by Maven Central.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/** The dialog of the pickers: a row of wheels (NumberPickers) with cancel and confirm buttons. */
final class PickerDialog {
    private PickerDialog() {
    }

    static NumberPicker wheel(Activity activity, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return wheel;
    }

    /** Shows the wheels side by side, under a thin line when topLine is set; onConfirm runs on the confirm button. */
    static AlertDialog show(Activity activity, boolean topLine, final Runnable onConfirm, NumberPicker... wheels) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (topLine) {
            View line = new View(activity);
            line.setBackgroundColor(Color.LTGRAY);
            content.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        }
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        for (NumberPicker wheel : wheels) {
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        content.addView(row);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
