package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orphan withdrawal screens: RedBagActivity offers WithdrawActivity (to a bound card) and WithdrawPayActivity (Alipay). */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\",\"money\":\"100\"}],\"bank_binds\":[{\"bind_id\":\"1\",\"member_id\":\"1\",\"bank_name\":\"招商银行\",\"bank_card\":\"6225880000001234\","
                + "\"bank_code\":\"CMB\",\"bank_type\":\"0\",\"member_truename\":\"张三\"}],\"pd_cash\":[]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** 红包 > 提现 > 银行卡: pick a bound card, give an amount, confirm: the request is kept, the amount taken from the balance. */
    @Test
    public void withdrawsToABoundCard() {
        RedBagActivity redBag = Robolectric.buildActivity(RedBagActivity.class).setup().get();
        redBag.findViewById(R.id.btn_tixian).performClick();
        ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content1)).performClick();
        Intent next = shadowOf(redBag).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), next.getComponent().getClassName());

        WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class, next).setup().get();
        screen.findViewById(R.id.re_card).performClick();
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
        ChooseCardActivity chooser = Robolectric.buildActivity(ChooseCardActivity.class, choose).setup().get();
        ListView cards = chooser.findViewById(R.id.list);
        Screens.idleUntil("the cards", () -> cards.getChildCount() == 1);
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        shadowOf(screen).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("招商银行 (1234)", ((TextView) screen.findViewById(R.id.tv_card)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_money)).setText("30.5");
        screen.findViewById(R.id.btn_ok).performClick();
        confirm();
        Screens.idleUntil("提现申请已提交", () -> "提现申请已提交".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject request = backend.data().getJSONArray("pd_cash").getJSONObject(0);
        assertEquals("30.5", request.getString("pdc_amount"));
        assertEquals("6225880000001234", request.getString("bank_card"));
        assertEquals("张三", request.getString("member_truename"));
        assertEquals("69.5", backend.data().getJSONArray("members").getJSONObject(0).getString("money"));
        assertTrue(screen.isFinishing());
    }

    /** 红包 > 提现 > 银行卡: an amount confirmed before a card is picked asks for the card; nothing is sent. */
    @Test
    public void confirmingBeforeACardIsPickedAsksForOne() {
        WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_money)).setText("30");
        screen.findViewById(R.id.btn_ok).performClick();
        confirm();
        Screens.idleUntil("未选择银行卡", () -> "未选择银行卡".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(backend.data().getJSONArray("pd_cash").isEmpty());
        assertFalse(screen.isFinishing());
    }

    /** An amount begun with its decimal point (".5") keeps the submit button off until a digit follows, on both screens. */
    @Test
    public void anAmountBegunWithItsDecimalPoint() {
        WithdrawActivity card = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        WithdrawPayActivity alipay = Robolectric.buildActivity(WithdrawPayActivity.class).setup().get();
        for (Activity screen : new Activity[]{card, alipay}) {
            EditText amount = screen.findViewById(R.id.et_money);
            View submit = screen.findViewById(screen == card ? R.id.btn_ok : R.id.btn_submit);
            amount.setText(".");
            assertFalse(submit.isEnabled());
            amount.append("5");
            assertTrue(submit.isEnabled());
        }
    }

    /** 红包 > 提现 > 支付宝: the Alipay account and name typed in go with the amount; 我的钱包's log names Alipay. */
    @Test
    public void withdrawsToAlipay() {
        WithdrawPayActivity screen = Robolectric.buildActivity(WithdrawPayActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_money)).setText("12");
        ((EditText) screen.findViewById(R.id.et_num)).setText("zhangsan@example.com");
        ((EditText) screen.findViewById(R.id.et_name)).setText("张三");
        screen.findViewById(R.id.btn_submit).performClick();
        confirm();
        Screens.idleUntil("提现申请已提交", () -> "提现申请已提交".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject request = backend.data().getJSONArray("pd_cash").getJSONObject(0);
        assertEquals("zfb", request.getString("bank_code"));
        assertEquals("zhangsan@example.com", request.getString("bank_card"));
        assertEquals("12", request.getString("pdc_amount"));
        MoneyBagActivity bag = Robolectric.buildActivity(MoneyBagActivity.class).setup().get();
        Screens.idleUntil("the withdrawal in the log", () -> Screens.texts(bag).contains("-12"));
        assertTrue(Screens.texts(bag), Screens.texts(bag).contains("提现到支付宝") && !Screens.texts(bag).contains("银行卡"));
    }
}
