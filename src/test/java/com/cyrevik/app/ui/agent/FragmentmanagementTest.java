package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** G10: the agent centre's management tab: clients' paid posts (delete) and withdrawing agent income. */
@RunWith(RobolectricTestRunner.class)
public class FragmentmanagementTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private Fragment open() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"91\",\"unionid\":\"u91\",\"member_nickname\":\"王芳\"}],"
                + "\"agent_client_posts\":[{\"agent\":\"u91\",\"goods_id\":\"5\",\"goods_name\":\"二手电动车\",\"info_type\":\"3\",\"cates\":\"\","
                + "\"member_name\":\"客户乙\",\"member_avatar\":\"\",\"member_mobile\":\"13800138092\",\"order_amount\":\"10\",\"payment_time\":\"1700000000\"}],"
                + "\"agent_withdrawals\":[]}");
        // as FragmentMyEarn and FragmentPersonal leave it for an attested agent with 50 yuan to withdraw
        Account.signedIn("k91", "91", "unionid", "u91", "openid", "o91", "is_attestation", "1", "agent_id", "0", "weimount", "50");
        AgentActivity screen = Robolectric.buildActivity(AgentActivity.class).setup().get();
        return screen.getSupportFragmentManager().getFragments().get(1);
    }

    private static Dialog withdraw(Fragment management, String amount) {
        management.getView().findViewById(R.id.tv_tixian).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_money)).setText(amount);
        dialog.findViewById(R.id.btn_right).performClick();
        return dialog;
    }

    @Test
    public void deleteAClientsPostAndWithdrawIncome() throws Exception {
        Fragment management = open();
        RecyclerView list = management.getView().findViewById(R.id.recyclerView);
        Screens.idleUntil("the client's post", () -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        assertTrue(Screens.texts(management.getActivity()).contains("客户乙"));
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        Screens.idleUntil("the deletion", () -> ((BaseQuickAdapter) list.getAdapter()).getData().isEmpty());
        assertEquals(0, backend.data().getJSONArray("agent_client_posts").size());

        withdraw(management, "20");
        Screens.idleUntil("the withdrawal", () -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject cash = backend.data().getJSONArray("agent_withdrawals").getJSONObject(0);
        assertEquals("20", cash.getString("money"));
        assertEquals("android", cash.getString("client_type"));
    }

    @Test
    public void withdrawalsAreKeptBetweenOneAndAHundredYuan() throws Exception {
        Fragment management = open();
        withdraw(management, "150");
        assertEquals("提现金额不能大于100元", ShadowToast.getTextOfLatestToast());
        withdraw(management, "0.5");
        assertEquals("提现金额不能少于1元", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.data().getJSONArray("agent_withdrawals").size());
    }
}
