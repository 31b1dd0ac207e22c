package com.cyrevik.app.carpool.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CarForGoodsActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * 发布 > 车找货 with a top-time option: the post is kept with the option and the cashier opens for the fee and the option;
     * opened by its id (as once paid), it is the poster's own: 取消/分享 only, its route and the departure picked.
     */
    @Test
    public void publishedTruckPostWithTopTimeGoesToTheCashier() throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND + ",\"cfg\":[],\"price\":[{\"cates\":\"6\",\"price\":\"6\"}],\"top_pricing\":[{\"id\":\"71\",\"duration\":\"3\",\"name\":\"置顶3天\",\"price\":\"9\"}]}");
        Passenger.signInBound();
        CarForGoodsActivity screen = Robolectric.buildActivity(CarForGoodsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarForGoodsActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.et_start)).setText("纺织城");
        ((TextView) screen.findViewById(R.id.et_end)).setText("咸阳北站");
        ((TextView) screen.findViewById(R.id.tv_time)).setText("2030-05-02 09:00");
        screen.findViewById(R.id.re_topTime).performClick();
        Screens.idleUntil("the top-time options", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        screen.findViewById(R.id.btn_publish).performClick();

        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject post = backend.data().getJSONArray("cfg").getJSONObject(0);
        assertEquals(post.getString("infoid"), pay.getStringExtra("infoid"));
        assertEquals("15", pay.getStringExtra("money"));
        assertEquals(post.getString("ordersn"), pay.getStringExtra("order"));
        assertEquals("71", post.getString("longtime"));
        assertEquals("13800000007", post.getString("telephone"));

        CarForGoodsDetail own = Robolectric.buildActivity(CarForGoodsDetail.class, new Intent(RuntimeEnvironment.getApplication(), CarForGoodsDetail.class)
                .putExtra("id", post.getString("infoid"))).setup().get();
        Screens.idleUntil("its route", () -> Screens.texts(own).contains("里程"));
        assertEquals(View.GONE, own.findViewById(R.id.ll_1).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.ll_2).getVisibility());
        assertEquals("2030-05-02 09:00", ((TextView) own.findViewById(R.id.tv_start_time)).getText().toString());
        assertTrue(Screens.texts(own), !Screens.texts(own).contains("置顶")); // its top unpaid
    }
}
