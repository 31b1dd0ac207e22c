/*
 * Binds Forum entries to a layout chosen by the caller. It shows the user name in tvUserName and
 * loads the avatar URL into ivAvatar through the shared AppConfig.imageLoader.
 */
package com.cyrevik.app.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Forum;

import java.util.List;

public class NoticeFollowAdapter extends BaseQuickAdapter {
    public NoticeFollowAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void bindFollower(BaseViewHolder holder, Forum item) {

        holder.setText(R.id.tvUserName, item.getUserName());
        AppConfig.imageLoader.displayImage(item.getUserAvatar(), (ImageView) holder.getView(R.id.ivAvatar));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // No custom holder is created, so bindFollower reaches its views by id through
        // BaseViewHolder's setText and getView.
        bindFollower(helper, (Forum) item);
    }
}
