package com.cyrevik.app.carpool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

/**
 * Shares a page of the WeChat mini program with a WeChat friend: "path" is the mini-program page
 * (a ride post or the home page) and "title" the card's text. Older WeChat versions open the
 * promotion page with the user's share id instead.
 */
public class CarShareActivity extends BaseActivity {
    private String path;
    private String shareTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carshare);
        path = getIntent().getStringExtra("path");
        shareTitle = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_content)).setText(shareTitle);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            showToast2("请先安装微信");
            return;
        }
        WXMiniProgramObject program = new WXMiniProgramObject();
        program.webpageUrl = "https://web.app.example/share/?smid=" + UserInfoCache.getInstance(this).getUserInfo("fxid");
        program.userName = "YOUR_MINIPROGRAM_ID";
        program.path = path;
        WXMediaMessage message = new WXMediaMessage(program);
        message.title = shareTitle;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (wxApi.sendReq(req)) {
            finish();
        } else {
            showToast2("分享失败");
        }
    }
}
