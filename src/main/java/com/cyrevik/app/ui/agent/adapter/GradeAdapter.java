/*
 * Shows grade options as rows with a name, a struck-through original price, a present price and a
 * gain percentage, plus a radio image marking the one selected grade. convert casts each item to
 * JSONObject, and bindItem compares the row's grade number with selectedGrade to pick the checked
 * or unchecked image. setSeclection changes that shared selection; until it is called, grade 1 is
 * the checked row.
 */
package com.cyrevik.app.ui.agent.adapter;

import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;

import java.util.List;

public class GradeAdapter extends BaseQuickAdapter {
    /**
     * Grade number of the checked row; it starts at 1.
     */
    private int selectedGrade = 1;
    /**
     * Becomes true once setSeclection runs; after that, bindItem no longer sets selectedGrade back
     * to 1.
     */
    private Boolean hasSelection = false;
    public GradeAdapter(List datas) {
        super(R.layout.item_grade, datas);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject node = (JSONObject) item;
        bindItem(viewHolder, node);
    }

    protected void bindItem(ViewHolder holder , JSONObject item) {
        holder.gradeText.setText(item.getString("name"));
        holder.oldPriceText.setText("原价"+item.getString("old_price"));
        // grade must be present: a missing value throws NullPointerException here, and a
        // non-integer one throws NumberFormatException where it is parsed below.
        if (item.getString("grade").equals("3")){
            holder.newPriceText.setText("优惠价"+item.getString("present_price"));
        }else {
            holder.newPriceText.setText("优惠价"+item.getString("present_price"));
        }
        // gain_sharing is shown as a percentage; for example "10" is shown after the label as 10%.
        holder.gainText.setText("收益："+item.getString("gain_sharing")+"%");
        //设置中划线
        holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        if (1 == Integer.valueOf(item.getString("grade")) && !hasSelection){
            selectedGrade = Integer.valueOf(item.getString("grade"));
        }

        // Example: after setSeclection(2), the row with grade "2" gets the checked image, and the
        // rows with grades "1" and "3" get the unchecked one.
        if (selectedGrade == Integer.valueOf(item.getString("grade"))) {
            holder.checkbox.setBackgroundResource(R.drawable.icon_car_radio_checked);
        } else {
            holder.checkbox.setBackgroundResource(R.drawable.icon_car_radio_uncheck);
        }

        // Taps on the radio image are reported with the row position to the adapter's child-click
        // listener.
        holder.addOnClickListener(R.id.rb1);


    }

    /**
     * 设置默认选中
     * @param seclection
     */
    public void setSeclection(int seclection) {
        // Rows already bound keep their image until they are bound again, so the caller must
        // refresh the list to show the new selection.
        this.selectedGrade = seclection;
        hasSelection = true;
    }
    public static class ViewHolder extends BaseViewHolder {
        private PointF hotSpot = new PointF(0.5f, 0.2f);

        private ImageView checkbox;
        private TextView gradeText;
        private TextView oldPriceText;
        private TextView newPriceText;
        private TextView gainText;
        public ViewHolder(View itemView) {
            super(itemView);

            checkbox = (ImageView) itemView.findViewById(R.id.rb1);
            gradeText = (TextView) itemView.findViewById(R.id.tv_grade);
            oldPriceText = (TextView) itemView.findViewById(R.id.tv_oldprice);
            newPriceText = (TextView) itemView.findViewById(R.id.tv_newprice);
            gainText = (TextView) itemView.findViewById(R.id.tv_sy);

        }
    }
}
