/*
 * Shows one avatar image per JSON object in an adapter-backed list or grid. Each image is loaded
 * from the object's 'member_avatar' value through a SimpleDraweeView. The list is kept by
 * reference, row ids are positions, and the row's view holder is kept in its tag so rows can be
 * reused.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;

import java.util.List;

/**
 * 点赞头像适配器
 */
public class LikeAvatarAdapter extends BaseAdapter {

    /**
     * Shared with the caller. getCount, getItem and getView all read it directly, so edits show up
     * after the adapter is notified.
     */
    private List<JSONObject> items;
    private Context context;
    
    public LikeAvatarAdapter(Context context, List<JSONObject> items) {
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
        AvatarViewHolder holder;
        if (convertView == null) {
            holder = new AvatarViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_dymlike, null);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
            convertView.setTag(holder);
        } else {
            holder = (AvatarViewHolder) convertView.getTag();
        }
        // Uri.parse throws on null, so each item needs a 'member_avatar' string. Setting the URI
        // on every bind replaces whatever image a recycled view showed.
        holder.avatarView.setImageURI(Uri.parse(items.get(position).getString("member_avatar")));
        return convertView;
    }
    
    /**
     * Keeps the looked-up avatar view so recycled rows skip findViewById.
     */
    private static class AvatarViewHolder {
        SimpleDraweeView avatarView;
    }
}
