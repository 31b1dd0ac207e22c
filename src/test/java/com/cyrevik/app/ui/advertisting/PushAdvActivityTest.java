package com.cyrevik.app.ui.advertisting;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.ui.MyAdvertHistoryActivity;
import com.cyrevik.app.ui.pay.AllPayActivity;
import java.net.URL;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A nationwide promotion ad from 发布 > 推广, paid through the cashier. */
@RunWith(RobolectricTestRunner.class)
public class PushAdvActivityTest {
    private static final String DATA = "{\"advers\": [], \"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"member_avatar\": \"\"}],"
            + " \"adver_classes\": [{\"id\": \"4\", \"adc_type\": \"招商加盟\", \"type\": \"0\"}],"
            + " \"adver_prices\": [{\"id\": \"9\", \"adver_longtime\": \"7天\", \"adver_price\": \"30\", \"privilege_num\": \"0\", \"type\": \"0\"}],"
            + " \"share_prices\": [{\"id\": \"2\", \"number\": \"100\", \"price\": \"5\", \"share_yibi_id\": \"5\", \"yibi_num\": \"100\"}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The ad form as the 发布 tab opens it, with its text, type and duration chosen. */
    private Activity fillIn(String data) throws Exception {
        backend = Screens.backend(data);
        Publishing.signIn();
        Activity form = Robolectric.buildActivity(PushAdvActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_content)).setText("全国招商，欢迎来电");
        form.findViewById(R.id.re_advType).performClick();
        Screens.idleUntil("the ad types", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Publishing.chooseInDialog(0);
        ShadowAlertDialog.reset();
        form.findViewById(R.id.re_advTime).performClick();
        Screens.idleUntil("the durations", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Publishing.chooseInDialog(0);
        return form;
    }

    /**
     * With a photo from the gallery, which the server keeps and serves, and with which its 刷新 form starts, 全国 and its type;
     * no link or video delete mark shows, none attached.
     */
    @Test
    public void aPaidAdGoesToTheCashierUnpaid() throws Exception {
        Activity form = fillIn(DATA);
        assertEquals("30", ((TextView) form.findViewById(R.id.tv_money)).getText().toString());
        assertFalse(form.findViewById(R.id.iv_detelurl).isShown() || form.findViewById(R.id.iv_detelvedio).isShown()); // nothing attached yet
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        form.findViewById(R.id.ll_addimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        Publishing.pickInGallery(Publishing.photo("shop.jpg"));
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier to open", form::isFinishing);

        JSONObject ad = backend.data().getJSONArray("advers").getJSONObject(0);
        assertEquals("全国招商，欢迎来电", ad.getString("adver_content"));
        assertEquals("4", ad.getString("adc_type"));
        assertEquals("9", ad.getString("rates_id"));
        assertEquals("0", ad.getString("adver_areapid"));
        byte[] photo = new URL(ad.getJSONArray("adver_img").getString(0)).openStream().readAllBytes();
        assertTrue("the photo kept and served", photo.length > 2 && (photo[0] & 0xff) == 0xFF && (photo[1] & 0xff) == 0xD8);
        Intent pay = next(AllPayActivity.class);
        assertEquals("30", pay.getStringExtra("money"));
        assertEquals("333", pay.getStringExtra("type"));
        assertEquals("全国推广", pay.getStringExtra("ordername"));
        assertEquals(ad.getString("order_sn"), pay.getStringExtra("order"));

        // its 刷新 form (as 我的推广 opens it) starts with that photo
        Activity again = Robolectric.buildActivity(PushAdvNewActivity.class, new Intent(form, PushAdvNewActivity.class).putExtra("id", ad.getString("id")))
                .setup().get();
        Screens.idleUntil("the saved ad", () -> "全国招商，欢迎来电".equals(((EditText) again.findViewById(R.id.et_content)).getText().toString()));
        android.widget.GridView photos = again.findViewById(R.id.gridview);
        assertEquals(2, photos.getAdapter().getCount()); // the photo and the add tile
        assertEquals(ad.getJSONArray("adver_img").getString(0), String.valueOf(photos.getAdapter().getItem(0)));
        Screens.idleUntil("its type", Screens::answered);
        assertEquals("全国", ((TextView) again.findViewById(R.id.tv_sheng)).getText().toString());
        assertEquals("招商加盟", ((TextView) again.findViewById(R.id.tv_type)).getText().toString());
    }

    /** A free ad opens its detail; shared to WeChat from there, it is sent with its text, its type in the title and its own page. */
    @Test
    public void aFreeAdJustPublishedIsSharedWithItsTextAndPage() throws Exception {
        Activity form = fillIn(DATA.replace("\"adver_price\": \"30\"", "\"adver_price\": \"0\""));
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the ad's detail to open", form::isFinishing);
        Map<String, Object> shared = Publishing.shareToWeChat(AdverDetailActivity2.class);
        String id = backend.data().getJSONArray("advers").getJSONObject(0).getString("id");
        assertEquals("https://web.adinfo.example/v?id=" + id + "&smid=1001&agent_id=", shared.get("url"));
        assertEquals("全国招商，欢迎来电", shared.get("text"));
        assertEquals("全国信息推广平台【招商加盟】", shared.get("title"));
    }

    /** An ad just published shows in 我的 > 我的推广 as 已发布, with its readable date and without the ended ad's button. */
    @Test
    public void anAdJustPublishedShowsInMyAdsAsPublished() throws Exception {
        Activity form = fillIn(DATA);
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier to open", form::isFinishing);
        long time = backend.data().getJSONArray("advers").getJSONObject(0).getLongValue("adver_time");
        Activity mine = Robolectric.buildActivity(MyAdvertHistoryActivity.class).setup().get();
        Screens.idleUntil("my ad", () -> Screens.texts(mine).contains("全国招商，欢迎来电"));
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(time * 1000));
        assertTrue(Screens.texts(mine), Screens.texts(mine).contains(date + " | 全国招商，欢迎来电 | 已发布 | 删除 | 置顶"));
    }

    /**
     * Opened first (the 本地 tab has located nothing yet): a county ad is placed in the region the app keeps, 宁波 海曙区;
     * it is listed in its type's ads of 海曙区 (with another member's, not with one of 杭州) and in my ads (我的推广), from which it
     * is shared under its county's name; its 刷新 form starts from its county and its type.
     */
    @Test
    public void aCountyAdIsPlacedInTheRegionTheAppKeepsAndListedThere() throws Exception {
        backend = Screens.backend(DATA.replace("招商加盟\", \"type\": \"0\"}", "招商加盟\", \"type\": \"0\"}, {\"id\": \"5\", \"adc_type\": \"餐饮美食\", \"type\": \"1\"}")
                .replace("\"privilege_num\": \"0\", \"type\": \"0\"}", "\"privilege_num\": \"0\", \"type\": \"0\"}, {\"id\": \"12\", \"adver_longtime\": \"7天\", \"adver_price\": \"3\", \"privilege_num\": \"0\", \"type\": \"3\"}")
                .replace("{\"advers\": [],", "{\"advers\": [], \"areas\": [{\"name\": \"浙江省\", \"code\": \"330000\", \"sub\": [{\"name\": \"宁波市\", \"code\": \"330200\","
                        + " \"sub\": [{\"name\": \"海曙区\", \"code\": \"330203\"}]}]}],"));
        Account.signedIn("k1001", "1001", "username", "张三", "tel", "13800138000", "province", "330000", "city", "宁波市",
                "cityCode", "330200", "district", "海曙区", "districtCode", "330203", "regionType", "3");
        Activity form = Robolectric.buildActivity(PushAdvActivity.class).setup().get();
        form.findViewById(R.id.tv_quanxianqu).performClick();
        assertTrue(((TextView) form.findViewById(R.id.tv_sheng)).getText().toString().equals("浙江省 宁波市 海曙区"));
        ((EditText) form.findViewById(R.id.et_content)).setText("海曙区新店开业");
        form.findViewById(R.id.re_advType).performClick();
        Screens.idleUntil("the ad types", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Publishing.chooseInDialog(0);
        ShadowAlertDialog.reset();
        form.findViewById(R.id.re_advTime).performClick();
        Screens.idleUntil("the durations", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Publishing.chooseInDialog(0);
        backend.data().getJSONArray("advers").add(JSONObject.parseObject("{\"id\": 1, \"type\": \"1\", \"adver_memberid\": \"2002\", \"adc_type\": \"5\","
                + " \"adver_content\": \"西湖区的饭店\", \"adver_membername\": \"老李\", \"adver_memberimg\": \"\", \"adver_areapid\": \"330000\", \"adver_areacid\": \"330100\","
                + " \"adver_areaxid\": \"330106\", \"adver_img\": []}"));
        backend.data().getJSONArray("advers").add(JSONObject.parseObject("{\"id\": 2, \"type\": \"1\", \"adver_memberid\": \"2002\", \"adc_type\": \"5\","
                + " \"adver_content\": \"海曙区的饭店\", \"adver_membername\": \"老李\", \"adver_memberimg\": \"\", \"adver_areapid\": \"330000\", \"adver_areacid\": \"330200\","
                + " \"adver_areaxid\": \"330203\", \"adver_img\": []}"));
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier to open", form::isFinishing);

        JSONObject ad = backend.data().getJSONArray("advers").getJSONObject(2);
        assertEquals("5", ad.getString("adc_type"));
        assertEquals("330000", ad.getString("adver_areapid"));
        assertEquals("330200", ad.getString("adver_areacid"));
        assertEquals("330203", ad.getString("adver_areaxid"));

        Activity local = Robolectric.buildActivity(OneAdvertisingActivity.class).setup().get();
        Screens.idleUntil("the 餐饮美食 ads of 海曙区", () -> ads(local).startsWith("张三: 海曙区新店开业\n"));
        assertEquals("张三: 海曙区新店开业\n老李: 海曙区的饭店\n", ads(local));

        Activity mine = Robolectric.buildActivity(MyAdvertHistoryActivity.class).setup().get();
        Screens.idleUntil("my ads", () -> Screens.texts(mine).contains("海曙区新店开业"));
        assertFalse(Screens.texts(mine).contains("的饭店"));
        // opened from there and shared, its title names its county
        RecyclerView rows = mine.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("海曙区信息推广平台【餐饮美食】", Publishing.shareToWeChat(AdverDetailActivity2.class).get("title"));

        // its 刷新 form (as 我的推广 opens it) starts from its county and its type
        Activity again = Robolectric.buildActivity(PushAdvNewActivity.class, new Intent(mine, PushAdvNewActivity.class).putExtra("id", ad.getString("id")))
                .setup().get();
        Screens.idleUntil("the saved ad", () -> "海曙区新店开业".equals(((EditText) again.findViewById(R.id.et_content)).getText().toString()));
        Screens.idleUntil("its area and type", Screens::answered);
        assertEquals("海曙区", ((TextView) again.findViewById(R.id.tv_sheng)).getText().toString());
        assertEquals("餐饮美食", ((TextView) again.findViewById(R.id.tv_type)).getText().toString());
    }

    /** Located in 杭州 临平区, a district newer than the app's region table: the form opens; 县区 asks for a region, 全市 is offered. */
    @Test
    public void opensInADistrictTheRegionTableLacks() throws Exception {
        backend = Screens.backend(DATA);
        Account.signedIn("k1001", "1001", "province", "330000", "city", "杭州市", "cityCode", "330100", "district", "临平区");
        Activity form = Robolectric.buildActivity(PushAdvActivity.class).setup().get();
        form.findViewById(R.id.tv_quanxianqu).performClick();
        assertEquals("请先选择发布区域", ShadowToast.getTextOfLatestToast());
        assertEquals("全国", ((TextView) form.findViewById(R.id.tv_sheng)).getText().toString());
        form.findViewById(R.id.tv_quanshi).performClick();
        assertEquals("浙江省 杭州市", ((TextView) form.findViewById(R.id.tv_sheng)).getText().toString());
    }

    /** 信息时长 and 信息类型 tapped at once, both lists open: each pick is taken from its own list, and the ad is sent with both. */
    @Test
    public void durationAndTypeOpenedTogetherArePickedFromTheirOwnLists() throws Exception {
        backend = Screens.backend(DATA);
        Publishing.signIn();
        Activity form = Robolectric.buildActivity(PushAdvActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_content)).setText("全国招商，欢迎来电");
        form.findViewById(R.id.re_advTime).performClick();
        form.findViewById(R.id.re_advType).performClick();
        Screens.idleUntil("both lists", () -> ShadowDialog.getShownDialogs().size() == 2);
        for (android.app.Dialog list : ShadowDialog.getShownDialogs()) {
            shadowOf((AlertDialog) list).clickOnItem(0);
        }
        assertEquals("7天", ((TextView) form.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("招商加盟", ((TextView) form.findViewById(R.id.tv_type)).getText().toString());
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier to open", form::isFinishing);

        JSONObject ad = backend.data().getJSONArray("advers").getJSONObject(0);
        assertEquals("4", ad.getString("adc_type"));
        assertEquals("招商加盟", ad.getString("adver_class_name"));
        assertEquals("9", ad.getString("rates_id"));
        assertEquals("30", next(AllPayActivity.class).getStringExtra("money"));
    }

    /** The poster and text of every ad the screen's lists hold. */
    private static String ads(Activity screen) {
        StringBuilder sb = new StringBuilder();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(screen.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
                for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
                    if (((ListView) v).getAdapter().getItem(i) instanceof Advertising) {
                        Advertising ad = (Advertising) ((ListView) v).getAdapter().getItem(i);
                        sb.append(ad.getName()).append(": ").append(ad.getContent()).append('\n');
                    }
                }
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    views.push(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void anAdWithoutShareFeeIsPublishedWithoutOne() throws Exception {
        Activity form = fillIn(DATA);
        ShadowAlertDialog.reset();
        form.findViewById(R.id.re_share).performClick();
        Screens.idleUntil("the share fees", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不使用分享费用", ((TextView) form.findViewById(R.id.tv_sharenum)).getText().toString());
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier to open", form::isFinishing);

        assertFalse(backend.data().getJSONArray("advers").getJSONObject(0).containsKey("yibi_spec_id"));
        next(AllPayActivity.class);
    }
}
