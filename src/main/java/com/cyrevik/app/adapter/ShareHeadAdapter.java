/*
 * Shows one avatar per share member from a list of fastjson JSONObjects. Each image URL is read
 * from the share_member_avatar key into the SimpleDraweeView of an item_sharehead row. Rows are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;

import java.util.List;

/**
 * 分享成员头像列表的Adapter
 *
 */

public class ShareHeadAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> items;

    public ShareHeadAdapter(Context context, List<JSONObject> items) {
        this.items = items;
        this.context = context;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sharehead, null);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject object = items.get(position);
        // Uses SimpleDraweeView's String overload of setImageURI, so the raw value is passed
        // without Uri.parse. It is set on every bind so that a recycled cell shows this member's
        // avatar.
        holder.avatar.setImageURI(object.getString("share_member_avatar"));
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView avatar;
    }
}
