package com.cyrevik.app.widget.expandtabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of tab titles; a tap on a tab drops its panel down below the row, a second tap or a tap on
 * the dimmed area closes it. onPressBack closes an open panel and says whether one was open.
 */
public class ExpandTabView extends LinearLayout {

    private static final int SELECTED_COLOR = 0xff04c138;
    private static final int NORMAL_COLOR = 0xff3e3e3e;

    private final ArrayList<TextView> tabs = new ArrayList<TextView>();
    private final ArrayList<View> panels = new ArrayList<View>();
    private PopupWindow popupWindow;
    private LinearLayout popupContent;
    private int openIndex = -1;

    public ExpandTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setValue(ArrayList<String> titles, ArrayList<View> views) {
        removeAllViews();
        tabs.clear();
        panels.clear();
        panels.addAll(views);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextColor(NORMAL_COLOR);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openIndex == index) {
                        onPressBack();
                    } else {
                        openPanel(index);
                    }
                }
            });
            tabs.add(tab);
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    public String getTitle(int position) {
        if (position < 0 || position >= tabs.size()) {
            return "";
        }
        return tabs.get(position).getText().toString();
    }

    public void setTitle(String title, int position) {
        if (position >= 0 && position < tabs.size()) {
            tabs.get(position).setText(title);
        }
    }

    public boolean onPressBack() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    private void openPanel(int index) {
        onPressBack();
        if (index >= panels.size()) {
            return;
        }
        if (popupWindow == null) {
            popupContent = new LinearLayout(getContext());
            popupContent.setOrientation(VERTICAL);
            popupContent.setBackgroundColor(0x80000000);
            popupContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPressBack();
                }
            });
            popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    closed();
                }
            });
        }
        View panel = panels.get(index);
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        popupContent.removeAllViews();
        popupContent.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        openIndex = index;
        tabs.get(index).setTextColor(SELECTED_COLOR);
        if (panel instanceof ExpandPanel) {
            ((ExpandPanel) panel).show();
        }
        popupWindow.showAsDropDown(this);
    }

    private void closed() {
        if (openIndex >= 0) {
            tabs.get(openIndex).setTextColor(NORMAL_COLOR);
            View panel = panels.get(openIndex);
            if (panel instanceof ExpandPanel) {
                ((ExpandPanel) panel).hide();
            }
        }
        openIndex = -1;
    }
}
