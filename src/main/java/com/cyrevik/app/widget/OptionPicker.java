package com.cyrevik.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevik.app.wheelview.AbstractTextWheelAdapter;
import com.cyrevik.app.wheelview.WheelView;

import java.util.List;

/**
 * Bottom dialog with two wheels side by side, e.g. bank name and card type, under a bar with
 * cancel and submit. Submit hands both chosen texts to the listener and closes the dialog.
 */
public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option, String option2);
    }

    private final Activity activity;
    private final List<String> options;
    private final String[] secondOptions;
    private OnOptionPickListener onOptionPickListener;
    private int animationStyle;
    private int topBackgroundColor = Color.WHITE;
    private String cancelText = "取消";
    private String submitText = "确定";
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int textColorFocus = 0xff0288ce;
    private int textColorNormal = 0xff999999;
    private int lineColor = 0xffcccccc;
    private int offset = 1;
    private int selectedIndex;
    private int textSize = 16;
    private WheelView firstWheel;

    public OptionPicker(Activity activity, List<String> options, String[] secondOptions) {
        this.activity = activity;
        this.options = options;
        this.secondOptions = secondOptions;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.onOptionPickListener = listener;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setTopBackgroundColor(int color) {
        this.topBackgroundColor = color;
    }

    public void setCancelText(String text) {
        this.cancelText = text;
    }

    public void setSubmitText(String text) {
        this.submitText = text;
    }

    public void setCancelTextColor(int color) {
        this.cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        this.submitTextColor = color;
    }

    public void setTextColor(int focusColor, int normalColor) {
        this.textColorFocus = focusColor;
        this.textColorNormal = normalColor;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    /** Rows shown above and below the chosen one. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public int getSelectedOptionIndex() {
        return selectedIndex;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(activity);
        top.setBackgroundColor(topBackgroundColor);
        TextView cancel = barButton(cancelText, cancelTextColor);
        TextView submit = barButton(submitText, submitTextColor);
        top.addView(cancel);
        top.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
        top.addView(submit);
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View line = new View(activity);
        line.setBackgroundColor(lineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(activity);
        firstWheel = new WheelView(activity);
        final WheelView secondWheel = new WheelView(activity);
        firstWheel.setVisibleItems(offset * 2 + 1);
        secondWheel.setVisibleItems(offset * 2 + 1);
        firstWheel.setViewAdapter(new OptionAdapter(options.toArray(new String[options.size()]), firstWheel));
        secondWheel.setViewAdapter(new OptionAdapter(secondOptions, secondWheel));
        firstWheel.setCurrentItem(selectedIndex);
        wheels.addView(firstWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        wheels.addView(secondWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = firstWheel.getCurrentItem();
                dialog.dismiss();
                if (onOptionPickListener != null && !options.isEmpty() && secondOptions.length > 0) {
                    onOptionPickListener.onOptionPicked(options.get(selectedIndex),
                            secondOptions[secondWheel.getCurrentItem()]);
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            if (animationStyle != 0) {
                window.setWindowAnimations(animationStyle);
            }
        }
        dialog.show();
    }

    private TextView barButton(String text, int color) {
        TextView button = new TextView(activity);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(textSize);
        return button;
    }

    /** Text rows coloured by whether they sit in the wheel's chosen row. */
    private class OptionAdapter extends AbstractTextWheelAdapter {

        private final String[] items;
        private final WheelView wheel;

        OptionAdapter(String[] items, WheelView wheel) {
            super(activity, 0, 0, -1, textSize, textSize);
            this.items = items;
            this.wheel = wheel;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(index == wheel.getCurrentItem() ? textColorFocus : textColorNormal);
            }
            return view;
        }
    }
}
