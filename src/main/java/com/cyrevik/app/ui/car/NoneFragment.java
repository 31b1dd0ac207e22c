/*
 * Shows an empty-state message in which the word 发布 is red and clickable, and a tap on it opens
 * CarActivity.
 */
package com.cyrevik.app.ui.car;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevik.app.R;

public class NoneFragment extends Fragment {
    private TextView tvNone;

    private void initNoneText(View view) {
        tvNone = (TextView) view.findViewById(R.id.tv_none);
        final String none = "暂时没有相关信息，赶快去发布信息吧";
        // s and e bound the word 发布 as a half-open range, here 12 to 14, and both spans use that
        // range.
        int s = none.indexOf("发布");
        int e = s + "发布".length();
        SpannableStringBuilder style = new SpannableStringBuilder(none);
        style.setSpan(new ForegroundColorSpan(Color.RED), s, e, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置指定位置文字的颜色
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), CarActivity.class));
            }
        }, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        tvNone.setMovementMethod(LinkMovementMethod.getInstance());
        tvNone.setText(style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_none, null);
        initNoneText(view);
        return view;
    }
}
