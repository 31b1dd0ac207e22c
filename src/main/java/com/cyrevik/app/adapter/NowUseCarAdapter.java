/*
 * Binds contact trip records to item_nowusercar rows. convert casts each holder and item and
 * passes them to bindItem, which fills the views and registers the call view's click. The avatar
 * is loaded through the app-wide AppConfig.imageLoader, not through a Fresco view.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NowUseCarAdapter extends BaseQuickAdapter {
    /**
     * The list is used untyped, but convert casts each element to JSONObject, so it must hold only
     * JSONObjects.
     */
    public NowUseCarAdapter(List data) {
        super(R.layout.item_nowusercar,data);
    }

    protected void bindItem(NowUseCarAdapter.ViewHolder holder, JSONObject item) {
        // The shared global loader fetches the avatar URL asynchronously into the CircleImageView.
        AppConfig.imageLoader.displayImage(item.getString("avatar"), holder.avatarView);
        holder.usernameView.setText(item.getString("contacts"));
        holder.startView.setText(item.getString("origin"));
        holder.endView.setText(item.getString("destination"));
        // The type label here reads the "tag" key as received.
        holder.typeView.setText(item.getString("tag"));
        holder.startTimeView.setText(item.getString("dptime"));
        // Taps on tv_call reach the adapter's child-click listener; this adapter handles no clicks
        // itself.
        holder.addOnClickListener(R.id.tv_call);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ViewHolder holder = (ViewHolder)helper;
        // A holder not built by createBaseViewHolder, or an item that is not a JSONObject, makes
        // this cast throw.
        bindItem(holder,(JSONObject) item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private CircleImageView avatarView;
        private TextView usernameView;
        private TextView startView;
        private TextView endView;
        private TextView typeView;
        private TextView startTimeView;
        private TextView callView;

        private PointF anchorPoint = new PointF(.5f, .2f);

        public ViewHolder (final View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            usernameView = (TextView) itemView.findViewById(R.id.tv_username);
            startView = (TextView) itemView.findViewById(R.id.tv_start);
            endView = (TextView) itemView.findViewById(R.id.tv_end);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
            callView = (TextView) itemView.findViewById(R.id.tv_call);
        }

    }
}
