package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The agent centre (我的 > 代理 for an agent, no extras): his 发展人, earnings, clients, income detail (worked out from the agent's orders), the agent's QR codes. */
@RunWith(RobolectricTestRunner.class)
public class AgentActivityTest {
    /** Paid yesterday at noon, and now (unix times). */
    private static final long YESTERDAY = java.time.LocalDate.now().minusDays(1).atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond(),
            NOW = System.currentTimeMillis() / 1000;
    private static final String AGENT = "{\"members\":[{\"member_id\":\"81\",\"unionid\":\"u81\",\"key\":\"k81\",\"member_nickname\":\"王芳\",\"member_avatar\":\"\","
            + "\"grade\":\"2\",\"gain_sharing\":\"40\",\"area\":\"宁波市\",\"noid\":\"A081\",\"pattern\":\"0\",\"agent_id\":\"80\"},"
            + "{\"member_id\":\"80\",\"unionid\":\"u80\",\"member_nickname\":\"赵总\"},{\"member_id\":\"82\",\"member_nickname\":\"客户甲\",\"phone\":\"13800138082\"},{\"member_id\":\"83\",\"member_nickname\":\"客户乙\",\"phone\":\"13800138083\"}],"
            + "\"agent_incomes\":[{\"agent\":\"u81\",\"member_id\":\"84\",\"member_name\":\"李四\"}],\"agent_commissions\":[{\"agent\":\"u81\",\"member_id\":\"84\","
            + "\"amount\":\"30\",\"addtime\":\"1760000000\"},{\"agent\":\"u81\",\"member_id\":\"84\",\"amount\":\"6\",\"addtime\":\"" + YESTERDAY + "\"}],"
            + "\"agent_clients\":[{\"agent\":\"u81\",\"member_id\":\"82\",\"member_nickname\":\"客户甲\",\"member_avatar\":\"\",\"member_time\":\"2026-11-02\"},"
            + "{\"agent\":\"u81\",\"member_id\":\"83\",\"member_nickname\":\"客户乙\",\"member_avatar\":\"\",\"member_time\":\"2026-11-05\"},{\"agent\":\"u99\",\"member_nickname\":\"别人的客户\"}],"
            + "\"agent_client_posts\":[{\"agent\":\"u81\",\"member_id\":\"82\",\"order_amount\":\"10\",\"payment_time\":\"" + YESTERDAY + "\"},"
            + "{\"agent\":\"u81\",\"member_id\":\"82\",\"order_amount\":\"5\",\"payment_time\":\"1760000000\"},"
            + "{\"agent\":\"u81\",\"member_id\":\"83\",\"order_amount\":\"7\",\"payment_time\":\"1760100000\"},"
            + "{\"agent\":\"u81\",\"member_id\":\"83\",\"order_amount\":\"4\",\"payment_time\":\"" + NOW + "\"},"
            + "{\"agent\":\"u99\",\"member_id\":\"83\",\"order_amount\":\"50\",\"payment_time\":\"1760100000\"}],"
            + "\"orders\":[{\"info\":1,\"unionid\":\"u80\",\"username\":\"赵总\",\"phone\":\"13900000079\",\"grade\":\"1\"},"
            + "{\"info\":2,\"unionid\":\"u80\",\"username\":\"赵总\",\"phone\":\"13900000080\",\"grade\":\"1\"}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private static String rows(RecyclerView list, int count) {
        Screens.idleUntil("the rows", () -> list.getAdapter().getItemCount() >= count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), sb);
        }
        return sb.toString();
    }

    private static String figure(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void agentCentreShowsFiguresEarningsAndIncome() throws Exception {
        backend = Screens.backend(AGENT);
        Account.signedIn("k81", "81", "unionid", "u81");
        AgentActivity screen = Robolectric.buildActivity(AgentActivity.class).setup().get();
        Fragment earn = screen.getSupportFragmentManager().getFragments().get(0);
        TextView clients = earn.getView().findViewById(R.id.tv_myclient);
        Screens.idleUntil("the agent", () -> "我的客户：2".equals(clients.getText().toString()));
        assertTrue(Screens.texts(screen).contains("等级：2级"));
        // his 发展人's phone is that of his newest agent application
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("发展人：赵总") && Screens.texts(screen).contains("发展人电话：13900000080"));
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("累计收益：26元")); // the months' 10+5+7+4
        // the month earnings: the agent's orders summed per month paid
        RecyclerView months = earn.getView().findViewById(R.id.recyclerView);
        rows(months, 2);
        assertEquals("2025-10 12元", figure(months, months.getChildCount() - 1, R.id.tv_data) + " " + figure(months, months.getChildCount() - 1, R.id.tv_money));

        // each client's income: all, this month, yesterday
        Fragment income = screen.getSupportFragmentManager().getFragments().get(2);
        RecyclerView incomes = income.getView().findViewById(R.id.recyclerView);
        String incomeRows = rows(incomes, 2);
        assertTrue(incomeRows, incomeRows.contains("客户甲") && incomeRows.contains("联系电话：13800138082") && incomeRows.contains("累计收益"));
        assertEquals("15元 10元", figure(incomes, 0, R.id.tv_total_money) + " " + figure(incomes, 0, R.id.tv_yesterdaymoney));
        assertEquals("11元 4元 0元", figure(incomes, 1, R.id.tv_total_money) + " " + figure(incomes, 1, R.id.tv_month_money)
                + " " + figure(incomes, 1, R.id.tv_yesterdaymoney));
        Screens.idleUntil("the totals over the agents brought in", () -> Screens.texts(screen).contains("发展代理商：1"));
        // his commissions on them: in all 36元, yesterday 6元
        assertEquals("36元 6元", ((TextView) income.getView().findViewById(R.id.tv_total_price)).getText() + " "
                + ((TextView) income.getView().findViewById(R.id.tv_day_price)).getText());
        ((RadioButton) income.getView().findViewById(R.id.rb2)).setChecked(true); // 提成: per agent brought in
        Screens.idleUntil("the commissions", () -> ((com.chad.library.adapter.base.BaseQuickAdapter) incomes.getAdapter()).getData().size() == 1);
        assertTrue(rows(incomes, 1).contains("李四"));
        assertEquals("36元 6元", figure(incomes, 0, R.id.tv_total_money) + " " + figure(incomes, 0, R.id.tv_yesterdaymoney));

        clients.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyClientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("clientnumber"));
    }

    /** 提成 over more than a page: scrolled to the end, the next page brings the rest, each agent once. */
    @Test
    public void commissionsAreLoadedPageByPage() throws Exception {
        StringBuilder brought = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            brought.append(i == 0 ? "" : ",").append("{\"agent\":\"u81\",\"member_id\":\"9").append(i).append("\",\"member_name\":\"代理").append(i).append("\"}");
        }
        backend = Screens.backend(AGENT.replace("{\"agent\":\"u81\",\"member_id\":\"84\",\"member_name\":\"李四\"}", brought.toString()));
        Account.signedIn("k81", "81", "unionid", "u81");
        AgentActivity screen = Robolectric.buildActivity(AgentActivity.class).setup().get();
        Fragment income = screen.getSupportFragmentManager().getFragments().get(2);
        RecyclerView incomes = income.getView().findViewById(R.id.recyclerView);
        com.chad.library.adapter.base.BaseQuickAdapter adapter = (com.chad.library.adapter.base.BaseQuickAdapter) incomes.getAdapter();
        Screens.idleUntil("the income rows", () -> adapter.getData().size() == 2 && Screens.answered());
        ((RadioButton) income.getView().findViewById(R.id.rb2)).setChecked(true);
        Screens.idleUntil("the first page", () -> adapter.getData().size() == 10);
        incomes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        incomes.layout(0, 0, 1080, 100000); // the end of the list is in sight
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Screens.idleUntil("the next page", () -> adapter.getData().size() > 10 && Screens.answered());
        assertEquals(11, adapter.getData().size());
    }

    /** The agent centre once the agent's answer is in, and its earnings tab. */
    private Fragment earnings() throws Exception {
        backend = Screens.backend(AGENT);
        Account.signedIn("k81", "81", "unionid", "u81");
        AgentActivity screen = Robolectric.buildActivity(AgentActivity.class).setup().get();
        Fragment earn = screen.getSupportFragmentManager().getFragments().get(0);
        TextView clients = earn.getView().findViewById(R.id.tv_myclient);
        Screens.idleUntil("the agent", () -> "我的客户：2".equals(clients.getText().toString()));
        return earn;
    }

    /** The word "error" in the agent's own nickname is no error: his figures are shown. */
    @Test
    public void aNicknameHoldingErrorIsShown() throws Exception {
        backend = Screens.backend(AGENT.replace("王芳", "小error"));
        Account.signedIn("k81", "81", "unionid", "u81");
        AgentActivity screen = Robolectric.buildActivity(AgentActivity.class).setup().get();
        Screens.idleUntil("the agent", () -> Screens.texts(screen).contains("我的客户：2"));
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("小error"));
    }

    @Test
    public void promotionCodeShowsTheAgentCodeAndTheQrCodeIsRenewed() throws Exception {
        Fragment earn = earnings();
        earn.getView().findViewById(R.id.tv_download).performClick();
        Activity code = Robolectric.buildActivity(DownEQActivity.class, Publishing.next(DownEQActivity.class)).setup().get();
        assertTrue(Screens.texts(code), Screens.texts(code).contains("代理编码：A081"));

        SimpleDraweeView qr = earn.getView().findViewById(R.id.iv_ewm);
        earn.getView().findViewById(R.id.tv_upqr).performClick();
        JSONObject agent = backend.data().getJSONArray("members").getJSONObject(0);
        Screens.idleUntil("the new QR code", () -> agent.containsKey("qrcode_img")
                && String.valueOf(qr.getController()).contains(agent.getString("qrcode_img")));
        // the address shown serves a QR image of his agent number
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.net.URL(agent.getString("qrcode_img")));
        int w = img.getWidth(), h = img.getHeight();
        assertEquals("A081", new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w))))).getText());
    }

    @Test
    public void theCustomerServiceQrCodeIsUploaded() throws Exception {
        Fragment earn = earnings();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        earn.getView().findViewById(R.id.tv_serviceqr).performClick();
        Activity upload = Robolectric.buildActivity(CustomerCodeActivity.class, Publishing.next(CustomerCodeActivity.class)).setup().get();
        ((GridView) upload.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        Publishing.pickInGallery(Publishing.photo("kefu.jpg"));
        upload.findViewById(R.id.tv_publish).performClick();
        Screens.idleUntil("the upload", upload::isFinishing);
        String kept = backend.data().getJSONArray("members").getJSONObject(0).getString("kefu_qrcode");
        assertTrue(String.valueOf(kept), kept != null && kept.endsWith(".jpg"));
        assertEquals(kept, UserInfoCache.getInstance(upload).getUserInfo("kefu_qrcode"));
        // opened again, the photo is loaded from the address the upload is served at
        earn.getView().findViewById(R.id.tv_serviceqr).performClick();
        Activity again = Robolectric.buildActivity(CustomerCodeActivity.class, Publishing.next(CustomerCodeActivity.class)).setup().get();
        GridView grid = again.findViewById(R.id.gridview);
        String shown = String.valueOf(((SimpleDraweeView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.sdv_image)).getController());
        assertTrue(shown, kept.startsWith(backend.url() + "/files/") && shown.contains(kept));
        assertTrue(new java.net.URL(kept).openStream().readAllBytes().length > 0);
    }

    @Test
    public void myClientsListThenClientsAddedPerMonth() throws Exception {
        backend = Screens.backend(AGENT);
        Account.signedIn("k81", "81", "unionid", "u81");
        MyClientActivity screen = Robolectric.buildActivity(MyClientActivity.class,
                new Intent().putExtra("clientnumber", "2")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(rows(list, 1).contains("客户甲"));
        ((RadioButton) screen.findViewById(R.id.rb2)).setChecked(true);
        Screens.idleUntil("the months", () -> ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().size() == 1
                && ((com.alibaba.fastjson.JSONObject) ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().get(0)).containsKey("totals"));
        // the clients added per month, counted from the agent's clients
        rows(list, 1);
        assertEquals("2026-11 2", figure(list, 0, R.id.tv_monthdata) + " " + figure(list, 0, R.id.tv_addnumber));
    }
}
