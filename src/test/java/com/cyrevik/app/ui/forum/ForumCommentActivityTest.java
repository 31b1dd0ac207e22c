package com.cyrevik.app.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ForumCommentActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** As a post row's comment button opens it (ForumAdapter rows in the profile and search lists). */
    private ForumCommentActivity open() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumCommentActivity.class).putExtra("articleId", 1);
        ForumCommentActivity page = Robolectric.buildActivity(ForumCommentActivity.class, intent).setup().get();
        Screens.idleUntil("the comments", () -> Screens.texts(page).contains("真热闹"));
        return page;
    }

    /** The list row showing the comment with this text. */
    private static View row(ForumCommentActivity page, String content) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvContent);
            if (text != null && content.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + content + " in " + Screens.texts(page));
    }

    private static void send(ForumCommentActivity page, String text, String done) throws Exception {
        ((EditText) page.findViewById(R.id.etComment)).setText(text);
        Publishing.pause();
        page.findViewById(R.id.btn_send).performClick();
        Screens.idleUntil(done, () -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        ForumCommentActivity page = open();
        page.findViewById(R.id.btn_send).performClick();
        assertEquals("评论或回复不可为空", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.data().getJSONArray("dynamic_comments").size());
    }

    /** My comment is listed under my name, and I can delete it. */
    @Test
    public void commentIsKeptListedUnderItsCommenterAndDeleted() throws Exception {
        ForumCommentActivity page = open();
        send(page, "我也去了", "评论发布成功");
        // the box is emptied, so the text now shows only in the reloaded list
        Screens.idleUntil("the comment listed", () -> Screens.texts(page).contains("我也去了"));
        JSONObject kept = backend.data().getJSONArray("dynamic_comments").getJSONObject(2);
        assertEquals("1", kept.getString("dynamic_id"));
        View mine = row(page, "我也去了");
        assertEquals("小明", ((TextView) mine.findViewById(R.id.tvUserName)).getText().toString());

        mine.findViewById(R.id.tvDelete).performClick();
        Screens.idleUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, backend.data().getJSONArray("dynamic_comments").size());
        assertFalse(Screens.texts(page).contains("我也去了"));
    }

    /** 回复 opens the reply bar (取消 shows only then); a reply to a comment reads as one ("回复<name>:") and is on that
     * comment's replies page. */
    @Test
    public void replyIsOnTheCommentsRepliesPage() throws Exception {
        ForumCommentActivity page = open();
        assertFalse(Screens.texts(page).contains("取消"));
        row(page, "真热闹").findViewById(R.id.tvReply).performClick();
        assertTrue(Screens.texts(page).contains("取消 | 正在回复  "));
        send(page, "下周再去", "回复评论成功");
        Screens.idleUntil("the reply listed", () -> Screens.texts(page).contains("下周再去"));
        assertTrue(Screens.texts(page), Screens.texts(page).contains("回复小明:下周再去"));
        row(page, "真热闹").findViewById(R.id.tvLookReply).performClick();
        ForumCommentListActivity replies = Robolectric.buildActivity(ForumCommentListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the replies", () -> Screens.texts(replies).contains("下周再去"));
    }

    /** A reported comment is kept with the report. */
    @Test
    public void reportKeepsTheComment() throws Exception {
        ForumCommentActivity page = open();
        row(page, "真热闹").findViewById(R.id.layout).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil("the report types", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.idleUntil("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject report = backend.data().getJSONArray("comment_reports").getJSONObject(0);
        assertEquals("1", report.getString("comment_id"));
        assertEquals("1", report.getString("member_id"));
    }

    /** Comments and replies whose text holds the word error are listed, and a reply saying it is sent. */
    @Test
    public void commentsSayingErrorAreListedAndReplied() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        backend.data().getJSONArray("dynamic_comments").getJSONObject(0).put("content", "相机报error了");
        backend.data().getJSONArray("dynamic_comments").getJSONObject(1).put("content", "重启就没有error了");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumCommentActivity.class).putExtra("articleId", 1);
        ForumCommentActivity page = Robolectric.buildActivity(ForumCommentActivity.class, intent).setup().get();
        Screens.idleUntil("the comment", () -> Screens.texts(page).contains("相机报error了"));
        row(page, "相机报error了").findViewById(R.id.tvReply).performClick();
        send(page, "我的也报error", "回复评论成功");
        Screens.idleUntil("the reply listed", () -> Screens.texts(page).contains("回复小明:我的也报error"));
        row(page, "相机报error了").findViewById(R.id.tvLookReply).performClick();
        ForumCommentListActivity replies = Robolectric.buildActivity(ForumCommentListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the replies", () -> Screens.texts(replies).contains("重启就没有error了"));
    }

    /** A post with more comments than a page: at the list's end the next page follows, each comment once. */
    @Test
    public void theNextPageAddsEachCommentOnce() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        JSONArray comments = backend.data().getJSONArray("dynamic_comments");
        for (int i = 0; i < 20; i++) {
            comments.add(JSON.parseObject("{\"id\": " + (100 + i) + ", \"dynamic_id\": \"1\", \"pid\": \"0\", \"member_id\": \"4\","
                    + " \"member_name\": \"小李\", \"head_icon\": \"\", \"content\": \"第" + i + "条\", \"create_time\": \"1700000500\"}"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumCommentActivity.class).putExtra("articleId", 1);
        ForumCommentActivity page = Robolectric.buildActivity(ForumCommentActivity.class, intent).setup().get();
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter();
        Screens.idleUntil("the first page", () -> list.getData().size() == 20 && Screens.answered());
        page.onLoadMoreRequested(); // as the list asks at its end
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.idleUntil("the next page", Screens::answered);
        assertEquals(22, list.getData().size());
    }
}
