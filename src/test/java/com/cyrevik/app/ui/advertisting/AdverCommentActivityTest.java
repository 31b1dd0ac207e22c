package com.cyrevik.app.ui.advertisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.Publishing;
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
public class AdverCommentActivityTest {
    static final String DATA = """
            {"comments": [{"id": 4, "info_id": "31", "info_type": "1", "unionid": "u-2", "member_id": "2", "member_name": "张三",
                           "head_icon": "", "content": "加盟费多少？", "create_time": "1767225600", "zans": "0", "cais": "0"},
                          {"id": 5, "thread": "4", "pid": "4", "member_id": "3", "member_name": "李四", "head_icon": "", "content": "两万起",
                           "create_time": "1767225600", "zans": "0", "cais": "0", "sub": []},
                          {"id": 6, "thread": "4", "pid": "4", "member_id": "2", "member_name": "张三", "head_icon": "", "content": "谢谢",
                           "create_time": "1767225600", "zans": "0", "cais": "0", "sub": []}],
             "comment_zans": [], "members": [{"member_id": "7", "unionid": "u-1001", "member_nickname": "小王", "member_avatar": ""}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** A comment's thread shows the comment and its replies; a vote on a reply is kept by the server, once, counted on it and marked. */
    @Test
    public void showsACommentsRepliesAndVotesOnOne() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        AdverCommentActivity a = Robolectric.buildActivity(AdverCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdverCommentActivity.class).putExtra("id", "4")).setup().get();
        Screens.idleUntil("the thread", () -> Screens.texts(a).contains("2条回复") && Screens.texts(a).contains("两万起"));
        assertTrue(Screens.texts(a).contains("加盟费多少？"));

        ExpandableListView replies = (ExpandableListView) a.findViewById(R.id.expandable_list);
        View reply = replies.getExpandableListAdapter().getGroupView(0, true, null, replies);
        reply.findViewById(R.id.i_Like).performClick();
        Screens.idleUntil("the vote", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", backend.data().getJSONArray("comment_zans").getJSONObject(0).getString("id"));

        // a second 赞 is refused and kept once; the thread opened again marks my vote
        Publishing.pause();
        reply.findViewById(R.id.i_Like).performClick();
        Screens.idleUntil("the repeat refused", () -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.data().getJSONArray("comment_zans").size());
        AdverCommentActivity again = Robolectric.buildActivity(AdverCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdverCommentActivity.class).putExtra("id", "4")).setup().get();
        Screens.idleUntil("the thread", () -> Screens.texts(again).contains("两万起"));
        ExpandableListView rows = (ExpandableListView) again.findViewById(R.id.expandable_list);
        TextView like = rows.getExpandableListAdapter().getGroupView(0, true, null, rows).findViewById(R.id.i_Like);
        assertEquals(a.getResources().getColor(R.color.red_color), like.getCurrentTextColor());
        assertEquals("1", like.getText().toString());
    }

    /** The replies deleted meanwhile by their posters, the thread shown again (最新) lists none of them. */
    @Test
    public void repliesDeletedMeanwhileLeaveTheThreadWhenShownAgain() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        AdverCommentActivity a = Robolectric.buildActivity(AdverCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdverCommentActivity.class).putExtra("id", "4")).setup().get();
        Screens.idleUntil("the thread", () -> Screens.texts(a).contains("2条回复") && Screens.texts(a).contains("两万起"));
        backend.data().getJSONArray("comments").removeIf(c -> ((JSONObject) c).containsKey("thread"));

        a.findViewById(R.id.rb2).performClick();
        Screens.idleUntil("the thread shown again", () -> Screens.texts(a).contains("0条回复"));
        assertFalse(Screens.texts(a), Screens.texts(a).contains("两万起") || Screens.texts(a).contains("谢谢"));
    }

    /** A reply to the comment, and one to a reply, are added to the comment's thread and shown in it, by the poster's name,
     *  with ids new among comments and replies; my reply can be deleted. */
    @Test
    public void repliesAreAddedToTheThread() throws Exception {
        backend = Screens.backend(DATA.replace("\"sub\": []}],",
                "\"sub\": []}, {\"id\": 8, \"info_id\": \"31\", \"info_type\": \"1\", \"content\": \"在宁波吗\", \"zans\": \"0\"}],"));
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        AdverCommentActivity a = Robolectric.buildActivity(AdverCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdverCommentActivity.class).putExtra("id", "4")).setup().get();
        Screens.idleUntil("the thread", () -> Screens.texts(a).contains("2条回复"));

        a.findViewById(R.id.btnComment).performClick();
        ((EditText) a.findViewById(R.id.etComment)).setText("海曙区有门店吗");
        a.findViewById(R.id.btn_sendpinlun).performClick();
        Screens.idleUntil("the reply in the thread", () -> Screens.texts(a).contains("3条回复") && Screens.texts(a).contains("海曙区有门店吗"));
        assertTrue("by its poster's name", Screens.texts(a).contains("小王:"));

        ExpandableListView replies = (ExpandableListView) a.findViewById(R.id.expandable_list);
        replies.getExpandableListAdapter().getGroupView(0, true, null, replies).findViewById(R.id.tvReply).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edit_text)).setText("两万包含装修吗");
        box.findViewById(R.id.send).performClick();
        Screens.idleUntil("the answer in the thread", () -> Screens.texts(a).contains("4条回复") && Screens.texts(a).contains("两万包含装修吗"));
        assertEquals("[4, 5, 6, 8, 9, 10]", backend.data().getJSONArray("comments").stream().map(c -> ((JSONObject) c).getString("id")).toList().toString());

        Publishing.pause();
        replies.getExpandableListAdapter().getGroupView(2, true, null, replies).findViewById(R.id.tvDelete).performClick();
        Screens.idleUntil("my reply deleted", () -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Screens.texts(a).contains("海曙区有门店吗") || backend.data().toJSONString().contains("海曙区有门店吗"));
    }

    /** A reply written after my newest one was deleted is a new one: none of the deleted one's votes show, and a 赞 counts. */
    @Test
    public void aReplyAfterMyNewestWasDeletedIsANewOne() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        AdverCommentActivity a = Robolectric.buildActivity(AdverCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdverCommentActivity.class).putExtra("id", "4")).setup().get();
        Screens.idleUntil("the thread", () -> Screens.texts(a).contains("2条回复"));
        ExpandableListView replies = (ExpandableListView) a.findViewById(R.id.expandable_list);
        a.findViewById(R.id.btnComment).performClick();
        ((EditText) a.findViewById(R.id.etComment)).setText("海曙区有门店吗");
        a.findViewById(R.id.btn_sendpinlun).performClick();
        Screens.idleUntil("my reply", () -> replies.getExpandableListAdapter().getGroupCount() == 3);
        replies.getExpandableListAdapter().getGroupView(2, true, null, replies).findViewById(R.id.i_Like).performClick();
        Screens.idleUntil("my vote", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        Publishing.pause();
        replies.getExpandableListAdapter().getGroupView(2, true, null, replies).findViewById(R.id.tvDelete).performClick();
        Screens.idleUntil("my reply deleted", () -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));

        Publishing.pause();
        a.findViewById(R.id.btnComment).performClick();
        ((EditText) a.findViewById(R.id.etComment)).setText("周末营业吗");
        a.findViewById(R.id.btn_sendpinlun).performClick();
        Screens.idleUntil("the new reply", () -> replies.getExpandableListAdapter().getGroupCount() == 3
                && Screens.texts(replies.getExpandableListAdapter().getGroupView(2, true, null, replies)).contains("周末营业吗"));
        TextView like = replies.getExpandableListAdapter().getGroupView(2, true, null, replies).findViewById(R.id.i_Like);
        assertNotEquals(a.getResources().getColor(R.color.red_color), like.getCurrentTextColor());
        assertEquals("0", like.getText().toString());
        Publishing.pause();
        ShadowToast.reset();
        like.performClick();
        Screens.idleUntil("the vote answered", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
    }
}
