package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import backend.Backend;
import java.net.HttpURLConnection;
import java.net.URL;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import org.robolectric.shadows.ShadowToast;

/** The agent centre's management tab: clients' paid posts (delete), the payee identity and withdrawing agent income. */
@RunWith(RobolectricTestRunner.class)
public class FragmentmanagementTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The agent centre of an agent with 50 yuan to withdraw, on a first visit (then pairs for the cache). */
    private Fragment open(String... pairs) throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"91\",\"unionid\":\"u91\",\"member_nickname\":\"王芳\","
                + "\"phone\":\"13800138091\"}],"
                + "\"agent_client_posts\":[{\"agent\":\"u91\",\"goods_id\":\"5\",\"goods_name\":\"二手电动车\",\"info_type\":\"3\",\"cates\":\"\","
                + "\"member_name\":\"客户乙\",\"member_avatar\":\"\",\"member_mobile\":\"13800138092\",\"order_amount\":\"30\",\"payment_time\":\"1700000000\"},"
                + "{\"agent\":\"u91\",\"goods_id\":\"12\",\"goods_name\":\"cabs_yrcx\",\"info_type\":\"2\",\"cates\":\"6\",\"member_name\":\"客户丙\",\"member_avatar\":\"\","
                + "\"member_mobile\":\"13800138093\",\"order_amount\":\"20\",\"payment_time\":\"1700000100\"}],"
                + "\"cfg\":[{\"infoid\":\"12\",\"origin\":\"宁波\",\"destination\":\"杭州\"}],\"second_hands\":[{\"id\":5,\"title\":\"二手电动车\"},{\"id\":6,\"title\":\"旧书\"}],"
                + "\"agent_withdrawals\":[]}");
        // as FragmentPersonal leaves it for an attested agent
        Account.signedIn("k91", "91", "unionid", "u91", "openid", "o91", "is_attestation", "1", "agent_id", "0");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(pairs[i], pairs[i + 1]);
        }
        AgentActivity screen = Robolectric.buildActivity(AgentActivity.class).setup().get();
        return screen.getSupportFragmentManager().getFragments().get(1);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
    }

    private static Dialog withdraw(Fragment management, String amount) {
        management.getView().findViewById(R.id.tv_tixian).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_money)).setText(amount);
        dialog.findViewById(R.id.btn_right).performClick();
        return dialog;
    }

    @Test
    public void deleteClientsPostsAndWithdrawIncome() throws Exception {
        Fragment management = open();
        RecyclerView list = management.getView().findViewById(R.id.recyclerView);
        Screens.idleUntil("the clients' posts", () -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 2);
        layOut(list);
        assertTrue(Screens.texts(management.getActivity()).contains("客户乙"));
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        Screens.idleUntil("the deletion", () -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 1);
        assertEquals("旧书", backend.data().getJSONArray("second_hands").getJSONObject(0).getString("title"));
        assertEquals(1, backend.data().getJSONArray("second_hands").size());
        // the client's carpool post (车找货) goes from the carpool posts
        layOut(list);
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        Screens.idleUntil("the carpool post's deletion", () -> ((BaseQuickAdapter) list.getAdapter()).getData().isEmpty());
        assertEquals(0, backend.data().getJSONArray("cfg").size());
        AgentActivity again = Robolectric.buildActivity(AgentActivity.class).setup().get();
        Screens.idleUntil("the earnings kept", () -> Screens.texts(again).contains("累计收益：50元"));

        // on a first visit the balance comes with the earnings tab's answer, after this tab was made: shown with the tab
        TextView earnings = management.getActivity().findViewById(R.id.tv_weiti);
        Screens.idleUntil("the balance", () -> "50元".equals(earnings.getText().toString()));
        ((ViewPager) management.getActivity().findViewById(R.id.vp)).setCurrentItem(1);
        TextView pending = management.getView().findViewById(R.id.tv_wtx);
        assertEquals("50元", pending.getText().toString());
        withdraw(management, "20");
        Screens.idleUntil("the withdrawal", () -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30元", pending.getText().toString());
        JSONObject cash = backend.data().getJSONArray("agent_withdrawals").getJSONObject(0);
        assertEquals("20 android", cash.getString("withdraw_amount") + " " + cash.getString("client_type"));
    }

    /** A withdrawal leaves the balance, so the 提现 list shows it paid out. */
    @Test
    public void aWithdrawalIsListedAsPaidOut() throws Exception {
        Fragment management = open();
        TextView earnings = management.getActivity().findViewById(R.id.tv_weiti);
        RecyclerView list = management.getView().findViewById(R.id.recyclerView);
        Screens.idleUntil("the balance and the clients' posts", () -> "50元".equals(earnings.getText().toString())
                && ((BaseQuickAdapter) list.getAdapter()).getData().size() == 2);
        withdraw(management, "20");
        Screens.idleUntil("the withdrawal", () -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) management.getView().findViewById(R.id.rb2)).setChecked(true);
        Screens.idleUntil("the withdrawals", () -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 1
                && ((JSONObject) ((BaseQuickAdapter) list.getAdapter()).getData().get(0)).containsKey("withdraw_amount_after"));
        layOut(list);
        String row = Screens.texts(list.getChildAt(0));
        assertTrue(row, row.contains("已打款") && !row.contains("打款失败") && row.contains("20元") && row.contains("30元"));
    }

    @Test
    public void aWithdrawalRowShowsOnlyTheWithdrawal() throws Exception {
        Fragment management = open();
        RecyclerView list = management.getView().findViewById(R.id.recyclerView);
        Screens.idleUntil("the clients' posts", () -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 2);
        layOut(list);
        withdraw(management, "20");
        Screens.idleUntil("the withdrawal", () -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) management.getView().findViewById(R.id.rb2)).performClick();
        Screens.idleUntil("the withdrawals", () -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 1);
        layOut(list);
        String row = Screens.texts(list.getChildAt(0));
        assertTrue(row, row.contains("20元") && row.contains("30元"));
        for (String other : new String[]{"删除", "分享", "客户乙", "13800138092"}) {
            assertFalse(row, row.contains(other));
        }
    }

    @Test
    public void withdrawalsAreKeptBetweenOneAndAHundredYuan() throws Exception {
        Fragment management = open();
        withdraw(management, "150");
        assertEquals("提现金额不能大于100元", ShadowToast.getTextOfLatestToast());
        withdraw(management, "0.5");
        assertEquals("提现金额不能少于1元", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.data().getJSONArray("agent_withdrawals").size());

        // over what is left: 40 of the 50 were withdrawn elsewhere (another device) after this screen learnt the balance
        TextView earnings = management.getActivity().findViewById(R.id.tv_weiti);
        Screens.idleUntil("the balance", () -> "50元".equals(earnings.getText().toString()));
        HttpURLConnection other = (HttpURLConnection) new URL(backend.url() + "/v1/agent-withdraw").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write("unionid=u91&money=40".getBytes("UTF-8"));
        assertEquals(200, other.getResponseCode());
        Dialog dialog = withdraw(management, "20");
        Screens.idleUntil("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(1, backend.data().getJSONArray("agent_withdrawals").size());
    }

    /** A lone decimal point is no amount: it is pointed out and nothing is sent. */
    @Test
    public void aLonePointIsNotAnAmount() throws Exception {
        Fragment management = open();
        Dialog dialog = withdraw(management, ".");
        assertEquals("请输入不能少于1元提现金额", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, backend.data().getJSONArray("agent_withdrawals").size());
    }

    @Test
    public void theFirstWithdrawalAsksForThePayeeIdentity() throws Exception {
        // as FragmentPersonal leaves it for an agent not yet attested: the agent's area
        Fragment management = open("is_attestation", "0", "area", "浙江省 宁波市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        management.getView().findViewById(R.id.tv_tixian).performClick();
        Activity form = Robolectric.buildActivity(TixianInfomationActivity.class, Publishing.next(TixianInfomationActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) form.findViewById(R.id.et_idcard)).setText("330203199001011234");
        for (int side = 0; side < 2; side++) {
            ((GridView) form.findViewById(R.id.gridview)).performItemClick(null, side, side);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
            Publishing.pickInGallery(Publishing.photo("id" + side + ".jpg"));
        }
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the payee identity", form::isFinishing);
        JSONObject agent = backend.data().getJSONArray("members").getJSONObject(0);
        assertEquals("王芳 330203199001011234 浙江省 宁波市 1",
                agent.getString("apply_name") + " " + agent.getString("apply_idnum") + " " + agent.getString("area") + " " + agent.getString("is_attestation"));
        String[] sides = agent.getString("apply_credential").split(";");
        assertEquals(2, sides.length);
        assertEquals(agent.getString("apply_credential"), UserInfoCache.getInstance(form).getUserInfo("apply_credential"));
        // opened again (收款信息), each side is loaded from the address its upload is served at
        management.getView().findViewById(R.id.tv_info).performClick();
        Activity again = Robolectric.buildActivity(TixianInfomationActivity.class, Publishing.next(TixianInfomationActivity.class)).setup().get();
        GridView grid = again.findViewById(R.id.gridview);
        for (int side = 0; side < 2; side++) {
            String shown = String.valueOf(((SimpleDraweeView) grid.getAdapter().getView(side, null, grid).findViewById(R.id.sdv_image)).getController());
            assertTrue(shown, sides[side].startsWith(backend.url() + "/files/") && shown.contains(sides[side]));
            assertTrue(new URL(sides[side]).openStream().readAllBytes().length > 0);
        }
        assertFalse(sides[0].equals(sides[1]));
    }
}
