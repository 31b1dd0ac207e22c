/*
 * Implements a quantity stepper: minus and plus buttons plus an editable number field, all kept in
 * step through the shared count field. Clicks change count and rewrite the field through
 * updateView. Typing goes through afterTextChanged, which parses the text, clamps it to
 * 1..maxValue and sets which buttons are enabled. Both paths pass the count to the listener, so
 * setCallback must be called before the user touches the view.
 */
package com.cyrevik.app.carpool.bus.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyrevik.app.R;

/**
 * Description:加减数量View
 */
public class CounterView extends LinearLayout implements View.OnClickListener,
        TextWatcher {
    private ImageView minusButton;
    private ImageView addButton;
    private EditText countEdit;
    private int count = 1;
    /**
     * Replaced in initView by index 0 of the styled attributes, which also defaults to 100.
     */
    private int maxValue = 100;
    private OnCountChangeListener callback;
    private Context context;
    public void setCallback(OnCountChangeListener callback) {
        this.callback = callback;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context,attrs);
    }
    private void increment() {
        count++;
        updateView();
    }

    private void initView(Context context,AttributeSet attrs) {
        TypedArray ta= context.obtainStyledAttributes(attrs,R.styleable.my_counter_size);
        setMaxValue(ta.getInt(0,100));
        LayoutInflater.from(this.context).inflate(R.layout.model_count_view, this);
        minusButton = (ImageView) findViewById(R.id.iv_count_minus);
        minusButton.setOnClickListener(this);
        addButton = (ImageView) findViewById(R.id.iv_count_add);
        addButton.setOnClickListener(this);
        countEdit = (EditText) findViewById(R.id.et_count);
        countEdit.addTextChangedListener(this);
        ta.recycle();

    }

    /**
     * The watcher is detached around setText so writing the clamped count does not re-enter
     * afterTextChanged; an empty field is left empty.
     */
    private void refresh(boolean rewrite) {
        if (rewrite) {
            countEdit.removeTextChangedListener(this);
            if (!TextUtils.isEmpty(countEdit.getText().toString().trim())) {
                countEdit.setText(String.valueOf(count));
            }
            countEdit.addTextChangedListener(this);
        }
        countEdit.setSelection(countEdit.getText().toString().trim().length());
        callback.change(count);
    }


    private void decrement() {
        count--;
        updateView();
    }

    private void updateView() {
        // Minus works only above 1 and plus only below maxValue.
        minusButton.setEnabled(count > 1);
        addButton.setEnabled(count < maxValue);
        // The watcher is still attached, so this setText also runs afterTextChanged, and the
        // listener hears the count there and again below.
        countEdit.setText(String.valueOf(count));
        countEdit.setSelection(countEdit.getText().toString().trim().length());
        callback.change(count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_count_add:
                increment();
                break;
            case R.id.iv_count_minus:
                decrement();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s)) {
            boolean rewrite = false;
            try {
                // Text that is not an int, such as a number beyond int range, falls to maxValue.
                count = Integer.valueOf(s.toString());
            } catch (NumberFormatException e) {
                count = maxValue;
            }
            // With maxValue 100, typing 250 sets count to 100 and rewrites the field; typing 0
            // rewrites it to 1; exactly 1 or 100 also take the rewrite branch.
            if (count > 1) {
                if (count < maxValue) {
                    minusButton.setEnabled(true);
                    addButton.setEnabled(true);
                } else {
                    rewrite = true;
                    count = maxValue;
                    minusButton.setEnabled(true);
                    addButton.setEnabled(false);
                }
            } else {
                rewrite = true;
                count = 1;
                minusButton.setEnabled(false);
                addButton.setEnabled(true);
            }

            refresh(rewrite);
        } else {//为空
            // A blank field reports 0 to the listener and shows a toast, while the field stays
            // blank.
            count = 0;
            minusButton.setEnabled(false);
            addButton.setEnabled(true);
            Toast.makeText(context,String.format("最少添加%s个数量",1),Toast.LENGTH_SHORT).show();
            refresh(true);
        }
    }
}
