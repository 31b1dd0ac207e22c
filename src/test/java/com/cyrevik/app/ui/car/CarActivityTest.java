package com.cyrevik.app.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.pay.AllPayActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CarData.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        CarData.freshBroadcasts();
    }

    private static void confirm(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 拼车 > 发布 > 车主: the driver's form, with a description and a photo from the gallery, goes to the fee screen, which posts
     * the ride with its photo and opens the cashier for the fee.
     */
    @Test
    public void aDriverPostsARideAndPaysTheFee() throws Exception {
        CarActivity chooser = Robolectric.buildActivity(CarActivity.class).setup().get();
        chooser.findViewById(R.id.btn_owner).performClick();
        CarPublishActivity publish = Robolectric.buildActivity(CarPublishActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();

        publish.findViewById(R.id.re_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        ((EditText) publish.findViewById(R.id.et_start)).setText("西溪湿地");
        ((EditText) publish.findViewById(R.id.et_end)).setText("杭州东站");
        publish.findViewById(R.id.re_time).performClick();
        confirm(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        confirm(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ((EditText) publish.findViewById(R.id.et_place)).setText("3");
        ((EditText) publish.findViewById(R.id.et_price)).setText("20");
        ((EditText) publish.findViewById(R.id.et_phone)).setText("13900000007");
        publish.findViewById(R.id.re_describe).performClick();
        Intent describeIt = shadowOf(publish).getNextStartedActivityForResult().intent;
        CarDescribeActivity describe = Robolectric.buildActivity(CarDescribeActivity.class, describeIt).setup().get();
        ((EditText) describe.findViewById(R.id.et_content)).setText("可带行李");
        shadowOf(describe.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView photos = describe.findViewById(R.id.gridview);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.sdv_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        Publishing.pickInGallery(Publishing.photo("seats.jpg"));
        describe.findViewById(R.id.tv_save).performClick();
        shadowOf(publish).receiveResult(describeIt, Activity.RESULT_OK, shadowOf(describe).getResultIntent());
        shadowOf(publish).clearNextStartedActivities(); // the description and the pick are in the plain started list too
        CarData.pause();
        publish.findViewById(R.id.btn_publish).performClick();
        Intent toPay = shadowOf(publish).getNextStartedActivity();
        assertEquals(CarPayActivity.class.getName(), toPay.getComponent().getClassName());

        CarPayActivity pay = Robolectric.buildActivity(CarPayActivity.class, toPay).setup().get();
        Screens.idleUntil("the fee", () -> "2".equals(((TextView) pay.findViewById(R.id.tv_money)).getText().toString()));
        pay.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(pay).peekNextStartedActivity() != null);

        JSONArray posts = backend.data().getJSONArray("car_pools");
        JSONObject post = posts.getJSONObject(posts.size() - 1);
        assertEquals("西溪湿地", post.getString("origin"));
        assertEquals("杭州东站", post.getString("destination"));
        assertEquals("1", post.getString("info_type"));
        assertEquals("2", post.getString("carp_type"));
        assertEquals("330106", post.getString("areax_id"));
        assertEquals("3", post.getString("seat_num"));
        assertEquals("小王", post.getString("relation_name"));
        assertEquals(1, post.getJSONArray("img").size());
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(post.getJSONArray("img").getString(0)).openConnection()).getResponseCode());
        Intent cashier = shadowOf(pay).getNextStartedActivity();
        assertEquals(AllPayActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("2", cashier.getStringExtra("money"));
        assertEquals("444", cashier.getStringExtra("type"));
        assertEquals(post.getString("id"), cashier.getStringExtra("id"));
        assertEquals(post.getString("order_sn"), cashier.getStringExtra("order"));
    }

    /** The driver's 市内 form filled with a route, the time the pickers offer and a phone. */
    private static CarPublishActivity driverForm() throws Exception {
        CarActivity chooser = Robolectric.buildActivity(CarActivity.class).setup().get();
        chooser.findViewById(R.id.btn_owner).performClick();
        CarPublishActivity publish = Robolectric.buildActivity(CarPublishActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        publish.findViewById(R.id.re_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        ((EditText) publish.findViewById(R.id.et_start)).setText("西溪湿地");
        ((EditText) publish.findViewById(R.id.et_end)).setText("杭州东站");
        publish.findViewById(R.id.re_time).performClick();
        confirm(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        confirm(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ((EditText) publish.findViewById(R.id.et_phone)).setText("13900000007");
        return publish;
    }

    /** Publishes the form and posts it from the fee screen; returns the fee screen once the cashier is opened. */
    private static CarPayActivity postFromFeeScreen(CarPublishActivity publish) throws Exception {
        shadowOf(publish).clearNextStartedActivities();
        CarData.pause();
        publish.findViewById(R.id.btn_publish).performClick();
        CarPayActivity pay = Robolectric.buildActivity(CarPayActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the fee", () -> !((TextView) pay.findViewById(R.id.tv_money)).getText().toString().isEmpty());
        pay.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(pay).peekNextStartedActivity() != null);
        return pay;
    }

    /** A ride whose description has the word error in it is posted (the reply repeats it) and goes on to the cashier. */
    @Test
    public void aRideMentioningErrorIsPosted() throws Exception {
        CarPublishActivity publish = driverForm();
        publish.findViewById(R.id.re_describe).performClick();
        Intent describeIt = shadowOf(publish).getNextStartedActivityForResult().intent;
        CarDescribeActivity describe = Robolectric.buildActivity(CarDescribeActivity.class, describeIt).setup().get();
        ((EditText) describe.findViewById(R.id.et_content)).setText("导航报error不用管");
        describe.findViewById(R.id.tv_save).performClick();
        shadowOf(publish).receiveResult(describeIt, Activity.RESULT_OK, shadowOf(describe).getResultIntent());
        CarPayActivity pay = postFromFeeScreen(publish);

        JSONArray posts = backend.data().getJSONArray("car_pools");
        assertEquals(5, posts.size());
        assertEquals("导航报error不用管", posts.getJSONObject(4).getString("description"));
        assertEquals(AllPayActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    /** A via point typed and then deleted is not posted with the ride. */
    @Test
    public void aDeletedViaPointIsNotPosted() throws Exception {
        CarPublishActivity publish = driverForm();
        ((EditText) publish.findViewById(R.id.et_pass1)).setText("文一路");
        publish.findViewById(R.id.iv_delete1).performClick();
        postFromFeeScreen(publish);

        JSONObject post = backend.data().getJSONArray("car_pools").getJSONObject(4);
        assertEquals("西溪湿地", post.getString("origin"));
        assertTrue(post.getString("vias"), post.getString("vias") == null || post.getString("vias").isEmpty());
    }

    /** A passenger's post with a paid top (置顶) is posted at once and opens the cashier for the top's price; its page shares its
     *  WeChat page, with the poster's avatar (it has no photo) and titled by its district. */
    @Test
    public void aPassengerPostWithAPaidTopOpensTheCashier() throws Exception {
        CarActivity chooser = Robolectric.buildActivity(CarActivity.class).setup().get();
        chooser.findViewById(R.id.btn_passenger).performClick();
        CarPublishActivity publish = Robolectric.buildActivity(CarPublishActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        publish.findViewById(R.id.re_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        confirm(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ((EditText) publish.findViewById(R.id.et_start)).setText("杭州西湖");
        ((EditText) publish.findViewById(R.id.et_end)).setText("上海虹桥");
        publish.findViewById(R.id.re_time).performClick();
        confirm(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        confirm(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ((EditText) publish.findViewById(R.id.et_phone)).setText("13900000007");
        Dialog before = ShadowDialog.getLatestDialog();
        publish.findViewById(R.id.re_topTime).performClick();
        Screens.idleUntil("the top durations", () -> ShadowDialog.getLatestDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        publish.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(publish).peekNextStartedActivity() != null);

        JSONArray posts = backend.data().getJSONArray("car_pools");
        JSONObject post = posts.getJSONObject(posts.size() - 1);
        assertEquals("杭州西湖", post.getString("origin"));
        assertEquals("2", post.getString("info_type"));
        assertEquals("1", post.getString("carp_type"));
        assertEquals("2", post.getString("top_price_id"));
        Intent cashier = shadowOf(publish).getNextStartedActivity();
        assertEquals(AllPayActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("12", cashier.getStringExtra("money"));
        assertEquals("人找车", cashier.getStringExtra("ordername"));

        // its page (as the board opens it) shares its WeChat page to WeChat
        CarDetailActivity page = Robolectric.buildActivity(CarDetailActivity.class, new Intent(publish, CarDetailActivity.class)
                .putExtra("id", post.getString("id"))).setup().get();
        Screens.idleUntil("its page", () -> ("https://car.example/wap/car/" + post.getString("id")).equals(shadowOf((android.webkit.WebView)
                page.findViewById(R.id.webview)).getLastLoadedUrl()));
        CarData.pause();
        java.util.Map<String, Object> card = Publishing.shareToWeChat(page.getSupportFragmentManager(), page.findViewById(R.id.iv_share));
        String url = (String) card.get("url");
        assertTrue(url, url.startsWith("https://car.example/wx/car?id=" + post.getString("id") + "&smid="));
        assertEquals("https://car.example/a/7.png", card.get("imageUrl")); // no photo: the poster's avatar
        assertEquals("西湖区信息平台长途拼车", card.get("title"));
    }
}
