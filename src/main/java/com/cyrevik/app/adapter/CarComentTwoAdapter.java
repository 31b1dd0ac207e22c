/*
 * Fills comment rows with the author's avatar, name and content text, and registers reply and
 * delete views for child clicks. createBaseViewHolder makes the local ViewHolder, so convert can
 * cast to it and hand it to bindComment.
 */
package com.cyrevik.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CarComentTwoAdapter extends BaseQuickAdapter<JSONObject,BaseViewHolder> {

    public CarComentTwoAdapter(List data) {
        super(R.layout.item_carcomenttwo,data);
    }
    protected void bindComment(ViewHolder holder, JSONObject data)  {

        // Images load through the loader held in AppConfig, which the whole app shares.
        AppConfig.imageLoader.displayImage(data.getString("avatar"),holder.avatar);
        holder.userName.setText(data.getString("member_name"));
        // The content passes through StringUtils.setTextColor with the application context, and
        // its result becomes the text, so styling applied there shows in the row.
        holder.contentText.setText(StringUtils.setTextColor(MYApplication.appContext,data.getString("content")));
        // Both reply and delete report through the one child-click listener, so the handler must
        // tell them apart by view id.
        holder.addOnClickListener(R.id.tv_Reply);
        holder.addOnClickListener(R.id.tvDelete);
    }
    public static class ViewHolder extends BaseViewHolder {
        private CircleImageView avatar ;
        private TextView userName,replyButton,deleteButton,contentText;
        public ViewHolder(View rootView) {
            super(rootView);
            this.avatar=rootView.findViewById(R.id.iv_avatar);
            this.userName=rootView.findViewById(R.id.tvUserName);
            this.replyButton=rootView.findViewById(R.id.tv_Reply);
            this.deleteButton=rootView.findViewById(R.id.tvDelete);
            this.contentText=rootView.findViewById(R.id.tvContent);
        }
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, JSONObject data) {
        ViewHolder holder = (ViewHolder) viewHolder;
        bindComment(holder, data);
    }
}
