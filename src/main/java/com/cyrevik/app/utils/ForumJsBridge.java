/*
 * Exposes methods that JavaScript running in the forum WebView can call. The page can read the
 * cached member key, open the native profile or comment screen for an id, and send a follow count
 * out as a local broadcast.
 */
package com.cyrevik.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.forum.ForumCommentActivity;
import com.cyrevik.app.ui.forum.ForumProfileActivity;

@SuppressLint("JavascriptInterface")
public class ForumJsBridge {

	private Context context;

    private WebView webView;

    public ForumJsBridge(Context context,WebView webView) {
        super();
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface//如果要给JS提供的接口方法，必须加上此注解，否则结果不会回调
    public String getMemberKey(){
        // Reads the "key" entry from the shared user cache on each call, so the page always gets
        // the current value.
        return UserInfoCache.getInstance(context).getUserInfo("key");
    }
    @JavascriptInterface
	public void jumpToForumDynamicAvatar(int userId) {
		// The id travels as the "userId" int extra, which ForumProfileActivity reads back.
		context.startActivity(new Intent(context, ForumProfileActivity.class)
		.putExtra("userId", userId));
	}

	@JavascriptInterface
	public void jumpToForumDynamicComment(int articleId) {
		context.startActivity(new Intent(context, ForumCommentActivity.class).putExtra("articleId", articleId));
	}

	@JavascriptInterface
	public void jumpToForumDynamicFollow(int followNum,String userId) {
		Intent intent = new Intent(
				"com.cyrevik.action.Receiver.Forum.follow");
		intent.putExtra("follow", followNum);
		// LocalBroadcastManager delivers only to receivers registered through it in this process;
		// the intent carries just the "follow" count.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
