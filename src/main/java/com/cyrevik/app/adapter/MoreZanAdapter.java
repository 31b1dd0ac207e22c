/*
 * Binds JSON rows to item_morezan, showing the avatar from "member_avatar" and the name from
 * "member_name". createBaseViewHolder supplies the ViewHolder that convert casts to.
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

public class MoreZanAdapter extends BaseQuickAdapter {
    public MoreZanAdapter(List data) {
        super(R.layout.item_morezan, data);
    }

    protected void bindItem(ViewHolder holder, JSONObject item) {
        // Nothing catches errors here, so a row without "member_avatar" passes null to Uri.parse
        // and that bind fails.
        holder.avatar.setImageURI(Uri.parse(item.getString("member_avatar")));
        holder.nameText.setText(item.getString("member_name"));
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem((ViewHolder) holder, (JSONObject) item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private SimpleDraweeView avatar;//头像
        private TextView nameText;//用户名称

        public ViewHolder(View view) {
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.ivAvatar);
            nameText = (TextView) view.findViewById(R.id.tvUserName);

        }
    }
}
