package com.cyrevik.app.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.MoreZanActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumDetailActivity2Test {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** As ForumListFragment opens a post: its id, its row and its dynamic_type. */
    private ForumDetailActivity2 open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity2.class)
                .putExtra("articleId", id).putExtra("postion", "0").putExtra("dynamic_type", "1");
        ForumDetailActivity2 detail = Robolectric.buildActivity(ForumDetailActivity2.class, intent).setup().get();
        Screens.idleUntil("the post and its comments", () -> Screens.texts(detail).contains("西湖边今天人很多")
                && Screens.texts(detail).contains("真热闹"));
        return detail;
    }

    private static void waitToast(String text) {
        Screens.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JSONObject post(int id) {
        for (Object o : backend.data().getJSONArray("dynamics")) {
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void showsThePostItsLikersAndComments() throws Exception {
        backend = ForumData.backend();
        ForumDetailActivity2 detail = open(1);
        GridView likers = detail.findViewById(R.id.gridView);
        Screens.idleUntil("two likers", () -> likers.getAdapter().getCount() == 2);
        assertTrue(Screens.texts(detail), Screens.texts(detail).contains("阿花"));

        // a reply row opens the whole thread of its comment
        ExpandableListView comments = detail.findViewById(R.id.expandable_list);
        comments.performItemClick(comments.getChildAt(1), 1, 0);
        ForumDeCommentActivity thread = Robolectric.buildActivity(ForumDeCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the thread", () -> Screens.texts(thread).contains("真热闹")
                && Screens.texts(thread).contains("1条回复") && Screens.texts(thread).contains("是啊"));
    }

    /** A post made on this day four years ago is dated by its month, not counted as thousands of hours ago. */
    @Test
    public void aPostFromAnEarlierYearShowsItsMonth() throws Exception {
        backend = ForumData.backend();
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.add(java.util.Calendar.YEAR, -4);
        post(1).put("create_time", then.getTimeInMillis() / 1000);
        ForumDetailActivity2 detail = open(1);
        String month = new java.text.SimpleDateFormat("yyyy-MM").format(then.getTime());
        assertTrue(Screens.texts(detail), Screens.texts(detail).contains("西湖边今天人很多 | " + month + " | 阿花"));
    }

    /** A two-picture post shows both pictures side by side, and a tap opens the one tapped. */
    @Test
    public void aTwoPicturePostShowsBothPictures() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        backend.data().getJSONArray("dynamics").add(JSON.parseObject("{\"id\": 4, \"uid\": 2, \"member_id\": \"2\", \"title\": \"芦花两张\","
                + " \"member_nickname\": \"阿花\", \"member_avatar\": \"\", \"type\": \"0\", \"dynamic_type\": \"2\", \"create_time\": 1700000600,"
                + " \"image_content\": [\"http://img.example/a.jpg\", \"http://img.example/b.jpg\"]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity2.class)
                .putExtra("articleId", 4).putExtra("postion", "0").putExtra("dynamic_type", "2");
        ForumDetailActivity2 detail = Robolectric.buildActivity(ForumDetailActivity2.class, intent).setup().get();
        Screens.idleUntil("the post", () -> Screens.texts(detail).contains("芦花两张"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_img2).getVisibility());
        detail.findViewById(R.id.ivCenterImg2).performClick();
        assertEquals("http://img.example/b.jpg", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /** A reply sent on the post page is listed under the comment it answers. */
    @Test
    public void aReplyIsListedUnderItsComment() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumDetailActivity2 detail = open(1);
        detail.findViewById(R.id.expandable_list).findViewById(R.id.tvReply).performClick();
        android.app.Dialog box = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) box.findViewById(R.id.edit_text)).setText("下周再去");
        box.findViewById(R.id.send).performClick();
        waitToast("评论成功");
        Screens.idleUntil("the reply under the comment", () -> Screens.texts(detail).contains("小明: | 下周再去")
                && Screens.texts(detail).contains("查看全部2条回复"));
    }

    /** The likers page the post's likers row opens. */
    private static MoreZanActivity likers(ForumDetailActivity2 detail) {
        detail.findViewById(R.id.tv_morezan).performClick();
        return Robolectric.buildActivity(MoreZanActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** The liker is on the likers page after the like and gone after the unlike. */
    @Test
    public void likeIsKeptAndTheLikersPageListsThem() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumDetailActivity2 detail = open(1);
        TextView count = detail.findViewById(R.id.btnLike);
        assertEquals("2", count.getText().toString()); // the likes in the like set
        count.performClick();
        waitToast("点赞成功!");
        assertEquals("3", count.getText().toString());
        MoreZanActivity more = likers(detail);
        Screens.idleUntil("the likers", () -> Screens.texts(more).contains("小明") && Screens.texts(more).contains("老王 | 小李"));

        Publishing.pause();
        detail.findViewById(R.id.btnLike).performClick();
        waitToast("取消点赞成功!");
        MoreZanActivity after = likers(detail);
        Screens.idleUntil("the other likers", () -> Screens.texts(after).contains("老王"));
        assertFalse(Screens.texts(after).contains("小明"));
    }

    /** The text of a row of the ⋯ menu of post 1, opened anew by the member. */
    private String menuRow(int member, int text) {
        ForumData.login(member);
        open(1).findViewById(R.id.ivMore).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((TextView) menu.findViewById(text)).getText().toString();
    }

    /** Opens the post's ⋯ menu and taps one of its rows. */
    private static void menu(ForumDetailActivity2 detail, int row) {
        detail.findViewById(R.id.ivMore).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
    }

    @Test
    public void commentVoteAndDeleteAreKept() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumDetailActivity2 detail = open(1);
        View comments = detail.findViewById(R.id.expandable_list);
        comments.findViewById(R.id.i_Like).performClick();
        waitToast("点赞成功");
        JSONObject comment = backend.data().getJSONArray("dynamic_comments").getJSONObject(0);
        assertEquals(1, comment.getIntValue("zans"));
        assertEquals("u1", backend.data().getJSONArray("comment_zans").getJSONObject(0).getString("unionid"));
        // a second 赞 is refused and changes nothing; the post opened again marks my vote
        ForumData.unhurried();
        comments.findViewById(R.id.i_Like).performClick();
        waitToast("已经赞过了");
        assertEquals(1, comment.getIntValue("zans"));
        TextView like = open(1).findViewById(R.id.expandable_list).findViewById(R.id.i_Like);
        assertEquals("1", like.getText().toString());
        assertEquals(detail.getResources().getColor(R.color.red_color), like.getCurrentTextColor());

        comments.findViewById(R.id.tvDelete).performClick();
        waitToast("删除评论成功");
        assertFalse(backend.data().getJSONArray("dynamic_comments").toString().contains("真热闹"));
        assertFalse(Screens.texts(detail).contains("真热闹"));
    }

    /** Only its commenter deletes a comment: the page left open after another member signs in is refused. */
    @Test
    public void anotherMembersCommentIsNotDeleted() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumDetailActivity2 detail = open(1);
        ForumData.login(2);
        detail.findViewById(R.id.expandable_list).findViewById(R.id.tvDelete).performClick();
        waitToast("记录不存在");
        assertEquals(2, backend.data().getJSONArray("dynamic_comments").size());
    }

    @Test
    public void commentFromThePostsOwnBoxIsListedUnderTheCommenter() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumDetailActivity2 detail = open(1);
        detail.findViewById(R.id.btnComment).performClick();
        android.app.Dialog box = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) box.findViewById(R.id.edit_text)).setText("我也想去");
        box.findViewById(R.id.send).performClick();
        waitToast("评论成功");
        Screens.idleUntil("the comment listed", () -> Screens.texts(detail).contains("我也想去"));
        assertEquals("小明", backend.data().getJSONArray("dynamic_comments").getJSONObject(2).getString("member_name"));
        // a new comment shows when it was written
        long written = backend.data().getJSONArray("dynamic_comments").getJSONObject(2).getLongValue("create_time");
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(written * 1000));
        assertTrue(Screens.texts(detail), Screens.texts(detail).contains("我也想去 | 删除 | 回复 | " + time));
    }

    /** Each opening of a post counts a view, which its 阅读 count shows. */
    @Test
    public void eachOpeningCountsAView() throws Exception {
        backend = ForumData.backend();
        TextView read = open(1).findViewById(R.id.tv_yuedu);
        Screens.idleUntil("the views with this one", () -> "阅读 4".contentEquals(read.getText()));
        TextView again = open(1).findViewById(R.id.tv_yuedu);
        Screens.idleUntil("one view more", () -> "阅读 5".contentEquals(again.getText()));
    }

    @Test
    public void collectIsKept() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumDetailActivity2 detail = open(1);
        menu(detail, R.id.re_item1);
        waitToast("收藏成功!");
        JSONObject kept = backend.data().getJSONArray("dynamic_collects").getJSONObject(0);
        assertEquals("1", kept.getString("dynamic_id"));
        assertEquals("1", kept.getString("member_id"));
        // the post shows as collected to the member who collected it, and only to them
        assertEquals("取消收藏", menuRow(1, R.id.tvCollect));
        assertEquals("收藏", menuRow(2, R.id.tvCollect));
    }

    @Test
    public void followTheAuthorFromThePost() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumDetailActivity2 detail = open(1);
        menu(detail, R.id.re_item2);
        waitToast("关注成功!");
        JSONArray follows = backend.data().getJSONArray("forum_follows");
        assertEquals("2", follows.getJSONObject(follows.size() - 1).getString("member_id"));
        assertEquals("1", follows.getJSONObject(follows.size() - 1).getString("fan_id"));
        assertEquals("取消关注", menuRow(1, R.id.tvFollow));
        // the author's page reads the same follow
        ForumProfileActivity author = Robolectric.buildActivity(ForumProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForumProfileActivity.class).putExtra("userId", 2)).setup().get();
        Button button = author.findViewById(R.id.btnComplete);
        Screens.idleUntil("followed", () -> "已关注".contentEquals(button.getText()));
    }

    @Test
    public void reportAPostThenItsAuthorDeletesIt() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumDetailActivity2 detail = open(1);
        menu(detail, R.id.re_item3);
        Screens.idleUntil("the report types", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(types.getListView()).performItemClick(1);
        waitToast("举报成功");
        JSONObject report = backend.data().getJSONArray("dynamic_reports").getJSONObject(0);
        assertEquals("1", report.getString("dynamic_id"));
        assertEquals("色情低俗", report.getString("content"));

        ForumData.login(2);
        ForumDetailActivity2 own = open(1);
        menu(own, R.id.re_item3);
        waitToast("删除成功");
        assertNull(post(1));
        assertTrue(own.isFinishing());
        assertEquals("0", shadowOf(own).getResultIntent().getStringExtra("postion"));
    }

    /** The server's refusal reaches the user as its own message, and the page stays open. */
    @Test
    public void deletingAPostAlreadyGoneShowsTheServerMessage() throws Exception {
        backend = ForumData.backend();
        ForumData.login(2);
        ForumDetailActivity2 own = open(1);
        backend.data().getJSONArray("dynamics").remove(post(1));
        menu(own, R.id.re_item3);
        waitToast("记录不存在");
        assertFalse(own.isFinishing());
    }

    /** A post whose text holds the word error shows, and a comment saying it is sent and listed. */
    @Test
    public void aPostAndACommentSayingErrorAreShown() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        backend.data().getJSONArray("dynamics").getJSONObject(0).put("text_content", "西湖边今天人很多，相机报error了");
        ForumDetailActivity2 detail = open(1);
        assertTrue(Screens.texts(detail), Screens.texts(detail).contains("相机报error了"));
        detail.findViewById(R.id.btnComment).performClick();
        android.app.Dialog box = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) box.findViewById(R.id.edit_text)).setText("我的也报error");
        box.findViewById(R.id.send).performClick();
        waitToast("评论成功");
        Screens.idleUntil("the comment listed", () -> Screens.texts(detail).contains("我的也报error"));
    }

    /** An article of eleven blocks shows each block once, in order. */
    @Test
    public void anArticleOfElevenBlocksShowsEachOnceInOrder() throws Exception {
        backend = ForumData.backend();
        JSONObject blocks = new JSONObject(true);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            blocks.put(String.valueOf(i), JSON.parseObject("{\"type\": \"text\", \"value\": \"第" + i + "段\"}"));
            shown.append(i == 0 ? "" : " | ").append("第").append(i).append("段");
        }
        backend.data().getJSONArray("dynamics").add(JSON.parseObject("{\"id\": 4, \"uid\": 2, \"member_id\": \"2\", \"title\": \"西湖十一景\","
                + " \"member_nickname\": \"阿花\", \"member_avatar\": \"\", \"type\": \"0\", \"dynamic_type\": \"5\", \"create_time\": 1700000600}")
                .fluentPut("text_content", blocks));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity2.class)
                .putExtra("articleId", 4).putExtra("postion", "0").putExtra("dynamic_type", "5");
        ForumDetailActivity2 detail = Robolectric.buildActivity(ForumDetailActivity2.class, intent).setup().get();
        Screens.idleUntil("the article", () -> Screens.texts(detail).contains("西湖十一景") && Screens.answered());
        assertEquals(11, ((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(Screens.texts(detail), Screens.texts(detail).contains(shown.toString()));
    }

    /** A thread switched to 最新 after its only reply was deleted lists no reply. */
    @Test
    public void aThreadWhoseReplyIsGoneListsNone() throws Exception {
        backend = ForumData.backend();
        ForumDetailActivity2 detail = open(1);
        ExpandableListView comments = detail.findViewById(R.id.expandable_list);
        comments.performItemClick(comments.getChildAt(1), 1, 0);
        ForumDeCommentActivity thread = Robolectric.buildActivity(ForumDeCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the thread", () -> Screens.texts(thread).contains("是啊"));
        backend.data().getJSONArray("dynamic_comments").remove(1); // its writer deleted it
        thread.findViewById(R.id.rb2).performClick();
        Screens.idleUntil("no reply", () -> Screens.texts(thread).contains("0条回复") && Screens.answered());
        assertFalse(Screens.texts(thread), Screens.texts(thread).contains("是啊"));
    }
}
