package com.cyrevik.app.ui.secondsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondInfoActivity2Test {
    static final String DATA = """
            {"second_hands": [
              {"id": 11, "type": "3", "cate_id": "31", "areapid": "330000", "areacid": "330100", "areaxid": "330106",
               "title": "九成新笔记本电脑", "content": "九成新笔记本电脑，电池良好", "content_share": "九成新笔记本电脑", "price": "1800",
               "member_id": "2", "member_name": "张三", "member_img": "", "addtime": "1767225600", "areap": "浙江", "areac": "杭州",
               "areax": "西湖区", "relation_phone": "13900000011", "class_name": "数码", "top": "0",
               "sharelogs_count": "0", "detail": "", "vuedetail": "", "img": []}],
             "info_reports": []}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The goods' detail shows (not topped: no 置顶); 更多 > 举报 with a reason is kept by the server. */
    @Test
    public void showsTheGoodsAndReportsIt() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        SecondInfoActivity2 a = Robolectric.buildActivity(SecondInfoActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                SecondInfoActivity2.class).putExtra("id", "11").putExtra("info_type", "3")).setup().get();
        Screens.idleUntil("the detail", () -> Screens.texts(a).contains("张三"));
        assertTrue(Screens.texts(a).contains("九成新笔记本电脑，电池良好"));
        assertEquals(View.GONE, a.findViewById(R.id.tv_top).getVisibility()); // not topped: no 置顶 label

        a.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_item2).performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        String reason = shadowOf(reasons).getItems()[0].toString();
        shadowOf(reasons).clickOnItem(0);
        Screens.idleUntil("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject report = backend.data().getJSONArray("info_reports").getJSONObject(0);
        assertEquals("11", report.getString("info_id"));
        assertEquals("3", report.getString("info_type"));
        assertEquals(reason, report.getString("content"));
    }

    /** 更多 > 分享 on an item whose detail has not loaded (no network) tells the user it is loading. */
    @Test
    public void sharingBeforeTheDetailLoadedSaysItIsLoading() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        Screens.offline(backend);
        SecondInfoActivity2 a = Robolectric.buildActivity(SecondInfoActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                SecondInfoActivity2.class).putExtra("id", "11").putExtra("info_type", "3")).setup().get();
        Screens.idleUntil("the detail to fail", Screens::answered);
        a.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_item1).performClick();
        assertEquals("数据加载中", ShadowToast.getTextOfLatestToast());
    }

    /** An item I liked (with two others) is un-liked by the same button: the server drops my like, the count goes down. */
    @Test
    public void aSecondTapTakesTheLikeBack() throws Exception {
        backend = Screens.backend(DATA.replace("\"info_reports\": []", "\"info_zans\": [{\"info_id\": \"11\", \"info_type\": \"3\", \"unionid\": \"u-2\"},"
                + " {\"info_id\": \"11\", \"info_type\": \"3\", \"unionid\": \"u-1001\"}, {\"info_id\": \"11\", \"info_type\": \"3\", \"unionid\": \"u-3\"}]"));
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        SecondInfoActivity2 a = Robolectric.buildActivity(SecondInfoActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                SecondInfoActivity2.class).putExtra("id", "11").putExtra("info_type", "3")).setup().get();
        Screens.idleUntil("the detail", () -> "3".equals(((TextView) a.findViewById(R.id.tv_zan)).getText().toString()));

        a.findViewById(R.id.reZan).performClick();
        Screens.idleUntil("the like taken back", () -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, backend.data().getJSONArray("info_zans").size());
        assertFalse(backend.data().getJSONArray("info_zans").toString().contains("u-1001"));
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_zan)).getText().toString());
    }

    /** 猜你喜欢 under an item lists items of its category in its city, not one elsewhere or of another category. */
    @Test
    public void recommendsItemsOfItsCategoryInItsCity() throws Exception {
        backend = Screens.backend(DATA.replace("\"img\": []}]", "\"img\": []},"
                + "{\"id\": 12, \"type\": \"3\", \"cate_id\": \"31\", \"areacid\": \"330100\", \"content\": \"闲置平板电脑\", \"img\": []},"
                + "{\"id\": 13, \"type\": \"3\", \"cate_id\": \"31\", \"areacid\": \"330200\", \"content\": \"海曙区台式电脑\", \"img\": []},"
                + "{\"id\": 14, \"type\": \"3\", \"cate_id\": \"32\", \"areacid\": \"330100\", \"content\": \"儿童自行车\", \"img\": []}]"));
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        SecondInfoActivity2 a = Robolectric.buildActivity(SecondInfoActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                SecondInfoActivity2.class).putExtra("id", "11").putExtra("info_type", "3")).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        Screens.idleUntil("the recommendations", () -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertTrue(Screens.texts(a).contains("闲置平板电脑"));
        assertFalse(Screens.texts(a).contains("海曙区台式电脑"));
        assertFalse(Screens.texts(a).contains("儿童自行车"));
    }

    /** The author's own comment has 删除; deleting it removes it from the server and the screen. */
    @Test
    public void theAuthorDeletesTheirComment() throws Exception {
        backend = Screens.backend(DATA.replace("\"info_reports\": []", """
                "comments": [{"id": 1, "info_id": "11", "info_type": "3", "unionid": "u-1001", "member_id": "7", "member_name": "小王",
                              "head_icon": "", "content": "还在吗", "create_time": "1767225600", "zans": "0", "cais": "0", "sub": []},
                             {"id": 2, "info_id": "11", "info_type": "3", "unionid": "u-2", "member_id": "2", "member_name": "张三",
                              "head_icon": "", "content": "在的", "create_time": "1767225600", "zans": "0", "cais": "0", "sub": []}]"""));
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        SecondInfoActivity2 a = Robolectric.buildActivity(SecondInfoActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                SecondInfoActivity2.class).putExtra("id", "11").putExtra("info_type", "3")).setup().get();
        Screens.idleUntil("the comments", () -> Screens.texts(a).contains("还在吗") && Screens.texts(a).contains("在的"));
        assertEquals(1, Screens.texts(a).split("删除", -1).length - 1);

        ExpandableListView comments = (ExpandableListView) a.findViewById(R.id.expandable_list);
        View mine = comments.getExpandableListAdapter().getGroupView(0, true, null, comments);
        mine.findViewById(R.id.tvDelete).performClick();
        Screens.idleUntil("the deletion", () -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.data().getJSONArray("comments").size());
        assertEquals("在的", backend.data().getJSONArray("comments").getJSONObject(0).getString("content"));
        assertFalse(Screens.texts(a).contains("还在吗"));
    }
}
