package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.collect.CollectActivity;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyHistoryActivityTest {
    static final String POSTS = "\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"generals\":["
            + "{\"id\":5,\"type\":\"4\",\"member_id\":\"1001\",\"content\":\"出租两室一厅\",\"class_name_v\":\"房屋出租\",\"addtime\":\"1796100000\",\"page_view\":\"9\",\"img\":[]},"
            + "{\"id\":4,\"type\":\"4\",\"member_id\":\"1001\",\"content\":\"转让奶茶店\",\"class_name_v\":\"生意转让\",\"addtime\":\"1796000000\",\"page_view\":\"2\",\"img\":[]},"
            + "{\"id\":7,\"type\":\"4\",\"member_id\":\"2002\",\"content\":\"别人的招聘\",\"class_name_v\":\"招聘\",\"addtime\":\"1796200000\",\"page_view\":\"1\",\"img\":[]}],"
            + "\"second_hands\":[{\"id\":6,\"type\":\"3\",\"member_id\":\"1001\",\"content\":\"九成新自行车\",\"class_name_v\":\"二手\",\"addtime\":\"1796150000\",\"page_view\":\"3\",\"img\":[]}]";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    static MyHistoryActivity open(String type, String shows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHistoryActivity.class).putExtra("type", type);
        MyHistoryActivity screen = Robolectric.buildActivity(MyHistoryActivity.class, intent).setup().get();
        Screens.idleUntil(shows, () -> Screens.texts(screen).contains(shows));
        return screen;
    }

    static void tapInRow(android.app.Activity screen, int row, int button) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
    }

    /** 我的 > 我发布的 lists my local posts; delete one after confirming, and pin one through AllPay. */
    @Test
    public void myLocalPostsCanBeDeletedAndPinned() throws Exception {
        backend = Screens.backend("{" + POSTS + ",\"top_pricing\":[{\"id\":2,\"goods_id\":\"4\",\"name\":\"一周\",\"price\":\"9.9\",\"duration\":\"7\"}],\"orders\":[]}");
        Account.signedIn("k1001", "1001");
        MyHistoryActivity screen = open("4", "出租两室一厅");
        assertTrue(Screens.texts(screen).contains("本地信息 |"));
        assertFalse(Screens.texts(screen).contains("九成新自行车"));
        assertFalse(Screens.texts(screen).contains("别人的招聘"));

        tapInRow(screen, 0, R.id.btnTop);
        Screens.idleUntil("the pin durations", () -> ShadowDialog.getLatestDialog() != null);
        Publishing.chooseInDialog(0);
        Screens.idleUntil("the payment screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = Publishing.next(AllPayActivity.class);
        assertEquals("置顶", pay.getStringExtra("ordername"));
        assertEquals("111", pay.getStringExtra("type"));
        assertEquals(pay.getStringExtra("info"), backend.data().getJSONArray("orders").getJSONObject(0).getString("info"));
        assertEquals("2", backend.data().getJSONArray("orders").getJSONObject(0).getString("top_price_id"));
        assertTrue(Screens.texts(Robolectric.buildActivity(AllPayActivity.class, pay).setup().get()).contains("¥ 9.9"));

        tapInRow(screen, 0, R.id.btnDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Screens.idleUntil("the post removed", () -> !Screens.texts(screen).contains("出租两室一厅"));
        assertTrue(Screens.texts(screen).contains("转让奶茶店"));
        assertEquals(2, backend.data().getJSONArray("generals").size());
        assertEquals(4, backend.data().getJSONArray("generals").getJSONObject(0).getIntValue("id"));
    }

    /** 我发布的 lists my post also when its text holds the word error. */
    @Test
    public void myPostWhoseTextSaysErrorIsListed() throws Exception {
        backend = Screens.backend("{" + POSTS.replace("转让奶茶店", "上门修电脑，开机报error也能修") + "}");
        Account.signedIn("k1001", "1001");
        MyHistoryActivity screen = open("4", "出租两室一厅");
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("上门修电脑，开机报error也能修"));
    }

    /** A post's row in 我发布的 shows its first picture and its readable date; 我的二手 an item's readable date. */
    @Test
    public void aPostShowsItsFirstPicture() throws Exception {
        backend = Screens.backend("{" + POSTS.replace("\"page_view\":\"9\",\"img\":[]", "\"page_view\":\"9\",\"img\":"
                + "[\"https://img.example/5a.jpg\",\"https://img.example/5b.jpg\"]") + "}");
        Account.signedIn("k1001", "1001");
        MyHistoryActivity screen = open("4", "出租两室一厅");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        String cover = String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ivCenterImg1)).getController());
        assertTrue(cover, cover.contains("https://img.example/5a.jpg") && !cover.contains("5b.jpg"));
        java.text.SimpleDateFormat readable = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains(readable.format(new java.util.Date(1796100000000L))));
        MyHistoryActivity second = open("3", "九成新自行车");
        assertTrue(Screens.texts(second), Screens.texts(second).contains(readable.format(new java.util.Date(1796150000000L))));
    }

    /** 我的二手: a paid refresh is ordered for the item at the second-hand refresh price and paid as a second-hand order (type 222). */
    @Test
    public void secondHandRefreshIsPaidAsASecondHandOrder() throws Exception {
        backend = Screens.backend("{" + POSTS + ",\"orders\":[],\"refresh_pricing\":[{\"goods_type\":\"4\",\"price\":\"1\"},{\"goods_type\":\"3\",\"price\":\"2\"}]}");
        Account.signedIn("k1001", "1001");
        MyHistoryActivity screen = open("3", "九成新自行车");
        assertTrue(Screens.texts(screen).contains("二手交易 |"));
        tapInRow(screen, 0, R.id.btnRes);
        Screens.idleUntil("the payment screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = Publishing.next(AllPayActivity.class);
        assertEquals("刷新", pay.getStringExtra("ordername"));
        assertEquals("222", pay.getStringExtra("type"));
        assertEquals("6", backend.data().getJSONArray("orders").getJSONObject(0).getString("goods_id"));
        assertTrue(Screens.texts(Robolectric.buildActivity(AllPayActivity.class, pay).setup().get()).contains("¥ 2"));
    }

    /** 退出登录, then log in again (a new key): 我发布的 and 我的收藏 still show the member's post and collection. */
    @Test
    public void myPostAndCollectionStayAfterLoggingOutAndIn() throws Exception {
        backend = Screens.backend("{" + POSTS.replace("\"key\":\"k1001\"", "\"key\":\"k1001\",\"phone\":\"13800001001\",\"password\":\"abc123\"")
                + ",\"enter\":[],\"collects\":[{\"collect_id\":1,\"info_id\":\"3\",\"category_id\":\"162\",\"member_id\":\"1001\",\"addtime\":\"1764547200\"}],"
                + "\"jobs\":[{\"id\":3,\"name\":\"夜班保安\",\"company_name\":\"西湖餐饮\",\"compensation_name\":\"3000-5000\",\"welfare_name\":\"包吃\",\"areac\":\"杭州市\",\"areax\":\"西湖区\",\"member_id\":\"7\",\"status\":\"1\",\"updatetime\":\"1764547200\"}]}");
        Account.signedIn("k1001", "1001");
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.btn_logout).performClick();
        Screens.idleUntil("logged out", () -> !UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).getBooleanValue("login"));
        LoginActivityB login = Robolectric.buildActivity(LoginActivityB.class).setup().get();
        ((EditText) login.findViewById(R.id.et_usertel)).setText("13800001001");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Screens.idleUntil("logged in", () -> UserInfoCache.getInstance(login).getBooleanValue("login"));
        assertFalse("k1001".equals(UserInfoCache.getInstance(login).getUserInfo("key")));

        MyHistoryActivity mine = open("4", "出租两室一厅");
        assertFalse(Screens.texts(mine).contains("别人的招聘"));
        CollectActivity collections = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) collections.findViewById(R.id.vp)).setCurrentItem(4); // 企业直聘
        Screens.idleUntil("my collected job", () -> Screens.texts(collections).contains("夜班保安"));
    }
}
