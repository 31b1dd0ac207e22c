package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orphan bank-card screens: BankListActivity, BankInfoActivity > BankInfoActivity2, BankInfoActivity3. */
@RunWith(RobolectricTestRunner.class)
public class BankListActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"},{\"member_id\":\"2\",\"key\":\"k2\"}],"
                + "\"bank_binds\":[{\"bind_id\":\"1\",\"member_id\":\"1\",\"bank_name\":\"招商银行\",\"bank_card\":\"6225880000001234\","
                + "\"bank_code\":\"CMB\",\"bank_type\":\"0\",\"member_truename\":\"张三\"},{\"bind_id\":\"2\",\"member_id\":\"2\","
                + "\"bank_name\":\"农业银行\",\"bank_card\":\"6228480000009999\",\"bank_code\":\"ABC\",\"bank_type\":\"0\",\"member_truename\":\"王五\"}],"
                + "\"banks\":[{\"bank_name\":\"工商银行\",\"bank_code\":\"ICBC\"},{\"bank_name\":\"建设银行\",\"bank_code\":\"CCB\"}]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** My bound cards are listed (not another member's); tapping one offers 删除, which unbinds it. */
    @Test
    public void listsAndDeletesACard() {
        BankListActivity screen = Robolectric.buildActivity(BankListActivity.class).setup().get();
        Screens.idleUntil("the card", () -> Screens.texts(screen).contains("6225880000001234"));
        assertTrue(Screens.texts(screen).contains("招商银行"));
        assertTrue(!Screens.texts(screen).contains("6228480000009999"));
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.getWindow().findViewById(R.id.tv_content1)).performClick();
        Screens.idleUntil("删除成功", () -> "删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("2", backend.data().getJSONArray("bank_binds").getJSONObject(0).getString("bind_id"));
        assertEquals(1, backend.data().getJSONArray("bank_binds").size());
        assertTrue(!Screens.texts(screen).contains("6225880000001234"));
    }

    /** Adding a card: holder and number, then the bank and card type picked from the server's banks, then a phone. */
    @Test
    public void bindsANewCard() {
        BankInfoActivity first = Robolectric.buildActivity(BankInfoActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_person)).setText("李四");
        ((EditText) first.findViewById(R.id.et_bank_num)).setText("6217000000005678");
        first.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(BankInfoActivity2.class.getName(), next.getComponent().getClassName());

        BankInfoActivity2 second = Robolectric.buildActivity(BankInfoActivity2.class, next).setup().get();
        Screens.idleUntil("the banks", () -> {
            second.findViewById(R.id.re_type).performClick();
            return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "建设银行") != null;
        });
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.ok)).performClick();
        assertEquals("建设银行", ((TextView) second.findViewById(R.id.tv_type)).getText().toString());
        ((EditText) second.findViewById(R.id.et_phone)).setText("13800000002");
        second.findViewById(R.id.btn_next).performClick();
        Screens.idleUntil("绑定成功", () -> "绑定成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject card = backend.data().getJSONArray("bank_binds").getJSONObject(2);
        assertEquals("6217000000005678", card.getString("bank_card"));
        assertEquals("李四", card.getString("member_truename"));
        assertEquals("CCB", card.getString("bank_code"));
        assertEquals("0", card.getString("bank_type"));
        assertEquals("1", card.getString("member_id"));

        BankInfoActivity3 third = Robolectric.buildActivity(BankInfoActivity3.class).setup().get();
        third.findViewById(R.id.btn_ok).performClick();
        assertTrue(third.isFinishing());
    }

    /** Tapping next before the bank is picked asks for the bank instead of closing the app. */
    @Test
    public void nextBeforeTheBankIsPickedAsksForIt() {
        BankInfoActivity first = Robolectric.buildActivity(BankInfoActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_person)).setText("李四");
        ((EditText) first.findViewById(R.id.et_bank_num)).setText("6217000000005678");
        first.findViewById(R.id.btn_next).performClick();
        BankInfoActivity2 second = Robolectric.buildActivity(BankInfoActivity2.class, shadowOf(first).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the banks", Screens::answered);
        ((EditText) second.findViewById(R.id.et_phone)).setText("13800000002");
        second.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择银行类型", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.data().getJSONArray("bank_binds").size());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
