/*
 * Fills the item_morefind layout, which MoreFindAdapter also uses, from "share_member_avatar",
 * "member_nickname" and the raw "addtime" text. There is no createBaseViewHolder override here.
 */
package com.cyrevik.app.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;

import java.util.List;

public class MoreShareAdapter extends BaseQuickAdapter {
    public MoreShareAdapter(List data) {
        super(R.layout.item_morefind, data);
    }

    protected void bindItem(ViewHolder holder, JSONObject item) {
        holder.avatar.setImageURI(Uri.parse(item.getString("share_member_avatar")));
        holder.nicknameText.setText(item.getString("member_nickname"));
        holder.timeText.setText(item.getString("addtime"));
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // The holder the library passes in is a plain BaseViewHolder, so a new ViewHolder is
        // wrapped around its itemView on every bind. That repeats the three findViewById lookups
        // each time.
        bindItem(new ViewHolder(holder.itemView), (JSONObject) item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private SimpleDraweeView avatar;//头像
        private TextView nicknameText, timeText;//用户名称  时间

        public ViewHolder(View view) {
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.ivAvatar);
            nicknameText = (TextView) view.findViewById(R.id.tvUserName);
            timeText = (TextView) view.findViewById(R.id.tvTime);

        }
    }
}
