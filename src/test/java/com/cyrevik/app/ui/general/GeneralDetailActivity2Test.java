package com.cyrevik.app.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeneralDetailActivity2Test {
    static final String DATA = """
            {"generals": [
              {"id": 5, "type": "4", "category_id": "851", "areapid": "330000", "areacid": "330100", "areaxid": "330106",
               "member_id": "2", "member_name": "张三", "member_img": "", "content": "西湖边两室一厅出租，拎包入住",
               "content_share": "西湖边两室一厅出租", "addtime": "1767225600", "detail": "https://web.example/d/5", "vuedetail": "https://web.example/v/5",
               "areap": "浙江", "areac": "杭州", "areax": "西湖区", "relation_phone": "13900000005", "top": "0", "class_name": "房屋出租",
               "category_name": "房产", "img": []}],
             "comments": [], "info_zans": [{"info_id": "5", "info_type": "4", "unionid": "u-2"}, {"info_id": "5", "info_type": "4", "unionid": "u-3"},
               {"info_id": "5", "info_type": "4", "unionid": "u-4"}, {"info_id": "5", "info_type": "3", "unionid": "u-1001"}],
             "members": [{"member_id": "7", "unionid": "u-1001", "member_nickname": "小王", "member_avatar": ""}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private GeneralDetailActivity2 open(String id) {
        return Robolectric.buildActivity(GeneralDetailActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                GeneralDetailActivity2.class).putExtra("id", id).putExtra("info_type", "4")).setup().get();
    }

    /** The detail shows the post (not topped: no 置顶) with the likes others made (not mine); a like is kept by the server and counted on the screen. */
    @Test
    public void showsTheClassifiedAndLikesIt() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        GeneralDetailActivity2 a = open("5");
        Screens.idleUntil("the detail", () -> "3".equals(((TextView) a.findViewById(R.id.tv_zan)).getText().toString()));
        assertTrue(Screens.texts(a).contains("西湖边两室一厅出租，拎包入住"));
        assertTrue(Screens.texts(a).contains("张三"));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.tv_top).getVisibility()); // not topped: no 置顶 label

        a.findViewById(R.id.reZan).performClick();
        Screens.idleUntil("the like", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject zan = backend.data().getJSONArray("info_zans").getJSONObject(4);
        assertEquals("5", zan.getString("info_id"));
        assertEquals(LocalUser.UNIONID, zan.getString("unionid"));
        assertEquals("4", ((TextView) a.findViewById(R.id.tv_zan)).getText().toString());
        GeneralDetailActivity2 again = open("5");
        Screens.idleUntil("the like counted", () -> "4".equals(((TextView) again.findViewById(R.id.tv_zan)).getText().toString()));
    }

    /** A classified without video or link shows no player, no link row and no empty picture frames (its one picture is the logo). */
    @Test
    public void showsNoPlayerLinkOrFramesItHasNot() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        GeneralDetailActivity2 a = open("5");
        Screens.idleUntil("the detail", () -> Screens.texts(a).contains("拎包入住"));
        for (int id : new int[]{R.id.rlPlayerView, R.id.ll_link, R.id.rl_img1, R.id.rl_img2, R.id.gridview}) {
            assertFalse(a.getResources().getResourceEntryName(id), a.findViewById(id).isShown());
        }
    }

    /** The share figures are counted from the share records of this classified (not another item's or kind's). */
    @Test
    public void countsTheSharesOfTheClassified() throws Exception {
        backend = Screens.backend(DATA.replace("\"comments\": [],", """
                "comments": [],
                "share_browses": [{"info_id": "5", "info_type": "4", "member_id": "7"}, {"info_id": "5", "info_type": "4", "member_id": "8"},
                                  {"info_id": "5", "info_type": "3", "member_id": "9"}, {"info_id": "6", "info_type": "4", "member_id": "9"}],
                "share_reads": [{"info_id": "5", "info_type": "4"}, {"info_id": "5", "info_type": "4"}, {"info_id": "5", "info_type": "1"}],"""));
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        GeneralDetailActivity2 a = open("5");
        Screens.idleUntil("the share figures", () -> Screens.texts(a).contains("阅读得亿币2人  推广得亿币2人"));
    }

    /** 猜你喜欢 under a classified lists classifieds of its category in its city (with their readable dates), not one elsewhere or of another category. */
    @Test
    public void recommendsClassifiedsOfItsCategoryInItsCity() throws Exception {
        backend = Screens.backend(DATA.replace("\"img\": []}]", "\"img\": []},"
                + "{\"id\": 6, \"type\": \"4\", \"category_id\": \"851\", \"areacid\": \"330100\", \"content\": \"近地铁单间出租\", \"addtime\": \"1767312000\", \"img\": []},"
                + "{\"id\": 7, \"type\": \"4\", \"category_id\": \"851\", \"areacid\": \"330200\", \"content\": \"海曙区三室出租\", \"img\": []},"
                + "{\"id\": 8, \"type\": \"4\", \"category_id\": \"852\", \"areacid\": \"330100\", \"content\": \"二手车转让\", \"img\": []}]"));
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        GeneralDetailActivity2 a = open("5");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        Screens.idleUntil("the recommendations", () -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(1767312000000L));
        assertTrue(Screens.texts(a), Screens.texts(a).contains("近地铁单间出租") && Screens.texts(a).contains(date));
        assertFalse(Screens.texts(a).contains("海曙区三室出租"));
        assertFalse(Screens.texts(a).contains("二手车转让"));
    }

    /** A comment typed in the comment box is kept by the server and shown under the post, by its poster's name; its thread
     *  shows its time. */
    @Test
    public void commentsOnTheClassified() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        GeneralDetailActivity2 a = open("5");
        Screens.idleUntil("the detail", () -> Screens.texts(a).contains("拎包入住"));

        a.findViewById(R.id.btn_send).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edit_text)).setText("请问还能看房吗");
        box.findViewById(R.id.send).performClick();
        Screens.idleUntil("the comment, by its poster's name", () -> Screens.texts(a).contains("请问还能看房吗") && Screens.texts(a).contains("小王:"));
        JSONObject comment = backend.data().getJSONArray("comments").getJSONObject(0);
        assertEquals("5", comment.getString("info_id"));
        assertEquals("4", comment.getString("info_type"));
        assertEquals(LocalUser.UNIONID, comment.getString("unionid"));
        // its thread (as a tap on it opens it) shows its time
        com.cyrevik.app.ui.advertisting.AdverCommentActivity thread = Robolectric.buildActivity(com.cyrevik.app.ui.advertisting.AdverCommentActivity.class,
                new Intent().putExtra("id", comment.getString("id"))).setup().get();
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(comment.getLongValue("create_time") * 1000));
        Screens.idleUntil("its thread", () -> Screens.texts(thread).contains("请问还能看房吗"));
        assertEquals(time, ((TextView) thread.findViewById(R.id.tvTime)).getText().toString());
    }

    /** A comment sent without a network is told as such instead of closing the app. */
    @Test
    public void aCommentSentOfflineIsTold() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        GeneralDetailActivity2 a = open("5");
        Screens.idleUntil("the detail, every load answered", () -> Screens.texts(a).contains("拎包入住") && Screens.answered());
        Screens.offline(backend);

        a.findViewById(R.id.btn_send).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edit_text)).setText("请问还能看房吗");
        box.findViewById(R.id.send).performClick();
        Screens.idleUntil("the failure told", () -> "无法连接服务器，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 回复 on a comment adds the reply to that comment's thread, shown under it. */
    @Test
    public void aReplyToACommentIsShownUnderIt() throws Exception {
        backend = Screens.backend(DATA.replace("\"comments\": []", """
                "members": [{"member_id": "7", "unionid": "u-1001", "member_name": "小王", "head_icon": ""}],
                "comments": [{"id": 1, "info_id": "5", "info_type": "4", "unionid": "u-2", "member_id": "2", "member_name": "张三",
                              "head_icon": "", "content": "还能看房吗", "create_time": "1767225600", "zans": "0", "cais": "0", "sub": []}]"""));
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        GeneralDetailActivity2 a = open("5");
        Screens.idleUntil("the comment", () -> Screens.texts(a).contains("还能看房吗"));

        ExpandableListView comments = (ExpandableListView) a.findViewById(R.id.expandable_list);
        comments.getExpandableListAdapter().getGroupView(0, true, null, comments).findViewById(R.id.tvReply).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edit_text)).setText("周末可以看");
        box.findViewById(R.id.send).performClick();
        Screens.idleUntil("the reply under the comment", () -> Screens.texts(a).contains("小王: | 周末可以看"));
        assertEquals("1", backend.data().getJSONArray("comments").getJSONObject(1).getString("thread"));
    }

    /** The comment box refuses to send nothing. */
    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        GeneralDetailActivity2 a = open("5");
        a.findViewById(R.id.btn_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.data().getJSONArray("comments").isEmpty());
    }
}
