package com.cyrevik.app.ui.secondsell;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.ui.MyHistoryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sell a second-hand item from 发布 > 二手. */
@RunWith(RobolectricTestRunner.class)
public class SecondNewSellPublishActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The form as the 发布 tab's 二手 tile opens it, with a photo from the gallery and a category picked. */
    private Activity fillIn(String description) throws Exception {
        backend = Screens.backend("{\"second_hands\": [], \"prices\": [{\"category_id\": \"126\", \"price\": \"0\"}],"
                + " \"second_cates\": [{\"id\": \"31\", \"name\": \"自行车\", \"img\": \"\"}],"
                + " \"areas\": [{\"name\": \"北京市\", \"code\": \"11\", \"sub\": [{\"name\": \"北京市\", \"code\": \"1101\", \"sub\": [{\"name\": \"朝阳区\", \"code\": \"110105\"}]}]}],"
                + " \"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"member_nickname\": \"小张\", \"member_avatar\": \"\"}]}");
        Publishing.signIn();
        Intent tile = new Intent().putExtra("flag", 1).putExtra("tag", "PublishSecondhand");
        Activity form = Robolectric.buildActivity(SecondNewSellPublishActivity.class, tile).setup().get();
        ((EditText) form.findViewById(R.id.et_headline)).setText("山地车");
        ((EditText) form.findViewById(R.id.et_content)).setText(description);
        ((EditText) form.findViewById(R.id.et_money)).setText("300");
        form.findViewById(R.id.iv_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        Publishing.pickInGallery(Publishing.photo("bike.jpg"));
        form.findViewById(R.id.re_type).performClick();
        ShadowActivity.IntentForResult types = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SecondSellTypeActivity.class.getName(), types.intent.getComponent().getClassName());
        shadowOf(form).receiveResult(types.intent, Activity.RESULT_OK, new Intent().putExtra("type", "自行车").putExtra("typeId", "31"));
        return form;
    }

    /** The item is kept with its photo, which the server then serves; no link or video delete mark shows, none attached. */
    @Test
    public void anItemWithAPhotoIsPutUpForSale() throws Exception {
        Activity form = fillIn("九成新山地车，骑了半年");
        assertFalse(form.findViewById(R.id.iv_detelurl).isShown() || form.findViewById(R.id.iv_detelvedio).isShown()); // nothing attached yet
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the item's detail to open", form::isFinishing);

        JSONObject item = backend.data().getJSONArray("second_hands").getJSONObject(0);
        assertEquals("山地车", item.getString("title"));
        assertEquals("300", item.getString("price"));
        assertEquals("31", item.getString("cate_id"));
        assertEquals("110105", item.getString("areaxid"));
        byte[] photo = new URL(item.getJSONArray("img").getString(0)).openStream().readAllBytes();
        assertTrue("the photo kept and served", photo.length > 2 && (photo[0] & 0xff) == 0xFF && (photo[1] & 0xff) == 0xD8);
        Intent detail = next(SecondInfoActivity2.class);
        assertEquals(item.getString("id"), detail.getStringExtra("id"));
        assertEquals("3", detail.getStringExtra("info_type"));
        Activity shown = Robolectric.buildActivity(SecondInfoActivity2.class, detail).setup().get();
        Screens.idleUntil("the new item's detail", () -> "0".equals(((TextView) shown.findViewById(R.id.tv_zan)).getText().toString()));
        assertTrue(Screens.texts(shown).contains("九成新山地车，骑了半年"));
    }

    /** Shared to WeChat from its detail, an item just put up for sale is sent with its description and its own page. */
    @Test
    public void anItemJustPutUpForSaleIsSharedWithItsTextAndPage() throws Exception {
        Activity form = fillIn("九成新山地车，骑了半年");
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the item's detail to open", form::isFinishing);
        Map<String, Object> shared = Publishing.shareToWeChat(SecondInfoActivity2.class);
        String id = backend.data().getJSONArray("second_hands").getJSONObject(0).getString("id");
        assertEquals("https://ncweb.classifieds.example/v?id=" + id + "&smid=1001&agent_id=", shared.get("url"));
        assertEquals("九成新山地车，骑了半年", shared.get("text"));
    }

    /** An item just put up for sale shows its city and district in the goods of 二手, and its share title names its district. */
    @Test
    public void anItemJustPutUpForSaleKeepsTheNamesOfItsArea() throws Exception {
        Activity form = fillIn("九成新山地车，骑了半年");
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the item's detail to open", form::isFinishing);
        assertEquals("朝阳区信息推广平台【自行车】", Publishing.shareToWeChat(SecondInfoActivity2.class).get("title"));

        Activity goods = Robolectric.buildActivity(SecondSellActivity.class, new Intent().putExtra("generalId", "126")).setup().get();
        ListView shown = ((PullToRefreshListView) goods.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the item in the goods", () -> Screens.rows(shown).contains("九成新山地车，骑了半年"));
        assertTrue(Screens.rows(shown), Screens.rows(shown).contains("北京市 朝阳区"));
    }

    /** 我的二手 > 更多 > 编辑 opens the item with its category (which 发布 asks for) and its region. */
    @Test
    public void anItemEditedFromMyItemsKeepsItsCategory() throws Exception {
        Activity form = fillIn("九成新山地车，骑了半年");
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the item's detail to open", form::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the type list and the detail
        Activity mine = Robolectric.buildActivity(SecondSellHistoryActivity.class).setup().get();
        Screens.idleUntil("my item on sale", () -> Screens.texts(mine).contains("山地车"));
        ArrayList<View> more = new ArrayList<>();
        mine.getWindow().getDecorView().findViewsWithText(more, "更多", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1).performClick();
        Screens.idleUntil("the edit form", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity edit = Robolectric.buildActivity(SecondNewSellPublishActivity.class, next(SecondNewSellPublishActivity.class)).setup().get();
        assertEquals("自行车", ((TextView) edit.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("北京市 朝阳区", ((TextView) edit.findViewById(R.id.tv_region)).getText().toString());
    }

    /** An item edited with its photo replaced by a new one and put in 全部区县 keeps the new photo, in its city. */
    @Test
    public void anItemEditedWithANewPhotoInAllDistrictsKeepsIt() throws Exception {
        Activity form = fillIn("九成新山地车，骑了半年");
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the item's detail to open", form::isFinishing);
        String old = backend.data().getJSONArray("second_hands").getJSONObject(0).getJSONArray("img").getString(0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the type list and the detail
        Activity mine = Robolectric.buildActivity(SecondSellHistoryActivity.class).setup().get();
        Screens.idleUntil("my item on sale", () -> Screens.texts(mine).contains("山地车"));
        ArrayList<View> more = new ArrayList<>();
        mine.getWindow().getDecorView().findViewsWithText(more, "更多", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1).performClick();
        Screens.idleUntil("the edit form", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity edit = Robolectric.buildActivity(SecondNewSellPublishActivity.class, next(SecondNewSellPublishActivity.class)).setup().get();
        GridView photos = edit.findViewById(R.id.gridview);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_delete).performClick();
        edit.findViewById(R.id.iv_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        Publishing.pickInGallery(Publishing.photo("bike2.jpg"));
        edit.findViewById(R.id.re_region).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        edit.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the edit", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject item = backend.data().getJSONArray("second_hands").getJSONObject(0);
        assertEquals("1101", item.getString("areaxid"));
        assertEquals(1, item.getJSONArray("img").size());
        assertFalse(old.equals(item.getJSONArray("img").getString(0)));
    }

    /**
     * An item just put up for sale is listed under my items on sale and in 我的二手, another member's is not;
     * its category's goods in my city show it with my name, not those of another city.
     */
    @Test
    public void anItemPutUpForSaleIsAmongMyItemsAndInMyCitysList() throws Exception {
        Activity form = fillIn("九成新山地车，骑了半年");
        backend.data().getJSONArray("second_hands").add(JSON.parseObject("{\"id\": 9, \"member_id\": \"2002\", \"status\": \"1\", \"cate_id\": \"31\","
                + " \"title\": \"别人的冰箱\", \"content\": \"别人的冰箱\", \"member_name\": \"老李\", \"member_img\": \"\", \"addtime\": \"1764547200\","
                + " \"areapid\": \"11\", \"areacid\": \"1101\", \"areaxid\": \"110105\", \"img\": []}"));
        backend.data().getJSONArray("second_hands").add(JSON.parseObject("{\"id\": 10, \"member_id\": \"2002\", \"status\": \"1\", \"cate_id\": \"31\","
                + " \"title\": \"上海的冰箱\", \"member_name\": \"老李\", \"areapid\": \"31\", \"areacid\": \"3101\", \"areaxid\": \"310101\", \"img\": []}"));
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the item's detail to open", form::isFinishing);

        Activity mine = Robolectric.buildActivity(SecondSellHistoryActivity.class).setup().get();
        Screens.idleUntil("my item on sale", () -> Screens.texts(mine).contains("山地车"));
        assertFalse(Screens.texts(mine).contains("别人的冰箱"));

        Activity posts = Robolectric.buildActivity(MyHistoryActivity.class, new Intent().putExtra("type", "3")).setup().get();
        Screens.idleUntil("我的二手", () -> Screens.texts(posts).contains("九成新山地车，骑了半年"));
        assertTrue("its type", Screens.texts(posts).contains("自行车"));
        assertFalse(Screens.texts(posts).contains("别人的冰箱"));

        Activity goods = Robolectric.buildActivity(SecondSearchActivity.class, new Intent().putExtra("generalId", "126")
                .putExtra("typeId", "31").putExtra("tag", "二手")).setup().get();
        Screens.idleUntil("the category's goods", () -> rows(goods).startsWith("小张: 山地车\n"));
        assertEquals("小张: 山地车\n老李: 别人的冰箱\n", rows(goods));
    }

    /** The seller and title of each row of a goods list. */
    private static String rows(Activity goods) {
        GridView rows = ((PullToRefreshGridView) goods.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            SecondSell row = (SecondSell) rows.getAdapter().getItem(i);
            sb.append(row.getUserName()).append(": ").append(row.getTitle()).append('\n');
        }
        return sb.toString();
    }

    /** 区域 lists my city's districts (the app's region table); the district picked is the item's. */
    @Test
    public void anItemIsPutUpInADistrictOfMyCity() throws Exception {
        Activity form = fillIn("九成新山地车，骑了半年");
        LocalUser.inXihu(form);
        form.findViewById(R.id.re_region).performClick();
        ListView districts = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("全部区县 | 上城区 | 下城区", String.join(" | ", (CharSequence) districts.getItemAtPosition(0),
                (CharSequence) districts.getItemAtPosition(1), (CharSequence) districts.getItemAtPosition(2)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the item's detail to open", form::isFinishing);
        assertEquals("330100/330102", backend.data().getJSONArray("second_hands").getJSONObject(0).getString("areacid") + "/"
                + backend.data().getJSONArray("second_hands").getJSONObject(0).getString("areaxid"));
    }

    @Test
    public void aDescriptionUnderFiveCharactersIsRefused() throws Exception {
        Activity form = fillIn("山地车");
        form.findViewById(R.id.btn_publish).performClick();
        assertEquals("宝贝描述不能小于5个字符", Publishing.dialogMessage());
        assertEquals(0, backend.data().getJSONArray("second_hands").size());
    }
}
