package com.cyrevik.app.ui.general;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.ui.MyHistoryActivity;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.ui.user.TypeListCache;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A classified from 发布 > 求助打听, free or with a fee to pay. */
@RunWith(RobolectricTestRunner.class)
public class GeneralNewPublishActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    static final String TYPES = "[{\"id\": \"847\", \"title\": \"求助打听\", \"parent_id\": \"902\"},"
            + " {\"id\": \"848\", \"title\": \"寻物启事\", \"parent_id\": \"902\"}]";

    /** The form as the 发布 tab's 求助打听 tile opens it, filled in by the user with the region picked. */
    private Activity fillIn(String price) throws Exception {
        backend = Screens.backend("{\"generals\": [], \"prices\": [{\"category_id\": \"902\", \"price\": \"" + price + "\"}],"
                + " \"icon_categories\": [{\"id\": \"902\", \"title\": \"生活求助\", \"child_list\": " + TYPES + "}],"
                + " \"areas\": [{\"name\": \"北京市\", \"code\": \"11\", \"sub\": [{\"name\": \"北京市\", \"code\": \"1101\", \"sub\": [{\"name\": \"朝阳区\", \"code\": \"110105\"}]}]}],"
                + " \"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"member_nickname\": \"小张\", \"member_avatar\": \"\"}]}");
        Publishing.signIn();
        return form(price);
    }

    private Activity form(String price) {
        Intent tile = new Intent().putExtra("flag", 1).putExtra("typeId", "847").putExtra("class_id", "902")
                .putExtra("typeName", "求助打听");
        Activity form = Robolectric.buildActivity(GeneralNewPublishActivity.class, tile).setup().get();
        Screens.idleUntil("the price", () -> price.equals(((TextView) form.findViewById(R.id.tv_msgmoney)).getText().toString()));
        ((EditText) form.findViewById(R.id.et_content)).setText("请问附近哪里可以修自行车？");
        form.findViewById(R.id.re_region).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(picker.intent, 0, new Intent().putExtra("id1", "11").putExtra("id2", "1101")
                .putExtra("id3", "110105").putExtra("Provincename", "北京").putExtra("CityName", "北京市")
                .putExtra("DistrictName", "朝阳区"));
        return form;
    }

    /** With a photo from the gallery, which the server keeps and serves; no link or video delete mark shows, none attached. */
    @Test
    public void aFreeClassifiedIsPublishedAndOpensItsDetail() throws Exception {
        Activity form = fillIn("0");
        assertFalse(form.findViewById(R.id.iv_detelurl).isShown() || form.findViewById(R.id.iv_detelvedio).isShown()); // nothing attached yet
        form.findViewById(R.id.iv_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        Publishing.pickInGallery(Publishing.photo("bike.jpg"));
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the classified to be stored", () -> backend.data().getJSONArray("generals").size() == 1);
        Screens.idleUntil("the detail to open", () -> form.isFinishing());

        JSONObject posted = backend.data().getJSONArray("generals").getJSONObject(0);
        assertEquals("【求助打听】", posted.getString("title"));
        assertEquals("请问附近哪里可以修自行车？", posted.getString("content"));
        assertEquals("847", posted.getString("class_id"));
        assertEquals("902", posted.getString("category_id"));
        assertEquals("110105", posted.getString("areaxid"));
        assertEquals("13800138000", posted.getString("relation_phone"));
        byte[] photo = new URL(posted.getJSONArray("img").getString(0)).openStream().readAllBytes();
        assertTrue("the photo kept and served", photo.length > 2 && (photo[0] & 0xff) == 0xFF && (photo[1] & 0xff) == 0xD8);
        Intent open = next(GeneralDetailActivity2.class);
        assertEquals(posted.getString("id"), open.getStringExtra("id"));
        Activity detail = Robolectric.buildActivity(GeneralDetailActivity2.class, open).setup().get();
        Screens.idleUntil("the new classified's detail", () -> "0".equals(((TextView) detail.findViewById(R.id.tv_zan)).getText().toString()));
        assertTrue(Screens.texts(detail).contains("请问附近哪里可以修自行车？"));
    }

    /** Shared to WeChat from its detail, a classified just published links its own page. */
    @Test
    public void aClassifiedJustPublishedIsSharedWithItsPage() throws Exception {
        Activity form = fillIn("0");
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the detail to open", form::isFinishing);
        Map<String, Object> shared = Publishing.shareToWeChat(GeneralDetailActivity2.class);
        String id = backend.data().getJSONArray("generals").getJSONObject(0).getString("id");
        assertEquals("https://web.example/v?id=" + id + "&smid=1001&agent_id=", shared.get("url"));
        assertEquals("请问附近哪里可以修自行车？", shared.get("text"));
    }

    /**
     * A classified just published shows its city and district in its category's list, its share title names its
     * district, and 我的 > 编辑 shows its region.
     */
    @Test
    public void aClassifiedJustPublishedKeepsTheNamesOfItsArea() throws Exception {
        Activity form = fillIn("0");
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the detail to open", form::isFinishing);
        assertEquals("朝阳区信息推广平台【求助打听】", Publishing.shareToWeChat(GeneralDetailActivity2.class).get("title"));

        Activity list = Robolectric.buildActivity(GeneralListActivity.class, new Intent().putExtra("generalId", "902")).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the classified in its category's list", () -> Screens.rows(rows).contains("请问附近哪里可以修自行车？"));
        assertTrue(Screens.rows(rows), Screens.rows(rows).contains("| 北京市 |") && Screens.rows(rows).contains("| 朝阳区 |"));

        Activity mine = Robolectric.buildActivity(GeneralHistoryActivity.class, new Intent().putExtra("generalId", "902")
                .putExtra("recordTag", "求助打听")).setup().get();
        Screens.idleUntil("my classified", () -> Screens.texts(mine).contains("请问附近哪里可以修自行车？"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the region picker the form opened
        ArrayList<View> more = new ArrayList<>();
        mine.getWindow().getDecorView().findViewsWithText(more, "更多", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1).performClick();
        Screens.idleUntil("the edit form", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity edit = Robolectric.buildActivity(GeneralNewPublishActivity.class, next(GeneralNewPublishActivity.class)).setup().get();
        assertEquals("北京市 北京市 朝阳区", ((TextView) edit.findViewById(R.id.tv_region)).getText().toString());
    }

    /**
     * A classified just published is listed under my classifieds of its category (已发布) and in 我发布的,
     * another member's is not; the category's list of my area shows it with my name, not one of another city.
     */
    @Test
    public void aPublishedClassifiedIsAmongMyPostsAndInItsAreasList() throws Exception {
        Activity form = fillIn("0");
        backend.data().getJSONArray("generals").add(JSON.parseObject("{\"id\": 9, \"member_id\": \"2002\", \"category_id\": \"902\","
                + " \"status\": \"1\", \"content\": \"别人的求助\", \"content_share\": \"别人的求助\", \"areapid\": \"11\", \"areacid\": \"1101\","
                + " \"areaxid\": \"110105\", \"img\": []}"));
        backend.data().getJSONArray("generals").add(JSON.parseObject("{\"id\": 10, \"member_id\": \"2002\", \"category_id\": \"902\","
                + " \"status\": \"1\", \"content_share\": \"上海的求助\", \"areapid\": \"31\", \"areacid\": \"3101\", \"areaxid\": \"310101\", \"img\": []}"));
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the detail to open", () -> form.isFinishing());

        Activity mine = Robolectric.buildActivity(GeneralHistoryActivity.class, new Intent().putExtra("generalId", "902")
                .putExtra("recordTag", "求助打听")).setup().get();
        Screens.idleUntil("my classified", () -> Screens.texts(mine).contains("请问附近哪里可以修自行车？"));
        assertFalse(Screens.texts(mine).contains("别人的求助"));

        Activity posts = Robolectric.buildActivity(MyHistoryActivity.class, new Intent().putExtra("type", "4")).setup().get();
        Screens.idleUntil("我发布的", () -> Screens.texts(posts).contains("请问附近哪里可以修自行车？"));
        assertTrue("its type", Screens.texts(posts).contains("求助打听"));
        assertFalse(Screens.texts(posts).contains("别人的求助"));

        Activity list = Robolectric.buildActivity(GeneralListActivity.class, new Intent().putExtra("generalId", "902")).setup().get();
        Screens.idleUntil("the area's list", () -> rows(list).startsWith("小张: 请问附近哪里可以修自行车？\n"));
        assertEquals("小张: 请问附近哪里可以修自行车？\nnull: 别人的求助\n", rows(list));
    }

    /** My classified with a photo (not loaded yet), edited to another region picked, is saved in that region. */
    @Test
    public void anEditedClassifiedIsSavedInTheRegionPicked() throws Exception {
        fillIn("0");
        backend.data().getJSONArray("areas").add(JSON.parseObject("{\"name\": \"上海市\", \"code\": \"31\", \"sub\": [{\"name\": \"上海市\","
                + " \"code\": \"3101\", \"sub\": [{\"name\": \"黄浦区\", \"code\": \"310101\"}]}]}"));
        backend.data().getJSONArray("generals").add(JSON.parseObject("{\"id\": 7, \"member_id\": \"1001\", \"category_id\": \"902\", \"class_id\": \"847\","
                + " \"class_name\": \"求助打听\", \"status\": \"1\", \"content\": \"寻找走失的小猫\", \"content_share\": \"寻找走失的小猫\", \"relation_name\": \"小张\","
                + " \"relation_phone\": \"13800138000\", \"areapid\": \"11\", \"areacid\": \"1101\", \"areaxid\": \"110105\","
                + " \"img\": [\"" + backend.url() + "/files/cat.jpg\"]}"));
        Activity mine = Robolectric.buildActivity(GeneralHistoryActivity.class, new Intent().putExtra("generalId", "902")
                .putExtra("recordTag", "求助打听")).setup().get();
        Screens.idleUntil("my classified", () -> Screens.texts(mine).contains("寻找走失的小猫"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the region picker the form opened
        ArrayList<View> more = new ArrayList<>();
        mine.getWindow().getDecorView().findViewsWithText(more, "更多", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1).performClick();
        Screens.idleUntil("the edit form", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity edit = Robolectric.buildActivity(GeneralNewPublishActivity.class, next(GeneralNewPublishActivity.class)).setup().get();
        edit.findViewById(R.id.re_region).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, 0, new Intent().putExtra("id1", "31")
                .putExtra("id2", "3101").putExtra("id3", "310101").putExtra("Provincename", "上海").putExtra("CityName", "上海市")
                .putExtra("DistrictName", "黄浦区"));
        edit.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the edit", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject edited = backend.data().getJSONArray("generals").getJSONObject(0);
        assertEquals("31 3101 310101", edited.getString("areapid") + " " + edited.getString("areacid") + " " + edited.getString("areaxid"));
    }

    /** The type picked in the form (as the start cached the category's types) is the new classified's type, under its category. */
    @Test
    public void aClassifiedKeepsTheTypePicked() throws Exception {
        Activity form = fillIn("0");
        TypeListCache.getInstance(form).saveChildType("902", JSON.parseArray(TYPES));
        form.findViewById(R.id.re_type).performClick();
        Publishing.chooseInDialog(1);
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the detail to open", () -> form.isFinishing());
        Activity detail = Robolectric.buildActivity(GeneralDetailActivity2.class, next(GeneralDetailActivity2.class)).setup().get();
        Screens.idleUntil("the type and its category", () -> Screens.texts(detail).contains("寻物启事") && Screens.texts(detail).contains("生活求助"));
    }

    /** The poster and text of each row of a classifieds list. */
    private static String rows(Activity list) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            General row = (General) rows.getAdapter().getItem(i);
            sb.append(row.getUsrName()).append(": ").append(row.getContent()).append('\n');
        }
        return sb.toString();
    }

    /** Two classifieds published one right after the other (in one second, as a rule) go to the cashier with their own order numbers. */
    @Test
    public void aFeeDueSendsTheClassifiedToTheCashierUnpaid() throws Exception {
        Activity form = fillIn("5");
        Activity another = form("5");
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier to open", () -> form.isFinishing());

        JSONObject posted = backend.data().getJSONArray("generals").getJSONObject(0);
        Intent pay = next(AllPayActivity.class);
        assertEquals("5", pay.getStringExtra("money"));
        assertEquals("111", pay.getStringExtra("type"));
        assertEquals(posted.getString("id"), pay.getStringExtra("id"));
        assertEquals(posted.getString("order_sn"), pay.getStringExtra("order"));

        Publishing.pause();
        another.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the second cashier to open", () -> another.isFinishing());
        String first = Screens.texts(Robolectric.buildActivity(AllPayActivity.class, pay).setup().get());
        String second = Screens.texts(Robolectric.buildActivity(AllPayActivity.class, next(AllPayActivity.class)).setup().get());
        assertTrue(first, first.contains(posted.getString("order_sn")));
        assertFalse(second, second.contains(posted.getString("order_sn")));
    }

    @Test
    public void emptyContentIsRefused() throws Exception {
        Activity form = fillIn("0");
        ((EditText) form.findViewById(R.id.et_content)).setText("");
        form.findViewById(R.id.btn_publish).performClick();
        assertEquals("发布内容不能空", Publishing.dialogMessage());
        assertEquals(0, backend.data().getJSONArray("generals").size());
    }
}
