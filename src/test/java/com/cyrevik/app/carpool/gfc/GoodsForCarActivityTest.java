package com.cyrevik.app.carpool.gfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsForCarActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * 出行 > 货车 > 发布货找车 with the route the tab put: the post is kept with that route and the cashier opens; opened by its id
     * (as once paid), it is the poster's own: 取消/分享 only, its route and the departure picked; another member's 电话 dials him.
     */
    @Test
    public void publishedCargoPostGoesToTheCashier() throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND + ",\"gfc\":[],\"price\":[{\"cates\":\"7\",\"price\":\"8\"}]}");
        Passenger.signInBound();
        GoodsForCarActivity screen = Robolectric.buildActivity(GoodsForCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsForCarActivity.class)
                        .putExtra("startplace", "纺织城").putExtra("endplace", "咸阳北站").putExtra("startname", "西安市灞桥区纺织城")
                        .putExtra("endname", "咸阳市秦都区").putExtra("startlongitude", 109.06).putExtra("startlatitude", 34.27)
                        .putExtra("endlongitude", 108.71)).setup().get();
        Screens.idleUntil("the fee", () -> Screens.texts(screen).contains("8"));
        ((TextView) screen.findViewById(R.id.tv_time)).setText("2030-05-02 09:00");
        screen.findViewById(R.id.btn_publish).performClick();

        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject post = backend.data().getJSONArray("gfc").getJSONObject(0);
        assertEquals(post.getString("infoid"), pay.getStringExtra("infoid"));
        assertEquals("7", pay.getStringExtra("type"));
        assertEquals("8", pay.getStringExtra("money"));
        assertEquals("纺织城", post.getString("origin"));
        assertEquals("109.06", post.getString("olng"));
        assertEquals("李乘客", post.getString("contacts"));

        GoodsForCarDetail own = Robolectric.buildActivity(GoodsForCarDetail.class, new Intent(RuntimeEnvironment.getApplication(), GoodsForCarDetail.class)
                .putExtra("id", post.getString("infoid"))).setup().get();
        Screens.idleUntil("its route", () -> Screens.texts(own).contains("里程"));
        assertEquals(View.GONE, own.findViewById(R.id.ll_1).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.ll_2).getVisibility());
        assertEquals("2030-05-02 09:00", ((TextView) own.findViewById(R.id.tv_start_time)).getText().toString());
        assertTrue(Screens.texts(own), !Screens.texts(own).contains("置顶"));

        // another member opens it by its id (as the drivers' map does): 电话 dials its poster
        Account.signedIn("k9", "9");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        GoodsForCarDetail other = Robolectric.buildActivity(GoodsForCarDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                GoodsForCarDetail.class).putExtra("id", post.getString("id"))).setup().get();
        Screens.idleUntil("its route", () -> Screens.texts(other).contains("里程"));
        other.findViewById(R.id.tv_call).performClick();
        Screens.idleUntil("the dialer", () -> shadowOf(other).peekNextStartedActivity() != null);
        assertEquals("tel:13800000007", shadowOf(other).getNextStartedActivity().getDataString());
    }

    /** With the network down: the form opens and says the fee could not be had (a failed fee request closed the app). */
    @Test
    public void feeNotLoadedWhileOfflineIsTold() throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND + ",\"price\":[{\"cates\":\"7\",\"price\":\"8\"}]}");
        Screens.offline(backend); // no network: the fee request gets no answer
        Passenger.signInBound();
        GoodsForCarActivity screen = Robolectric.buildActivity(GoodsForCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsForCarActivity.class)
                        .putExtra("startplace", "纺织城").putExtra("endplace", "咸阳北站")).setup().get();
        Screens.idleUntil("the failure told", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取价格失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }
}
