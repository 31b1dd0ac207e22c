package com.cyrevik.app.carpool.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusDetailActivityTest {
    static final String LINES = "\"coach_lines\":["
            + "{\"id\":\"31\",\"contacts\":\"秦岭客运\",\"coachtype\":\"大巴\",\"origin\":\"城西客运站\",\"destination\":\"户县汽车站\","
            + "\"olng\":\"108.90\",\"olat\":\"34.27\",\"dlng\":\"108.60\",\"dlat\":\"34.10\",\"dptime\":\"07:30\",\"wayprice\":\"12\","
            + "\"waytime\":\"60\",\"waystation\":[],\"avatar\":\"\"},"
            + "{\"id\":\"32\",\"contacts\":\"关中客运\",\"coachtype\":\"中巴\",\"origin\":\"城西客运站\",\"destination\":\"户县汽车站\","
            + "\"olng\":\"108.90\",\"olat\":\"34.27\",\"dlng\":\"108.60\",\"dlat\":\"34.10\",\"dptime\":\"09:10\",\"wayprice\":\"10\","
            + "\"waytime\":\"70\",\"waystation\":[\"三桥\",\"大王镇\"],\"avatar\":\"\"}]";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private BusDetailActivity open(String id) {
        return Robolectric.buildActivity(BusDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusDetailActivity.class).putExtra("id", id)).setup().get();
    }

    /** 出行 > 客车 > a line (the id the tab puts): stations, price, departure, driving distance, and another line on the same route. */
    @Test
    public void showsTheLineAndALineOnTheSameRoute() throws Exception {
        backend = Screens.backend("{" + LINES + ",\"comments\":[]}");
        Passenger.signIn();
        BusDetailActivity screen = open("32");
        Screens.idleUntil("the same-route line", () -> Screens.texts(screen).contains("秦岭客运"));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("关中客运") && shown.contains("¥:10元") && shown.contains("09:10") && shown.contains("大王镇") && shown.contains("里程"));
    }

    /** A comment on the line is kept and shown when the comments reload. */
    @Test
    public void commentOnTheLineIsShown() throws Exception {
        backend = Screens.backend("{" + LINES + ",\"comments\":[]," + Passenger.BOUND + "}");
        Passenger.signInBound();
        BusDetailActivity screen = open("31");
        Screens.idleUntil("the line", () -> Screens.texts(screen).contains("秦岭客运"));
        screen.findViewById(R.id.btn_send).performClick();
        ((EditText) screen.findViewById(R.id.etComment)).setText("司机很准时");
        screen.findViewById(R.id.btn_sendpinlun).performClick();
        Screens.idleUntil("the comment", () -> Screens.texts(screen).contains("司机很准时")
                && "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject comment = backend.data().getJSONArray("comments").getJSONObject(0);
        assertEquals("31", comment.getString("info_id"));
        assertEquals("3", comment.getString("cates"));
        assertEquals("0", comment.getString("parent"));
    }

    /** Scrolling down the comments of a line with 25 brings the second page of ten, then the last five. */
    @Test
    public void scrollingDownShowsEveryPageOfComments() throws Exception {
        StringBuilder comments = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            comments.append(i == 1 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"info_id\":\"31\",\"cates\":\"3\",\"parent\":\"0\",")
                    .append("\"content\":\"评论").append(i).append("\",\"member_id\":\"9\",\"member_name\":\"乘客\",\"head_icon\":\"\",")
                    .append("\"time\":\"2030-05-01 08:00\",\"sub\":[]}");
        }
        backend = Screens.backend("{" + LINES + ",\"comments\":[" + comments + "]}");
        Passenger.signIn();
        BusDetailActivity screen = open("31");
        android.widget.ExpandableListView list = screen.findViewById(R.id.expandable_list);
        Screens.idleUntil("the first ten", () -> list.getExpandableListAdapter().getGroupCount() == 10 && Screens.answered());
        for (int shown : new int[]{20, 25}) {
            screen.onScrollBottomListener(true); // as the page's scroll view tells it at the bottom
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
            Screens.idleUntil("the next page", Screens::answered);
            assertEquals(shown, list.getExpandableListAdapter().getGroupCount());
        }
    }

    /** The second bus detail page shows the line's comments, and scrolling down brings every page, each comment opened. */
    @Test
    public void secondDetailPageShowsEveryPageOfComments() throws Exception {
        StringBuilder comments = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            comments.append(i == 1 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"info_id\":\"31\",\"cates\":\"3\",\"parent\":\"0\",")
                    .append("\"content\":\"评论").append(i).append("\",\"member_id\":\"9\",\"member_name\":\"乘客\",\"head_icon\":\"\",\"sub\":[]}");
        }
        backend = Screens.backend("{" + LINES + ",\"comments\":[" + comments + "]}");
        Passenger.signIn();
        BusDetailActivity2 screen = Robolectric.buildActivity(BusDetailActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), BusDetailActivity2.class).putExtra("id", "31")).setup().get();
        Screens.idleUntil("the first ten", () -> Screens.texts(screen).contains("评论10") && Screens.answered());
        android.widget.ExpandableListView list = screen.findViewById(R.id.expandable_list);
        for (int shown : new int[]{20, 25}) {
            screen.onScrollBottomListener(true); // as the page's scroll view tells it at the bottom
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
            Screens.idleUntil("the next page", Screens::answered);
            assertEquals(shown, list.getExpandableListAdapter().getGroupCount());
            assertTrue(list.isGroupExpanded(shown - 1));
        }
    }

    /** Back on the second bus detail page from another screen after two pages of comments, each comment shows once. */
    @Test
    public void backOnTheSecondDetailPageEachCommentShowsOnce() throws Exception {
        backend = Screens.backend("{" + LINES + ",\"comments\":[" + comments(25) + "]}");
        Passenger.signIn();
        ActivityController<BusDetailActivity2> controller = open2("31");
        BusDetailActivity2 screen = controller.get();
        android.widget.ExpandableListView list = screen.findViewById(R.id.expandable_list);
        Screens.idleUntil("the first ten", () -> list.getExpandableListAdapter().getGroupCount() == 10 && Screens.answered());
        scrollDown(() -> screen.onScrollBottomListener(true));
        assertEquals(20, list.getExpandableListAdapter().getGroupCount());
        controller.pause().stop().restart().start().resume(); // another screen opened over it and closed
        Screens.idleUntil("the comments again", Screens::answered);
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            assertTrue("shown twice: " + i, ids.add(((JSONObject) list.getExpandableListAdapter().getGroup(i)).getString("id")));
        }
    }

    /** Deleting the only comment on the second bus detail page takes it off the list. */
    @Test
    public void deletingTheOnlyCommentTakesItOffTheSecondDetailPage() throws Exception {
        backend = Screens.backend("{" + LINES + ",\"comments\":[" + comments(1) + "]," + Passenger.BOUND + "}");
        Passenger.signInBound();
        BusDetailActivity2 screen = open2("31").get();
        android.widget.ExpandableListView list = screen.findViewById(R.id.expandable_list);
        Screens.idleUntil("the comment", () -> Screens.texts(screen).contains("评论1") && Screens.answered());
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.tvDelete).performClick();
        Screens.idleUntil("the delete and the reload", () -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()) && Screens.answered());
        assertEquals(0, backend.data().getJSONArray("comments").size());
        assertFalse(Screens.texts(screen), Screens.texts(screen).contains("评论1"));
    }

    /** A line with exactly one page of comments: scrolling down past them ends the loading, it does not spin on. */
    @Test
    public void scrollingPastExactlyOnePageOfCommentsEndsTheLoading() throws Exception {
        backend = Screens.backend("{" + LINES + ",\"comments\":[" + comments(10) + "]}");
        Passenger.signIn();
        BusDetailActivity2 screen = open2("31").get();
        Screens.idleUntil("the first ten", () -> Screens.texts(screen).contains("评论10") && Screens.answered());
        scrollDown(() -> screen.onScrollBottomListener(true));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("评论10") && !shown.contains("加载中"));
    }

    /** Nine comments, one page; two more sent from the page make two pages, and scrolling down brings the second. */
    @Test
    public void commentsSentPastOnePageCanBeScrolledTo() throws Exception {
        backend = Screens.backend("{" + LINES + ",\"comments\":[" + comments(9) + "]," + Passenger.BOUND + "}");
        Passenger.signInBound();
        BusDetailActivity2 screen = open2("31").get();
        android.widget.ExpandableListView list = screen.findViewById(R.id.expandable_list);
        Screens.idleUntil("the nine", () -> list.getExpandableListAdapter().getGroupCount() == 9 && Screens.answered());
        sendTwoComments(screen);
        assertEquals(11, backend.data().getJSONArray("comments").size());
        scrollDown(() -> screen.onScrollBottomListener(true));
        assertEquals(11, list.getExpandableListAdapter().getGroupCount());
    }

    /** A line with exactly one page of comments: scrolling down past them on the bus detail page ends the loading. */
    @Test
    public void scrollingPastExactlyOnePageOfCommentsEndsTheLoadingOnTheDetailPage() throws Exception {
        backend = Screens.backend("{" + LINES + ",\"comments\":[" + comments(10) + "]}");
        Passenger.signIn();
        BusDetailActivity screen = open("31");
        android.widget.ExpandableListView list = screen.findViewById(R.id.expandable_list);
        Screens.idleUntil("the first ten", () -> list.getExpandableListAdapter().getGroupCount() == 10 && Screens.answered());
        scrollDown(() -> screen.onScrollBottomListener(true));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("评论10") && !shown.contains("加载中"));
    }

    /** Nine comments on the bus detail page; two more sent make two pages, and scrolling down brings the second. */
    @Test
    public void commentsSentPastOnePageCanBeScrolledToOnTheDetailPage() throws Exception {
        backend = Screens.backend("{" + LINES + ",\"comments\":[" + comments(9) + "]," + Passenger.BOUND + "}");
        Passenger.signInBound();
        BusDetailActivity screen = open("31");
        android.widget.ExpandableListView list = screen.findViewById(R.id.expandable_list);
        Screens.idleUntil("the nine", () -> list.getExpandableListAdapter().getGroupCount() == 9 && Screens.answered());
        sendTwoComments(screen);
        assertEquals(11, backend.data().getJSONArray("comments").size());
        scrollDown(() -> screen.onScrollBottomListener(true));
        assertEquals(11, list.getExpandableListAdapter().getGroupCount());
    }

    /** count comments of member 7 on line 31, as the bus detail pages list them: no time, no replies. */
    private static String comments(int count) {
        StringBuilder comments = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            comments.append(i == 1 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"info_id\":\"31\",\"cates\":\"3\",\"parent\":\"0\",")
                    .append("\"content\":\"评论").append(i).append("\",\"member_id\":\"7\",\"member_name\":\"李乘客\",\"head_icon\":\"\",\"sub\":[]}");
        }
        return comments.toString();
    }

    private static ActivityController<BusDetailActivity2> open2(String id) {
        return Robolectric.buildActivity(BusDetailActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), BusDetailActivity2.class).putExtra("id", id)).setup();
    }

    /** Two comments sent from the page, each answered and the list reloaded. */
    private static void sendTwoComments(android.app.Activity screen) {
        for (String text : new String[]{"车很干净", "司机很准时"}) {
            screen.findViewById(R.id.btn_send).performClick();
            ((EditText) screen.findViewById(R.id.etComment)).setText(text);
            screen.findViewById(R.id.btn_sendpinlun).performClick();
            Screens.idleUntil("the comment sent and the list reloaded", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && Screens.answered());
            ShadowToast.reset();
        }
    }

    /** Scrolled down as the page's scroll view tells it at the bottom, and the next page answered. */
    private static void scrollDown(Runnable atBottom) {
        atBottom.run();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        Screens.idleUntil("the next page", Screens::answered);
    }
}
