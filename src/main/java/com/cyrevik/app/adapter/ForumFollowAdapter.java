/*
 * Binds each Forum item to a row layout supplied by the caller, showing only the poster's name and
 * avatar. convert casts the item to Forum and delegates to convertFollow, which loads the avatar
 * through the shared AppConfig.imageLoader. The layout must contain tvUserName and ivAvatar.
 */
package com.cyrevik.app.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Forum;

import java.util.List;

public class ForumFollowAdapter extends BaseQuickAdapter {
    public ForumFollowAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void convertFollow(BaseViewHolder holder, Forum forum) {
        holder.setText(R.id.tvUserName, forum.getUserName());
        AppConfig.imageLoader.displayImage(forum.getUserAvatar(), (ImageView) holder.getView(R.id.ivAvatar));
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        ForumFollowAdapter.this.convertFollow(baseViewHolder, (Forum) o);
    }
}
