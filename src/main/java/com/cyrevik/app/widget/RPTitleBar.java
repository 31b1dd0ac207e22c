package com.cyrevik.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevik.app.R;

/**
 * Title bar of the red packet screens: a back arrow on the left, the title in the middle, and on
 * the right either an image button or a text button (记录).
 */
public class RPTitleBar extends RelativeLayout {

    private final RelativeLayout leftLayout;
    private final RelativeLayout rightImageLayout;
    private final RelativeLayout rightTextLayout;

    public RPTitleBar(Context context) {
        this(context, null);
    }

    public RPTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        int padding = height / 4;
        setMinimumHeight(height);

        leftLayout = new RelativeLayout(context);
        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.abc_ic_ab_back_material);
        back.setPadding(padding, padding, padding, padding);
        leftLayout.addView(back);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftParams);

        TextView title = new TextView(context);
        title.setText("红包记录");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        rightImageLayout = new RelativeLayout(context);
        ImageView more = new ImageView(context);
        more.setImageResource(android.R.drawable.ic_menu_more);
        more.setPadding(padding, padding, padding, padding);
        rightImageLayout.addView(more);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        imageParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightImageLayout, imageParams);

        rightTextLayout = new RelativeLayout(context);
        TextView record = new TextView(context);
        record.setText("记录");
        record.setGravity(Gravity.CENTER);
        record.setPadding(padding, 0, padding, 0);
        rightTextLayout.addView(record, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        rightTextLayout.setVisibility(View.GONE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        textParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightTextLayout, textParams);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightImageLayoutVisibility(int visibility) {
        rightImageLayout.setVisibility(visibility);
    }

    public void setRightTextLayoutVisibility(int visibility) {
        rightTextLayout.setVisibility(visibility);
    }

    public void setRightTextLayoutClickListener(OnClickListener listener) {
        rightTextLayout.setOnClickListener(listener);
    }
}
