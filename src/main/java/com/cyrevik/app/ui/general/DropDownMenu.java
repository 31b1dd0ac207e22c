package com.cyrevik.app.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter bar of mMenuCount titles. A tap on a title drops down the list of its column (at most
 * mShowCount rows high) below the bar; picking a row puts the row's name on the title, marks the
 * row and calls the MenuSelectedListener with the row and the column.
 */
public class DropDownMenu extends LinearLayout {

    private int mMenuCount;
    private int mShowCount = 6;
    private boolean showCheck = true;
    private boolean showDivider;
    private boolean isDebug;
    private int mMenuTitleTextSize = 14;
    private int mMenuTitleTextColor = 0xff3e3e3e;
    private int mMenuPressedTitleTextColor = 0xff04c138;
    private int mMenuBackColor = 0xffffffff;
    private int mMenuPressedBackColor = 0xffffffff;
    private int mMenuListTextSize = 14;
    private int mMenuListTextColor = 0xff000000;
    private int mMenuListBackColor = 0xffffffff;
    private int mMenuListSelectorRes;
    private int mCheckIcon;
    private int mUpArrow;
    private int mDownArrow;
    private int mArrowMarginTitle = 5;
    private String[] defaultMenuTitle = new String[0];
    private List<List<SectionItem>> mMenuItems = new ArrayList<List<SectionItem>>();
    private MenuSelectedListener menuSelectedListener;

    private final List<TextView> titleViews = new ArrayList<TextView>();
    private final List<View> dividers = new ArrayList<View>();
    private int[] selectedRows = new int[0];
    private int openColumn = -1;
    private PopupWindow popupWindow;

    public DropDownMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setmMenuCount(int mMenuCount) {
        this.mMenuCount = mMenuCount;
        buildTitles();
    }

    public void setDefaultMenuTitle(String[] titles) {
        this.defaultMenuTitle = titles == null ? new String[0] : titles;
        buildTitles();
    }

    public void setmMenuItems(List<List<SectionItem>> mMenuItems) {
        this.mMenuItems = mMenuItems;
    }

    public void setMenuSelectedListener(MenuSelectedListener listener) {
        this.menuSelectedListener = listener;
    }

    public void setmShowCount(int mShowCount) {
        this.mShowCount = mShowCount;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        refreshTitles();
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setmMenuTitleTextSize(int size) {
        this.mMenuTitleTextSize = size;
        refreshTitles();
    }

    public void setmMenuTitleTextColor(int color) {
        this.mMenuTitleTextColor = color;
        refreshTitles();
    }

    public void setmMenuPressedTitleTextColor(int color) {
        this.mMenuPressedTitleTextColor = color;
    }

    public void setmMenuBackColor(int color) {
        this.mMenuBackColor = color;
        refreshTitles();
    }

    public void setmMenuPressedBackColor(int color) {
        this.mMenuPressedBackColor = color;
    }

    public void setmMenuListTextSize(int size) {
        this.mMenuListTextSize = size;
    }

    public void setmMenuListTextColor(int color) {
        this.mMenuListTextColor = color;
    }

    public void setmMenuListBackColor(int color) {
        this.mMenuListBackColor = color;
    }

    public void setmMenuListSelectorRes(int res) {
        this.mMenuListSelectorRes = res;
    }

    public void setmCheckIcon(int icon) {
        this.mCheckIcon = icon;
    }

    public void setmUpArrow(int icon) {
        this.mUpArrow = icon;
    }

    public void setmDownArrow(int icon) {
        this.mDownArrow = icon;
        refreshTitles();
    }

    public void setmArrowMarginTitle(int dp) {
        this.mArrowMarginTitle = dp;
        refreshTitles();
    }

    private void buildTitles() {
        removeAllViews();
        titleViews.clear();
        dividers.clear();
        int count = mMenuCount > 0 ? mMenuCount : defaultMenuTitle.length;
        selectedRows = new int[count];
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            final int column = i;
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView title = new TextView(getContext());
            title.setText(i < defaultMenuTitle.length ? defaultMenuTitle[i] : "");
            title.setGravity(Gravity.CENTER);
            title.setSingleLine();
            int padding = (int) (10 * density);
            title.setPadding(padding, padding, padding, padding);
            View divider = new View(getContext());
            cell.addView(title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2 * density)));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openColumn == column) {
                        popupWindow.dismiss();
                    } else {
                        openColumn(column);
                    }
                }
            });
            titleViews.add(title);
            dividers.add(divider);
            selectedRows[i] = -1;
            addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        refreshTitles();
    }

    private void refreshTitles() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < titleViews.size(); i++) {
            boolean open = i == openColumn;
            TextView title = titleViews.get(i);
            title.setTextSize(mMenuTitleTextSize);
            title.setTextColor(open ? mMenuPressedTitleTextColor : mMenuTitleTextColor);
            ((View) title.getParent()).setBackgroundColor(open ? mMenuPressedBackColor : mMenuBackColor);
            int arrow = open ? mUpArrow : mDownArrow;
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
            title.setCompoundDrawablePadding((int) (mArrowMarginTitle * density));
            dividers.get(i).setBackgroundColor(open && showDivider ? mMenuPressedTitleTextColor : 0);
        }
    }

    private void openColumn(final int column) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        final List<SectionItem> items = mMenuItems != null && column < mMenuItems.size()
                ? mMenuItems.get(column) : new ArrayList<SectionItem>();
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        content.setBackgroundColor(0x80000000);
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(mMenuListBackColor);
        if (mMenuListSelectorRes != 0) {
            listView.setSelector(mMenuListSelectorRes);
        }
        MenuListAdapter adapter = new MenuListAdapter(items, column);
        listView.setAdapter(adapter);
        int listHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (items.size() > mShowCount && mShowCount > 0) {
            View row = adapter.getView(0, null, listView);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            listHeight = row.getMeasuredHeight() * mShowCount;
        }
        content.addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedRows[column] = position;
                titleViews.get(column).setText(items.get(position).getItemName());
                popupWindow.dismiss();
                if (isDebug) {
                    Log.d("DropDownMenu", "column " + column + " row " + position);
                }
                if (menuSelectedListener != null) {
                    menuSelectedListener.onSelected(view, position, column);
                }
            }
        });
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                openColumn = -1;
                refreshTitles();
            }
        });
        openColumn = column;
        refreshTitles();
        popupWindow.showAsDropDown(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /** Rows of one column in menu_list_item, the chosen row marked with the check icon. */
    private class MenuListAdapter extends BaseAdapter {

        private final List<SectionItem> items;
        private final int column;

        MenuListAdapter(List<SectionItem> items, int column) {
            this.items = items;
            this.column = column;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.tv_menu_item);
            ImageView check = (ImageView) convertView.findViewById(R.id.iv_menu_select);
            text.setText(items.get(position).getItemName());
            text.setTextSize(mMenuListTextSize);
            text.setTextColor(mMenuListTextColor);
            boolean chosen = showCheck && selectedRows[column] == position;
            check.setVisibility(chosen ? View.VISIBLE : View.GONE);
            if (chosen && mCheckIcon != 0) {
                check.setImageResource(mCheckIcon);
            }
            return convertView;
        }
    }
}
