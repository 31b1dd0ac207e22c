package com.cyrevik.app.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.LoginActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ForumProfileActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** As a feed row's avatar opens the author's page. */
    private static ForumProfileActivity open(int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumProfileActivity.class).putExtra("userId", userId);
        return Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
    }

    /** The header's name and its 关注, 粉丝, 文章, 访问 counts. */
    private static String header(ForumProfileActivity page) {
        View head = ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.tvUserName, R.id.tvFollowCount, R.id.tvFansCount, R.id.tvArticleCount, R.id.tvPreViewCount}) {
            shown.append(((TextView) head.findViewById(id)).getText()).append(' ');
        }
        return shown.toString().trim();
    }

    /** The follow list the page's 关注 count opens. */
    private static ForumFollowActivity follows(ForumProfileActivity page) {
        page.findViewById(R.id.tvFollowCount).performClick();
        return Robolectric.buildActivity(ForumFollowActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** Each page shows its own member's name, counts, fans and follows. */
    @Test
    public void authorPageListsPostsAndFans() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumProfileActivity page = open(2);
        Screens.idleUntil("the author's posts, newest first", () -> Screens.texts(page).contains("断桥残雪 | 杭州")
                && Screens.texts(page).contains("灵隐寺的素面好吃"));
        assertTrue(Screens.texts(page), Screens.texts(page).contains("个人主页"));
        assertEquals("阿花 1 1 3 4", header(page));

        page.findViewById(R.id.tvFansCount).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ForumFansActivity.class.getName(), next.getComponent().getClassName());
        ForumFansActivity fans = Robolectric.buildActivity(ForumFansActivity.class, next).setup().get();
        Screens.idleUntil("the author's fans", () -> Screens.texts(fans).contains("老王"));
        ForumFollowActivity theirs = follows(page);
        Screens.idleUntil("the members the author follows", () -> Screens.texts(theirs).contains("小明"));
        assertFalse(Screens.texts(theirs).contains("小李"));

        ForumProfileActivity mine = open(1);
        assertTrue(Screens.texts(mine), Screens.texts(mine).contains("我的主页"));
        Screens.idleUntil("my own header", () -> "小明 1 1 0 0".equals(header(mine)));
        ForumFollowActivity follows = follows(mine);
        Screens.idleUntil("the members I follow", () -> Screens.texts(follows).contains("小李"));
    }

    @Test
    public void followIsKeptAndShownLater() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumProfileActivity page = open(2);
        Button follow = page.findViewById(R.id.btnComplete);
        Screens.idleUntil("the relation checked", () -> "关注".contentEquals(follow.getText()));
        ForumData.unhurried();
        follow.performClick();
        Screens.idleUntil("followed", () -> "已关注".contentEquals(follow.getText()));
        assertEquals("关注成功!", ShadowToast.getTextOfLatestToast());
        JSONArray follows = backend.data().getJSONArray("forum_follows");
        JSONObject kept = follows.getJSONObject(follows.size() - 1);
        assertEquals("2", kept.getString("member_id"));
        assertEquals("1", kept.getString("fan_id"));

        ForumProfileActivity again = open(2);
        Button button = again.findViewById(R.id.btnComplete);
        Screens.idleUntil("still followed", () -> "已关注".contentEquals(button.getText()));

    }

    /** The row's like button: the state it shows picks like or unlike, and the count moves by one either way. */
    @Test
    public void likeThenUnlikeARowCountsBothWays() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumProfileActivity page = open(2);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        Screens.idleUntil("the newest post", () -> Screens.texts(page).contains("断桥残雪"));
        TextView like = list.getChildAt(1).findViewById(R.id.btnLike);
        assertEquals("0", like.getText().toString());

        like.performClick();
        Screens.idleUntil("liked", () -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
        Screens.idleUntil("the count shown", () -> "1".contentEquals(((TextView) list.getChildAt(1).findViewById(R.id.btnLike)).getText()));
        assertEquals(3, backend.data().getJSONArray("dynamic_like_rel").size());

        list.getChildAt(1).findViewById(R.id.btnLike).performClick();
        Screens.idleUntil("unliked", () -> "取消点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
        Screens.idleUntil("the count shown", () -> "0".contentEquals(((TextView) list.getChildAt(1).findViewById(R.id.btnLike)).getText()));
        assertEquals(2, backend.data().getJSONArray("dynamic_like_rel").size());
    }

    /** Signed out, a row's like and comment open the sign-in screen and send nothing. */
    @Test
    public void signedOutRowActionsOpenSignIn() throws Exception {
        backend = ForumData.backend();
        ForumProfileActivity page = open(2);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        Screens.idleUntil("the newest post", () -> Screens.texts(page).contains("断桥残雪"));
        list.getChildAt(1).findViewById(R.id.btnLike).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(1).findViewById(R.id.btnComment).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, backend.data().getJSONArray("dynamic_like_rel").size());
    }
}
