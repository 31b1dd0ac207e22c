/*
 * Binds forum comment rows: the list library calls convert for each row, which casts the item to
 * Forum and passes it to bindForum to fill the avatar, name, content, date and buttons. A comment
 * that answers another user shows that user's name as a green link, built by ReplyLinkSpan, which
 * opens their forum profile. The delete button appears only on comments whose author id equals the
 * "fxid" value cached for the current user.
 */
package com.cyrevik.app.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.ui.forum.ForumProfileActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter {

    public CommentAdapter(List list) {
        super(R.layout.item_forum_comment, list);
    }

    protected void bindForum(BaseViewHolder holder, Forum item) {
        AppConfig.imageLoader.displayImage(item.getUserAvatar(),(ImageView) holder.getView(R.id.ivAvatar));
        // Registering these ids sends taps on them to the adapter's item-child click listener,
        // which the host screen handles.
        holder.addOnClickListener(R.id.tvDelete).addOnClickListener(R.id.layout)
                .addOnClickListener(R.id.ivAvatar).addOnClickListener(R.id.tvUserName)
                .addOnClickListener(R.id.tvReply).addOnClickListener(R.id.tvLookReply);
        holder.setText(R.id.tvUserName, item.getUserName());
        TextView tvContent = holder.getView(R.id.tvContent);
        if (item.getReplyUser() != null){
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("回复");
            ssb.append(item.getReplyUser().getUsername());
            ssb.append(":");
            ssb.append(item.getContent());

            // Make the replied-to user name clickable
            String replyText = item.getReplyUser().getUsername();
            // The span starts right after the prefix and covers only the name: with a
            // two-character prefix and the name "Ann", it spans [2, 5), so neither the colon nor
            // the content is clickable.
            int startIndex = "回复".length();
            int endIndex = startIndex + replyText.length();
            ssb.setSpan(new ReplyLinkSpan(item.getReplyUser().getUserId() + ""), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(ssb);
            // A ClickableSpan receives taps only when the TextView uses a link movement method.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
            tvContent.setText(item.getContent());
        }

        if (item.isHasReply()){
            holder.setVisible(R.id.tvLookReply,true);
        }else {
            holder.setVisible(R.id.tvLookReply,false);
        }
        // The time is in seconds. The long literal makes the multiply run in long arithmetic, so
        // 1,600,000,000 × 1000 does not overflow int before it reaches getShortTime.
        holder.setText(R.id.tvDate,"  " + DateUtils2.getShortTime(item.getTime() * 1000l));
        // The cached "fxid" string must parse as an int, or parseInt throws while the row is being
        // bound.
        if (item.getUserId() == Integer.parseInt(UserInfoCache.getInstance(mContext).getUserInfo("fxid"))){
            holder.setVisible(R.id.tvDelete,true);
        }else {
            holder.setVisible(R.id.tvDelete,false);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindForum(helper,(Forum) item);
    }

    /**
     * Span for the replied-to name: the user id is converted to a String and parsed back here. A
     * tap opens ForumProfileActivity with "userId" as an int extra, and the link is drawn green
     * without an underline.
     */
    private class ReplyLinkSpan extends ClickableSpan {
        private int userId;
        public ReplyLinkSpan(String userId) {
            this.userId=Integer.parseInt(userId);
        }

        @Override
        public void onClick(View widget) {
            mContext.startActivity(new Intent(mContext,ForumProfileActivity.class).putExtra("userId",userId));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.text_green));
            ds.setUnderlineText(false);
        }
    }
}
