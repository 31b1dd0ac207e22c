// Stand-in for cn.qqtheme.framework:WheelPicker (TimePicker), not served by Maven Central.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.Calendar;

/** Hour (0-23) and minute wheels in a dialog; the picked time goes to the listener as "08", "05". */
public class TimePicker {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private final Activity activity;
    private boolean topLineVisible = true;
    private OnTimePickListener listener;

    public TimePicker(Activity activity) {
        this.activity = activity;
    }

    /** Whether a thin line is drawn above the wheels. */
    public void setTopLineVisible(boolean visible) {
        topLineVisible = visible;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        final NumberPicker hour = PickerDialog.wheel(activity, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = PickerDialog.wheel(activity, 0, 59, now.get(Calendar.MINUTE));
        PickerDialog.show(activity, topLineVisible, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTimePicked(PickerDialog.twoDigits(hour.getValue()),
                            PickerDialog.twoDigits(minute.getValue()));
                }
            }
        }, hour, minute);
    }
}
