package com.cyrevik.app.ui.advertisting;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.pay.AllPayActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Re-publishing one of my ads (我的推广 > 重新发布) starts from its saved text and contact. */
@RunWith(RobolectricTestRunner.class)
public class PushAdvNewActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The saved ad does not load (no network): the user is told; with the network back, the ad written anew is published. */
    @Test
    public void anAdWhoseSavedCopyDidNotLoadIsPublishedAsWritten() throws Exception {
        String data = "{\"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\"}], \"advers\": [],"
                + " \"adver_classes\": [{\"id\": \"4\", \"adc_type\": \"招商加盟\", \"type\": \"0\"}],"
                + " \"adver_prices\": [{\"id\": \"9\", \"adver_longtime\": \"7天\", \"adver_price\": \"30\", \"privilege_num\": \"0\", \"type\": \"0\"}]}";
        backend = Screens.backend(data);
        Publishing.signIn();
        Screens.offline(backend);
        Activity form = Robolectric.buildActivity(PushAdvNewActivity.class, new Intent().putExtra("id", "12")).setup().get();
        Screens.idleUntil("the failure told", () -> "服务器访问失败".equals(ShadowToast.getTextOfLatestToast()));
        backend = Screens.backend(data);
        ((EditText) form.findViewById(R.id.et_content)).setText("老店新开，全场八折");
        form.findViewById(R.id.re_advType).performClick();
        Screens.idleUntil("the ad types", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Publishing.chooseInDialog(0);
        ShadowAlertDialog.reset();
        form.findViewById(R.id.re_advTime).performClick();
        Screens.idleUntil("the durations", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Publishing.chooseInDialog(0);
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier to open", form::isFinishing);

        assertEquals("老店新开，全场八折", backend.data().getJSONArray("advers").getJSONObject(0).getString("adver_content"));
        assertEquals("30", next(AllPayActivity.class).getStringExtra("money"));
    }

    @Test
    public void aSavedAdIsPublishedAgain() throws Exception {
        backend = Screens.backend("{\"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\"}], \"advers\": [{\"id\": \"12\", \"adver_content\": \"老店新开，全场八折\","
                + " \"adver_membername\": \"李四\", \"adver_mobile\": \"13900139000\", \"adver_img_default\": true,"
                + " \"adver_areapid\": \"0\", \"adver_areacid\": \"0\", \"adver_areaxid\": \"0\"}],"
                + " \"adver_classes\": [{\"id\": \"4\", \"adc_type\": \"招商加盟\", \"type\": \"0\"}],"
                + " \"adver_prices\": [{\"id\": \"9\", \"adver_longtime\": \"7天\", \"adver_price\": \"30\", \"privilege_num\": \"0\", \"type\": \"0\"}]}");
        Publishing.signIn();
        Activity form = Robolectric.buildActivity(PushAdvNewActivity.class, new Intent().putExtra("id", "12")).setup().get();
        EditText content = (EditText) form.findViewById(R.id.et_content);
        Screens.idleUntil("the saved ad", () -> "老店新开，全场八折".equals(content.getText().toString()));
        form.findViewById(R.id.re_advType).performClick();
        Screens.idleUntil("the ad types", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Publishing.chooseInDialog(0);
        ShadowAlertDialog.reset();
        form.findViewById(R.id.re_advTime).performClick();
        Screens.idleUntil("the durations", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Publishing.chooseInDialog(0);
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier to open", form::isFinishing);

        JSONArray adverts = backend.data().getJSONArray("advers");
        assertEquals(2, adverts.size());
        assertEquals("老店新开，全场八折", adverts.getJSONObject(1).getString("adver_content"));
        assertEquals("13900139000", adverts.getJSONObject(1).getString("adver_mobile"));
        assertEquals("30", next(AllPayActivity.class).getStringExtra("money"));
    }
}
