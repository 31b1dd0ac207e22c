package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.cyrevik.app.utils.NativeWebBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityWxPayTest {

    /**
     * An H5 page pays through the "YiJia" bridge: its wxPay(order) builds WeChat's PayReq and hands it over.
     * The test calls the bridge as the page's script would (no script runs here); WeChat itself pays nothing.
     */
    @Test
    public void pageHandsItsOrderToWechat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://shop.example/wap/tmpl/member/recharge.html");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        NativeWebBridge bridge = (NativeWebBridge) shadowOf(WebViewActivity.webView).getJavascriptInterface("YiJia");
        bridge.wxPay("{\"partnerid\":\"1900000109\",\"prepayid\":\"wx2014\",\"noncestr\":\"n1\",\"timestamp\":\"1412000000\","
                + "\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2\"}");
        assertEquals("正常调起支付", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
