/*
 * Binds second-hand sale items to rows of item_secondsell and supports a selection mode with one
 * checkbox per row. bindSecondSell fills in the avatar, the price, up to three images, the text,
 * the region and the time. startEditMode toggles the checkboxes on rows attached to recyclerView
 * and stores a flag for rows bound later. getCheckList reads those same attached rows and returns
 * the collect ids of the checked items. Because only attached rows are visited, the selection
 * lives in the row views rather than in the data.
 */
package com.cyrevik.app.ui.collect;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class SecondCollectAdapter extends BaseQuickAdapter {

    /**
     * Needed by getCheckList and startEditMode to reach the row views that are currently attached.
     */
    private RecyclerView recyclerView;

    /**
     * Read while binding, so rows bound after startEditMode show or hide their checkbox to match.
     */
    private boolean editMode = false;
    public SecondCollectAdapter(RecyclerView recyclerView, List<SecondSell> data) {
        super(R.layout.item_secondsell, data);
        this.recyclerView = recyclerView;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast holds because createBaseViewHolder creates every holder as a ViewHolder.
        ViewHolder vh = (ViewHolder) helper;
        SecondSell s = (SecondSell) item;
        bindSecondSell(vh, s);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    protected void bindSecondSell(ViewHolder vh, SecondSell s) {

        vh.setVisible(R.id.checkBox,editMode);
        // Every bind clears the checkbox, so a recycled row never carries another item's check,
        // but a checked row that scrolls away and back loses its check.
        vh.setChecked(R.id.checkBox,false);
        vh.avatarView.setImageURI(Uri.parse(s.getUserAvatar()));
        vh.nickView.setText(s.getUserName());
        // Only a null price shows the negotiable label; any other value, even an empty string, is
        // shown after the currency sign.
        if (s.getMoney() == null)
            vh.moneyView.setText("面议");
        else
            vh.moneyView.setText("¥" + s.getMoney());

        List<String> imgs = s.getImgs();
        // As many image views are shown as there are images, up to three; with five images only
        // the first three appear.
        switch (imgs.size()) {
            case 0:
                vh.firstImage.setVisibility(View.GONE);
                vh.secondImage.setVisibility(View.GONE);
                vh.thirdImage.setVisibility(View.GONE);
                break;
            case 1:
                vh.secondImage.setVisibility(View.GONE);
                vh.thirdImage.setVisibility(View.GONE);
                vh.firstImage.setVisibility(View.VISIBLE);
                vh.firstImage.setImageURI(Uri.parse(imgs.get(0)));
                break;
            case 2:
                vh.thirdImage.setVisibility(View.GONE);
                vh.firstImage.setVisibility(View.VISIBLE);
                vh.secondImage.setVisibility(View.VISIBLE);
                vh.firstImage.setImageURI(Uri.parse(imgs.get(0)));
                vh.secondImage.setImageURI(Uri.parse(imgs.get(1)));
                break;
            default:
                vh.firstImage.setVisibility(View.VISIBLE);
                vh.secondImage.setVisibility(View.VISIBLE);
                vh.thirdImage.setVisibility(View.VISIBLE);
                vh.firstImage.setImageURI(Uri.parse(imgs.get(0)));
                vh.secondImage.setImageURI(Uri.parse(imgs.get(1)));
                vh.thirdImage.setImageURI(Uri.parse(imgs.get(2)));
                break;
        }
        vh.contentView.setText(s.getContent());
        // The district is added after a space only when it is not empty, otherwise the city is
        // shown alone.
        if (TextUtils.isEmpty(s.getDistrict()))
            vh.regionView.setText(s.getCity());
        else
            vh.regionView.setText(s.getCity() + " " + s.getDistrict());
        vh.timeView.setText(DateUtils2.getMonth(s.getTime()));

    }


    /**
     * Header rows are subtracted from the adapter position; with one header, the child at adapter
     * position 3 maps to data index 2. Positions outside the data, such as footer rows, are
     * skipped, and checked items that are scrolled off screen are not included.
     */
    public List<String> getCheckList(){
        List<String> checkList = new ArrayList<>();
        int childCount = recyclerView.getChildCount();
        for(int i=0;i<childCount;i++){
            View childAt = recyclerView.getChildAt(i);
            CheckBox checkBox = (CheckBox) childAt.findViewById(R.id.checkBox);
            if(checkBox !=null){
                int position = recyclerView.getChildAdapterPosition(childAt) - getHeaderLayoutCount();
                if(checkBox.isChecked() && position >= 0 && position < getData().size()){
                    SecondSell bean  = (SecondSell) getData().get(position);
                    // The returned ids are each item's collect id as a string, not the item id.
                    checkList.add(String.valueOf(bean.getIsCollect()));
                }
            }
        }
        return checkList;
    }

    /**
     * Leaving edit mode also unchecks the attached boxes, so the next selection starts empty.
     */
    public void startEditMode(boolean isEditMode){
        editMode = isEditMode;
        int childCount = recyclerView.getChildCount();
        for(int i=0;i<childCount;i++){
            View childAt = recyclerView.getChildAt(i);
            CheckBox checkBox = (CheckBox) childAt.findViewById(R.id.checkBox);
            // Rows without a checkbox, such as header, footer or empty views, are skipped.
            if(checkBox ==null){
                continue;
            }
            if(isEditMode){
                checkBox.setVisibility(View.VISIBLE);
            }else{
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(false);
            }
        }
    }



    /**
     * Each row's views are looked up once when the holder is created, and the bind methods then
     * use these fields.
     */
    public static class ViewHolder extends BaseViewHolder {
        SimpleDraweeView avatarView;
        TextView nickView;
        TextView moneyView;
        TextView contentView;
        SimpleDraweeView firstImage;
        SimpleDraweeView secondImage;
        SimpleDraweeView thirdImage;
        TextView regionView;
        TextView timeView;
        CheckBox checkBox;
        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_header);
            nickView = (TextView) itemView.findViewById(R.id.tv_nick);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            firstImage = (SimpleDraweeView) itemView.findViewById(R.id.img1);
            secondImage = (SimpleDraweeView) itemView.findViewById(R.id.img2);
            thirdImage = (SimpleDraweeView) itemView.findViewById(R.id.img3);
            regionView = (TextView) itemView.findViewById(R.id.tv_region);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);

        }
    }
}
