// Stand-in for cn.qqtheme.framework:WheelPicker (OptionPicker, old API), not served by Maven Central.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

/** One wheel over the given options in a dialog; the picked option goes to the listener. */
public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    private final Activity activity;
    private final String[] options;
    private int selectedIndex;
    private int textSize;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * Rows shown on each side of the selected one. The platform wheel used here always shows one on
     * each side, so the value has no effect.
     */
    public void setOffset(int offset) {
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** In sp; applied where the platform wheel supports it (Android 10 and later). */
    public void setTextSize(int size) {
        textSize = size;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (options == null || options.length == 0) {
            return;
        }
        final NumberPicker wheel = PickerDialog.wheel(activity, 0, options.length - 1, selectedIndex);
        wheel.setDisplayedValues(options);
        if (textSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
        }
        PickerDialog.show(activity, true, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOptionPicked(options[wheel.getValue()]);
                }
            }
        }, wheel);
    }
}
