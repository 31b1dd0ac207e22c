/*
 * Shows the post-publish screen with five share targets and a close button, and shares the
 * published item as a web-page link through ShareSDK. onCreate reads the url, title and img extras
 * from the launching intent into fields that every share method reads. A click picks the
 * platform's share method, which builds that platform's ShareParams and registers this activity as
 * the listener. The listener callbacks turn each outcome into a Message with what 1 (cancel), 2
 * (error) or 3 (success), and handleMessage shows the matching toast on the main thread.
 */
package com.cyrevik.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyrevik.app.R;
import com.cyrevik.app.utils.CommonUtils;

import java.util.HashMap;

/**
 * 发布成功页面
 */
public class PublishSuccessActivity extends Activity implements Handler.Callback, View.OnClickListener, PlatformActionListener {
    private Context context;
    private String shareUrl, shareTitle, shareImageUrl;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_success);
        context = this;
        // url and title stay null if the caller omits them, and are passed to the share params
        // unchanged.
        shareUrl = getIntent().getStringExtra("url");
        shareTitle = getIntent().getStringExtra("title");
        // TextUtils.isEmpty covers both a missing and an empty img extra, so either case falls
        // back to the fixed logo URL.
        if (TextUtils.isEmpty(getIntent().getStringExtra("img"))){
            shareImageUrl = "https://web.appsite.example/data/upload/delivery/logo.png";
        }else{
            shareImageUrl = getIntent().getStringExtra("img");
        }
        findViewById(R.id.tv_wechat).setOnClickListener(this);
        findViewById(R.id.tv_moment).setOnClickListener(this);
        findViewById(R.id.tv_sina).setOnClickListener(this);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.tv_qzone).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // Bound to the main looper so that toasts posted from ShareSDK callbacks run on the UI
        // thread. It is created here, before any click can start a share.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The what codes are 1 from onCancel, 2 from onError (with the Throwable in obj) and 3
        // from onComplete. arg2 carries the action but is not read here.
        switch (msg.what) {
            case 1: {
                Toast.makeText(context, "用户取消了分享操作", Toast.LENGTH_SHORT).show();
            }
            break;
            case 2: {
                Throwable throwable = (Throwable) msg.obj;
                String toastText = "登录错误: " + throwable.getMessage();
                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                throwable.printStackTrace();
            }
            break;
            case 3: {
                Toast.makeText(context,"分享成功", Toast
                        .LENGTH_SHORT).show();
            }
            break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    public void onCancel(Platform palform, int action) {
        // The toast is not shown here but posted to the main-looper handler, so it is shown on the
        // UI thread.
        Message m = new Message();
        m.what = 1;
        m.arg2 = action;
        handler.sendMessage(m);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_wechat:
                //微信好友
                shareToWechat();
                break;
            case R.id.tv_moment:
                //微信朋友圈
                shareToWechatMoments();
                break;
            case R.id.tv_sina:
                //新浪微博
                shareToSinaWeibo();
                break;
            case R.id.tv_qq:
                //QQ
                shareToQQ();
                break;
            case R.id.tv_qzone:
                //QQ空间
                shareToQZone();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    private void shareToWechat() {
        // Returns before building any params when CommonUtils.isNetWorkConnected reports false,
        // showing a toast instead.
        if (!CommonUtils.isNetWorkConnected(context)) {
            Toast.makeText(context,"请先安装微信",Toast.LENGTH_SHORT).show();
            return;
        }
        Wechat.ShareParams sp = new Wechat.ShareParams();
        // SHARE_WEBPAGE makes the share a link card whose title, text and image describe the page
        // given to setUrl.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareTitle);
        sp.setText("我用示例平台发布了一条本地服务便捷信息，快点开看看吧");
        sp.setImageUrl(shareImageUrl);
        sp.setUrl(shareUrl);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(this);
        wechat.share(sp);
    }

    private void shareToWechatMoments() {
        if (!CommonUtils.isNetWorkConnected(context)) {
            Toast.makeText(context,"请先安装微信",Toast.LENGTH_SHORT).show();
            return;
        }
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // Moments gets the fixed promo sentence as its title as well, not shareTitle.
        sp.setTitle("我用示例平台发布了一条本地服务便捷信息，快点开看看吧");
        sp.setText("我用示例平台发布了一条本地服务便捷信息，快点开看看吧");
        sp.setUrl(shareUrl);
        sp.setImageUrl(shareImageUrl);
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(this);
        wechatMoments.share(sp);
    }

    private void shareToSinaWeibo() {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareTitle);
        sp.setText("我用示例平台发布了一条本地服务便捷信息，快点开看看吧");
        sp.setImageUrl(shareImageUrl);
        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        sina.setPlatformActionListener(this);
        // SSOSetting(false) is set on the platform before share, so it applies to this call.
        sina.SSOSetting(false);
        sina.share(sp);
    }

    private void shareToQQ() {
        // QQ is gated on a client-availability check rather than the network check used by the two
        // WeChat methods.
        if (!CommonUtils.isQQClientAvailable(context)) {
            Toast.makeText(context,"请先安装QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareTitle);
        sp.setText("我用示例平台发布了一条本地服务便捷信息，快点开看看吧");
        sp.setImageUrl(shareImageUrl);
        // QQ and QZone take the link through setTitleUrl, where the WeChat params use setUrl.
        sp.setTitleUrl(shareUrl);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(this);
        qq.share(sp);
    }

    private void shareToQZone() {
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareTitle);
        sp.setText("我用示例平台发布了一条本地服务便捷信息，快点开看看吧");
        sp.setImageUrl(shareImageUrl);
        sp.setTitleUrl(shareUrl);
        // Only QZone also sets a site name and a site URL.
        sp.setSite("示例平台");
        sp.setSiteUrl("http://www.appsite-home.example");
        Platform space = ShareSDK.getPlatform(QZone.NAME);
        space.setPlatformActionListener(this);
        space.share(sp);
    }

    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        // what 3 maps to the success toast; res is not used.
        Message msg = new Message();
        msg.what = 3;
        msg.arg2 = action;
        handler.sendMessage(msg);
    }

    public void onError(Platform palform, int action, Throwable t) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg2 = action;
        msg.obj = t;
        handler.sendMessage(msg);
        t.printStackTrace();
    }
}
