/*
 * Binds JSON rows to item_morefind, showing the avatar from "member_avatar", the nickname, and
 * "update_time" formatted through DateUtils2.getTime. createBaseViewHolder supplies the ViewHolder
 * that convert casts to.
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
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

public class MoreFindAdapter extends BaseQuickAdapter {
    public MoreFindAdapter(List data) {
        super(R.layout.item_morefind, data);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    protected void bindItem(ViewHolder holder, JSONObject item) {
        // Nothing catches errors here, so a row without "member_avatar" gives Uri.parse a null and
        // that bind fails.
        holder.avatar.setImageURI(Uri.parse(item.getString("member_avatar")));
        holder.nicknameText.setText(item.getString("member_nickname"));
        holder.timeText.setText(DateUtils2.getTime(item.getString("update_time")));
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem((ViewHolder) holder, (JSONObject) item);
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
