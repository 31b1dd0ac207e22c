package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.pay.PayAgentActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agent fee order made by the application (我的 > 代理, no extras) and its WeChat payment, which the server leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
public class AgentOrderActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private AgentApplicationActivity application(Intent intent) throws Exception {
        if (backend == null) {
            backend = Screens.backend("{\"orders\":[],\"agent_grades\":["
                    + "{\"grade\":\"1\",\"name\":\"县级代理\",\"old_price\":\"3000\",\"present_price\":\"1999\",\"gain_sharing\":\"30\"},"
                    + "{\"grade\":\"2\",\"name\":\"市级代理\",\"old_price\":\"9000\",\"present_price\":\"6999\",\"gain_sharing\":\"40\"},"
                    + "{\"grade\":\"3\",\"name\":\"体验代理\",\"old_price\":\"99\",\"present_price\":\"0\",\"gain_sharing\":\"10\"}]}");
            Account.signedIn("k71", "71", "unionid", "u71", "is_agent", "0");
        }
        return Robolectric.buildActivity(AgentApplicationActivity.class, intent).setup().get();
    }

    /** The member picks the grade of that row (and, on a new application, the area) and sends the form: the screen started next. */
    private static Intent apply(AgentApplicationActivity screen, int row) {
        RecyclerView grades = screen.findViewById(R.id.recyclerView);
        Screens.idleUntil("the grades", () -> grades.getAdapter().getItemCount() == 3);
        grades.measure(0, 0);
        grades.layout(0, 0, 1080, 1920);
        grades.getChildAt(row).findViewById(R.id.rb1).performClick();
        if (screen.getIntent().getStringExtra("id") == null) {
            screen.findViewById(R.id.re_location).performClick();
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra("Provincename", "浙江省").putExtra("CityName", "宁波市").putExtra("DistrictName", "鄞州区"));
            ((EditText) screen.findViewById(R.id.et_name)).setText("王芳");
            ((EditText) screen.findViewById(R.id.et_number)).setText("13800138071");
        }
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static AgentOrderActivity order(Intent start, String price) {
        assertEquals(AgentOrderActivity.class.getName(), start.getComponent().getClassName());
        AgentOrderActivity order = Robolectric.buildActivity(AgentOrderActivity.class, start).setup().get();
        Screens.idleUntil("the order", () -> Screens.texts(order).contains(price + "元"));
        return order;
    }

    @Test
    public void theOrderIsForTheGradeAndAreaAppliedForAndStaysUnpaid() throws Exception {
        AgentOrderActivity order = order(apply(application(new Intent()), 1), "6999");
        String texts = Screens.texts(order);
        assertTrue(texts, texts.contains("王芳") && texts.contains("浙江省 宁波市 鄞州区") && texts.contains("2级") && texts.contains("40%"));

        JSONArray orders = backend.data().getJSONArray("orders");
        String kept = orders.toJSONString();
        order.findViewById(R.id.btn_publish).performClick();
        Intent cashier = shadowOf(order).getNextStartedActivity();
        assertEquals(PayAgentActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals(orders.getJSONObject(0).getString("order_sn"), cashier.getStringExtra("order"));
        PayAgentActivity pay = Robolectric.buildActivity(PayAgentActivity.class, cashier).setup().get();
        assertTrue(Screens.texts(pay).contains("¥ 6999"));
        pay.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the hand-over to WeChat", pay::isFinishing);
        assertEquals(kept, orders.toJSONString());
    }

    /** A second application (区县 after 市级) is the order shown and handed to WeChat, with its prepay parameters. */
    @Test
    public void aSecondApplicationIsTheOrderShownAndPaid() throws Exception {
        order(apply(application(new Intent()), 1), "6999");
        AgentOrderActivity second = order(apply(application(new Intent()), 0), "1999");
        assertTrue(Screens.texts(second).contains("1级"));
        second.findViewById(R.id.btn_publish).performClick();
        Intent cashier = shadowOf(second).getNextStartedActivity();
        assertEquals(backend.data().getJSONArray("orders").getJSONObject(1).getString("order_sn"), cashier.getStringExtra("order"));
        PayAgentActivity pay = Robolectric.buildActivity(PayAgentActivity.class, cashier).setup().get();
        assertTrue(Screens.texts(pay).contains("¥ 1999"));
        wechatInstalled();
        pay.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the hand-over to WeChat", pay::isFinishing);
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        assertEquals("1900000109", wechat.getStringExtra("_wxapi_payreq_partnerid"));
        assertTrue(wechat.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        assertEquals("Sign=WXPay", wechat.getStringExtra("_wxapi_payreq_packagevalue"));
    }

    /** WeChat on the phone, as its SDK checks it (its certificate, and the pay entry it names) before handing a payment over. */
    private static void wechatInstalled() throws Exception {
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    @Test
    public void changingTheApplicationChangesTheOrder() throws Exception {
        AgentOrderActivity order = order(apply(application(new Intent()), 1), "6999");
        order.findViewById(R.id.tv_change).performClick();
        AgentOrderActivity changed = order(apply(application(shadowOf(order).getNextStartedActivity()), 0), "1999");
        assertTrue(Screens.texts(changed).contains("1级"));
        assertEquals(1, backend.data().getJSONArray("orders").size());
    }

    @Test
    public void aFreeGradeOpensTheAgentCentreWithoutPaying() throws Exception {
        Intent next = apply(application(new Intent()), 2);
        assertEquals(AgentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", backend.data().getJSONArray("orders").getJSONObject(0).getString("goods_price"));
    }
}
