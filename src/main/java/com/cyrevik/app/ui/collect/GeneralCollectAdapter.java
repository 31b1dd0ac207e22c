/*
 * Shows a list of collected General items, each with an avatar, a name, up to three images, text,
 * a location and a date, and lets the user tick rows in an edit mode. The library builds a
 * ViewHolder for each row through createBaseViewHolder and calls convert on each bind, which hands
 * off to bindGeneral. The editMode flag is shared between startEditMode, which updates rows
 * already on screen, and bindGeneral, which applies it to rows bound later. getCheckList reads
 * ticks straight from the attached row views.
 */
package com.cyrevik.app.ui.collect;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class GeneralCollectAdapter extends BaseQuickAdapter {
    private RecyclerView recyclerView;
    private boolean editMode = false;

    public GeneralCollectAdapter(RecyclerView recyclerView, List<General> dataList) {
        super(R.layout.item_general, dataList);
        this.recyclerView = recyclerView;
    }

    /**
     * The image list must be non-null, since its size is read without a check.
     */
    protected void bindGeneral(ViewHolder holder, General general) {
        holder.setVisible(R.id.checkBox,editMode);
        // Every bind clears the tick, so check state lives only in attached views, and a row
        // rebound after scrolling comes back unticked.
        holder.setChecked(R.id.checkBox,false);
        // User's avatar, nick
        holder.avatar.setImageURI(Uri.parse(general.getUserAvatar()));
        holder.nick.setText(general.getUsrName());

        // Up to three pictures
        List<String> imgs = general.getImgs();
        // Each branch sets the visibility of all three slots, since a recycled holder may keep the
        // slots of its previous item. With four or more images, only the first three appear.
        switch (imgs.size()) {
            case 0:
                holder.img1.setVisibility(View.GONE);
                holder.img2.setVisibility(View.GONE);
                holder.img3.setVisibility(View.GONE);
                break;
            case 1:
                holder.img2.setVisibility(View.GONE);
                holder.img3.setVisibility(View.GONE);
                holder.img1.setVisibility(View.VISIBLE);
                holder.img1.setImageURI(Uri.parse(imgs.get(0)));
                break;
            case 2:
                holder.img3.setVisibility(View.GONE);
                holder.img1.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.VISIBLE);
                holder.img1.setImageURI(Uri.parse(imgs.get(0)));
                holder.img2.setImageURI(Uri.parse(imgs.get(1)));
                break;
            default:
                holder.img1.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.VISIBLE);
                holder.img3.setVisibility(View.VISIBLE);
                holder.img1.setImageURI(Uri.parse(imgs.get(0)));
                holder.img2.setImageURI(Uri.parse(imgs.get(1)));
                holder.img3.setImageURI(Uri.parse(imgs.get(2)));
                break;
        }

        // Content
        holder.content.setText(general.getContent());

        // City, province
        holder.city.setText(general.getCity());
        holder.province.setText(general.getProvince());

        // Time
        holder.time.setText(DateUtils2.getMonth(general.getTime()));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The casts require the data list to hold only General items and the holders to come from
        // createBaseViewHolder.
        bindGeneral((ViewHolder) helper, (General) item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Overridden so the library builds this file's ViewHolder, which convert casts to.
        return new ViewHolder(view);
    }

    /**
     * Only attached rows are read, each mapped to its data position through the adapter. Each checked row
     * adds its getIsCollect() value as a string.
     */
    public List<String> getCheckList() {
        List<String> resultIds = new ArrayList<>();
        int count=recyclerView.getChildCount();
        for(int i=0;i<count;i++){
            CheckBox checkBox=recyclerView.getChildAt(i).findViewById(R.id.checkBox);
            if(checkBox!=null&&checkBox.isChecked()){
                // Subtracting the header count turns the adapter position into a data index. A
                // child that is not yet laid out returns NO_POSITION and is skipped by the range
                // check.
                int position=recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i))-getHeaderLayoutCount();
                if(position>=0&&position<getData().size()){
                    resultIds.add(String.valueOf(((General)getData().get(position)).getIsCollect()));
                }
            }
        }
        return resultIds;
    }

    /**
     * Updates the mode for later binds and the checkboxes of rows on screen, without notifying the
     * adapter. Turning edit mode off also clears the visible ticks.
     */
    public void startEditMode(boolean isEdit) {
        editMode = isEdit;
        int count=recyclerView.getChildCount();
        for(int i=0;i<count;i++){
            CheckBox checkBox=recyclerView.getChildAt(i).findViewById(R.id.checkBox);
            if(checkBox!=null){
                if(isEdit){
                    checkBox.setVisibility(View.VISIBLE);
                }else{
                    checkBox.setVisibility(View.GONE);
                    checkBox.setChecked(false);
                }
            }
        }
    }

    /**
     * Caches the item_general views found by id. The checkbox is not cached; it is reached by id
     * through the base holder's helpers.
     */
    public static class ViewHolder extends BaseViewHolder {
        SimpleDraweeView avatar;
        TextView nick;
        TextView content;
        SimpleDraweeView img1;
        SimpleDraweeView img2;
        SimpleDraweeView img3;
        TextView city;
        TextView province;
        TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_header);
            nick = itemView.findViewById(R.id.tv_nick);
            content = itemView.findViewById(R.id.tv_content);
            img1 = itemView.findViewById(R.id.img1);
            img2 = itemView.findViewById(R.id.img2);
            img3 = itemView.findViewById(R.id.img3);
            city = itemView.findViewById(R.id.tv_city);
            province = itemView.findViewById(R.id.tv_province);
            time = itemView.findViewById(R.id.tv_time);
        }
    }
}
