/*
 * Backs a ListView of SectionItem rows, each a single TextView, and tracks one selected row.
 * getView stores each row's position as its view tag. The one shared click listener reads that tag
 * back, updates the selection and then passes the click to the outer OnItemClickListener. Text
 * size starts at 0 until setTextSize is called.
 */
package com.cyrevik.app.widget.expandtabview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.SectionItem;

import java.util.List;

public class ChooseItemAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        public void onItemClick(View item, int position);
    }

    private Context context;
    private List<SectionItem> items;
    private int selectedPosition = -1;
    /**
     * Highlighting compares row names with this value, not with selectedPosition, so two rows with
     * the same name are both highlighted.
     */
    private String selectedName = "";
    private Drawable selectedBackground;
    private int normalBackgroundRes;
    private OnItemClickListener itemClickListener;
    private View.OnClickListener clickListener;
    private float textSize;

    public ChooseItemAdapter(Context context, List<SectionItem> items, int selectedBackgroundDrawableRes, int normalBackgroundDrawableRes) {
        super();
        this.context = context;
        this.items = items;
        selectedBackground = this.context.getResources().getDrawable(selectedBackgroundDrawableRes);
        normalBackgroundRes = normalBackgroundDrawableRes;
        initClickListener();
    }

    private void initClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position from the last bind of this possibly recycled row. The
                // selection is refreshed before the outer listener runs, so the listener sees the
                // new state.
                selectedPosition = (Integer) v.getTag();
                setSelectedPosition(selectedPosition);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, selectedPosition);
                }
            }
        };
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

    public int getSelectedPosition() {
        // Covers an index left past the end by setSelectedPositionNoNotify or by a shrunken list.
        // For example, a stored 3 with 2 items returns -1.
        return (items != null) && (selectedPosition < items.size()) ? selectedPosition : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        // Rewritten on every bind because convertView may be a recycled row that still carries
        // another position.
        textView.setTag(position);
        String text = "";
        if ((items != null) && (position < items.size())) {
            text = items.get(position).getItemName();
        }
        // Any name that contains the fixed label is shown as just that label. The highlight check
        // below still uses the full name.
        if (text.contains("不限")) {
            textView.setText("不限");
        } else {
            textView.setText(text);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if ((selectedName != null) && selectedName.equals(text)) {
            textView.setBackgroundDrawable(selectedBackground);
        } else {
            textView.setBackgroundDrawable(context.getResources().getDrawable(normalBackgroundRes));
        }
        // Applied after the background because a background drawable with its own padding replaces
        // padding set earlier.
        textView.setPadding(20, 0, 0, 0);
        textView.setOnClickListener(clickListener);
        return textView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        // An out-of-range position is ignored: the index, the name and the display all stay as
        // they were.
        if ((items != null) && (selectedPosition < items.size())) {
            this.selectedPosition = selectedPosition;
            selectedName = items.get(selectedPosition).getItemName();
            notifyDataSetChanged();
        }
    }

    /**
     * 将数据设置为默认选中项, 并不刷新数据
     */
    public void setSelectedPositionNoNotify(int selectedPosition) {
        // Unlike setSelectedPosition, this stores the index even when it is past the end, but
        // updates the name only when that item exists. The caller must redraw.
        this.selectedPosition = selectedPosition;
        if ((items != null) && (selectedPosition < items.size())) {
            selectedName = items.get(selectedPosition).getItemName();
        }
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
