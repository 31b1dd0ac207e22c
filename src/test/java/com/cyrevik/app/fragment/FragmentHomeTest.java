package com.cyrevik.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.carpool.edc.CarDayPinActivity;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.ui.MoreServiceActivity;
import com.cyrevik.app.ui.advertisting.AdvertistingActivity;
import com.cyrevik.app.ui.general.GeneralListActivity;
import com.cyrevik.app.ui.general.GeneralSearchActivity;
import com.cyrevik.app.ui.life.LifeChildActivity;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.wheelview.WheelView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The 本地 tab. It is hosted here in a plain screen of the app (MainActivity's other tabs do not
 * start under Robolectric yet); its requests and the screens it opens are the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
    static final String DATA = """
            {"icon_meta": {"create_time": "1767225600"},
             "icon_categories": [
               {"id": "1", "title": "招聘", "img": "", "type": "3", "url": "", "yname": "job",
                "child_list": [{"id": "11", "title": "全职", "img": "", "url": "", "parent_id": "1", "type": "3", "yname": "job"}]}],
             "banner_meta": {"create_time": "1767225600"},
             "banners": [{"id": "1", "img": "", "url": "", "is_click": "1", "type": "3", "icon_cate_id": "851", "icon_type": "3"}],
             "adver_classes": [{"id": "5", "adc_type": "本地商家", "adc_pic": "", "type": "1"}],
             "advers": [{"id": 1, "type": "1", "cate_type": "1", "adc_type": "5", "adver_content": "本地新店开业", "adver_time": "1767225600", "addtime": "1767225600", "adver_membername": "王五", "adver_img": [], "top": "0",
                         "adver_areapid": "330000", "adver_areacid": "330100", "adver_areaxid": "330106", "areapid": "330000", "areacid": "330100"},
                        {"id": 2, "type": "1", "cate_type": "1", "adc_type": "5", "adver_content": "周末二手集市", "adver_time": "1767312000", "addtime": "1767312000", "adver_membername": "王五", "adver_img": [],
                         "adver_areapid": "330000", "adver_areacid": "330100", "adver_areaxid": "330106", "areapid": "330000", "areacid": "330100"},
                        {"id": 3, "type": "1", "cate_type": "1", "adver_content": "全国推广：家政服务", "adver_time": "1767225600", "addtime": "1767225600", "adver_membername": "张三", "adver_img": [], "top": "0",
                         "adver_class_name": "家政", "adver_areapid": "0", "adver_areacid": "0", "adver_areaxid": "0", "areapid": "0", "areacid": "0"}],
             "yibi_infos": [{"id": "31", "share_id": "5"}],
             "yibi_log": [{"unionid": "u-1001", "share_id": "5", "yibi_num": "5", "yibi_type": "add", "addtime": "1767225600"},
                          {"unionid": "u-1001", "desc": "提现", "yibi_num": "9", "yibi_type": "reduce", "addtime": "1767312000"}],
             "second_hands": [
               {"id": 2, "type": "3", "cate_type": "2", "content": "九成新自行车转让", "member_name": "李四", "member_img": "",
                "addtime": "1767315600", "img": [], "areatag": "杭州", "class_name": "二手", "top": "",
                "areapid": "330000", "areacid": "330100"}],
             "local_info_meta": {},
             "members": [{"id": 7, "member_id": "7", "key": "k-7", "unionid": "u-1001", "member_nickname": "小王", "areacid": "330100", "areaxid": "330106"}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private LifeChildActivity host() {
        LifeChildActivity a = Robolectric.buildActivity(LifeChildActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentHome()).commitNow();
        return a;
    }

    private static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ListView feed(LifeChildActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The items of the feed, as the adapter binds them. */
    private static String items(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            sb.append(item).append('\n');
        }
        return sb.toString();
    }

    /** The 二手交易 tab shows the second-hand items of the feed; a tap opens the item, which counts a view. */
    @Test
    public void browsesTheFeedByTabAndOpensAnItem() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        Screens.idleUntil("the tabs", () -> tabs.getTabCount() >= 4);
        tabs.getTabAt(3).select();
        ListView list = feed(a);
        Screens.idleUntil("the second-hand items", () -> items(list).contains("九成新自行车转让") && !items(list).contains("家政服务"));

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent next = nextStarted();
        assertEquals(SecondInfoActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));

        SecondInfoActivity2 item = Robolectric.buildActivity(SecondInfoActivity2.class, next).setup().get();
        Screens.idleUntil("the item", () -> Screens.texts(item).contains("九成新自行车转让"));
        tabs.getTabAt(0).select();
        tabs.getTabAt(3).select();
        Screens.idleUntil("the view counted", () -> Screens.rows(list).contains("浏览  1"));
    }

    /** 最新 lists the newest of every kind in the area, not those of another city; a ride shows its type, views and date. */
    @Test
    public void newestListsEveryKindOfTheArea() throws Exception {
        backend = Screens.backend("""
                {"icon_meta": {"create_time": "1767225600"}, "icon_categories": [],
                 "generals": [{"id": 1, "type": "4", "cate_type": "3", "content": "西湖边民宿出租", "class_name": "出租转让",
                               "addtime": "1767300000", "img": [], "areapid": "330000", "areacid": "330100"},
                              {"id": 2, "type": "4", "cate_type": "3", "content": "宁波海鲜批发", "addtime": "1767400000", "img": [],
                               "areapid": "330000", "areacid": "330200"}],
                 "second_hands": [{"id": 1, "type": "3", "cate_type": "2", "content": "九成新自行车转让", "addtime": "1767200000", "img": [],
                                   "areapid": "330000", "areacid": "330100"}],
                 "advers": [{"id": 1, "type": "1", "cate_type": "1", "adver_content": "本地新店开业", "adver_time": "1767100000",
                             "addtime": "1767100000", "adver_img": [], "adver_areapid": "330000", "adver_areacid": "330100",
                             "areapid": "330000", "areacid": "330100"},
                            {"id": 2, "type": "1", "cate_type": "1", "adver_content": "宁波新店开业", "addtime": "1767400000", "adver_img": [],
                             "adver_areapid": "330000", "adver_areacid": "330200", "areapid": "330000", "areacid": "330200"}],
                 "edc_types": [{"name": "1", "value": "顺路捎人"}],
                 "edc": [{"id": 1, "cate_type": "4", "cates": "3", "types": "1", "origin": "武林广场", "destination": "萧山机场",
                          "departure": "2082758400", "member_name": "陈师傅", "appimg": "", "addtime": "1767000000",
                          "areapid": "330000", "areacid": "330100"},
                         {"id": 2, "cate_type": "4", "cates": "3", "types": "1", "origin": "宁波南站", "destination": "栎社机场",
                          "departure": "2082758400", "member_name": "周师傅", "appimg": "", "addtime": "1767500000",
                          "areapid": "330000", "areacid": "330200"}]}
                """);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        ListView list = feed(a);
        Screens.idleUntil("the newest of each kind", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
        String shown = Screens.rows(list);
        assertTrue(shown, shown.indexOf("西湖边民宿出租") < shown.indexOf("九成新自行车转让")
                && shown.indexOf("九成新自行车转让") < shown.indexOf("本地新店开业") && shown.indexOf("本地新店开业") < shown.indexOf("武林广场"));
        assertTrue(shown, shown.contains("出租转让") && shown.contains("萧山机场"));
        assertFalse(shown, shown.contains("宁波") || shown.contains("null") || shown.contains("1767000000"));
        String ride = shown.split("\n")[3];
        assertTrue(ride, ride.contains("顺路捎人") && ride.contains("浏览  0")
                && ride.contains(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(1767000000000L))));
    }

    /**
     * A shared classified in 最新 shows what its campaign has left after the payouts, and its first photo;
     * 全国推广 and 二手交易 rows show readable dates.
     */
    @Test
    public void aSharedPostShowsItsCampaignsRestAndTheTabsReadableDates() throws Exception {
        backend = Screens.backend(DATA.replace("\"local_info_meta\": {},", "\"generals\": [{\"id\": 5, \"type\": \"4\", \"cate_type\": \"3\","
                + " \"content\": \"店铺转让\", \"share_id\": \"8\", \"addtime\": \"1767400000\", \"areapid\": \"330000\", \"areacid\": \"330100\","
                + " \"img\": [\"https://img.example/front.jpg\", \"https://img.example/inside.jpg\"]}],")
                .replace("{\"id\": \"31\", \"share_id\": \"5\"}", "{\"id\": \"31\", \"share_id\": \"5\"}, {\"id\": \"5\", \"type\": \"4\","
                + " \"share_id\": \"8\", \"yibi_num\": \"30\", \"share_span\": \"2倍\", \"share_status\": \"1\"}")
                .replace("\"yibi_log\": [", "\"yibi_log\": [{\"unionid\": \"u-1001\", \"share_id\": \"8\", \"yibi_num\": \"3\", \"yibi_type\": \"add\"},"));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        ListView list = feed(a);
        Screens.idleUntil("the shared classified", () -> Screens.rows(list).contains("店铺转让"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(Screens.texts(row), Screens.texts(row).contains("店铺转让") && Screens.texts(row).contains(" 2倍 ") && Screens.texts(row).contains("剩余27亿币"));
        String photo = String.valueOf(((SimpleDraweeView) row.findViewById(R.id.picture)).getController());
        assertTrue(photo, photo.contains("https://img.example/front.jpg") && !photo.contains("inside"));

        java.text.SimpleDateFormat readable = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        Screens.idleUntil("the tabs", () -> tabs.getTabCount() >= 4);
        tabs.getTabAt(1).select();
        Screens.idleUntil("the national ad", () -> Screens.rows(list).contains("家政服务") && !Screens.rows(list).contains("店铺转让"));
        assertTrue(Screens.rows(list), Screens.rows(list).contains(readable.format(new java.util.Date(1767225600000L))));
        tabs.getTabAt(3).select();
        Screens.idleUntil("the second-hand item", () -> Screens.rows(list).contains("九成新自行车转让") && !Screens.rows(list).contains("家政服务"));
        assertTrue(Screens.rows(list), Screens.rows(list).contains(readable.format(new java.util.Date(1767315600000L))));
    }

    /** A classified its poster closed and an item taken off sale (status 2) are left out of 最新, 二手交易 and the category's tab. */
    @Test
    public void closedPostsAreLeftOutOfTheFeed() throws Exception {
        String area = "\"addtime\": \"1767400000\", \"img\": [], \"areapid\": \"330000\", \"areacid\": \"330100\"}";
        backend = Screens.backend(DATA.replace("\"local_info_meta\": {},", "\"generals\": ["
                + "{\"id\": 5, \"type\": \"4\", \"cate_type\": \"3\", \"category_id\": \"1\", \"status\": \"1\", \"content\": \"招聘厨师\", " + area + ","
                + "{\"id\": 6, \"type\": \"4\", \"cate_type\": \"3\", \"category_id\": \"1\", \"status\": \"2\", \"content\": \"已关闭的招聘\", " + area + "],")
                .replace("\"second_hands\": [", "\"second_hands\": [{\"id\": 3, \"type\": \"3\", \"cate_type\": \"2\", \"status\": \"2\", \"content\": \"已下架的沙发\", " + area + ","));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        ListView list = feed(a);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        Screens.idleUntil("最新", () -> Screens.rows(list).contains("招聘厨师") && Screens.rows(list).contains("九成新自行车转让"));
        assertFalse(Screens.rows(list), Screens.rows(list).contains("已关闭的招聘") || Screens.rows(list).contains("已下架的沙发"));
        tabs.getTabAt(3).select();
        Screens.idleUntil("二手交易", () -> Screens.rows(list).contains("九成新自行车转让") && !Screens.rows(list).contains("招聘厨师"));
        assertFalse(Screens.rows(list), Screens.rows(list).contains("已下架的沙发"));
        tabs.getTabAt(4).select();
        Screens.idleUntil("招聘", () -> Screens.rows(list).contains("招聘厨师") && !Screens.rows(list).contains("九成新自行车转让"));
        assertFalse(Screens.rows(list), Screens.rows(list).contains("已关闭的招聘"));
    }

    /**
     * A line published on the ride board (CarDayPinActivity) is kept with its start's city: it shows under 顺风车 with its type, another
     * city's line does not, and a tap opens it, which counts a view; a driver's line reads its kind (车找人), a paused line is not listed.
     */
    @Test
    public void aLinePublishedOnTheRideBoardShowsUnderRides() throws Exception {
        backend = Screens.backend(DATA.replace("\"local_info_meta\": {},", "\"marks\": [{\"member_id\": \"7\", \"publish_fee\": \"0\"}],"
                + "\"edc\": [{\"id\": 1, \"cate_type\": \"4\", \"cates\": \"3\", \"types\": \"1\", \"origin\": \"宁波南站\", \"destination\": \"栎社机场\","
                + " \"departure\": \"2082758400\", \"appimg\": \"\", \"addtime\": \"1767000000\", \"areapid\": \"330000\", \"areacid\": \"330200\"},"
                // a driver's running line (types 5) and a paused line (lines 0) in 杭州
                + " {\"id\": 2, \"cate_type\": \"4\", \"cates\": \"3\", \"cate\": \"3\", \"types\": \"5\", \"tips\": \"车找人\", \"lines\": \"1\", \"origin\": \"余杭塘路\","
                + " \"destination\": \"杭州东站\", \"departure\": \"2082758400\", \"appimg\": \"\", \"addtime\": \"1767000001\", \"areapid\": \"330000\", \"areacid\": \"330100\"},"
                + " {\"id\": 3, \"cate_type\": \"4\", \"cates\": \"3\", \"cate\": \"3\", \"types\": \"1\", \"lines\": \"0\", \"origin\": \"文一路\", \"destination\": \"下沙\","
                + " \"departure\": \"2082758400\", \"appimg\": \"\", \"addtime\": \"1767000002\", \"areapid\": \"330000\", \"areacid\": \"330100\"}],"
                + "\"edc_types\": [{\"name\": \"1\", \"value\": \"单程\"}],"
                + "\"pois\": [{\"title\": \"宁波南站\", \"province\": \"浙江省\", \"city\": \"宁波市\", \"lng\": 121.53, \"lat\": 29.84},"
                + " {\"title\": \"钟楼\", \"province\": \"浙江省\", \"city\": \"杭州市\", \"lng\": 120.16, \"lat\": 30.27}],"
                + "\"areas\": [{\"name\": \"浙江省\", \"code\": \"330000\", \"sub\": [{\"name\": \"宁波市\", \"code\": \"330200\"}, {\"name\": \"杭州市\", \"code\": \"330100\"}]}],"
                + "\"edc_prices\": [{\"id\": \"61\", \"types\": \"1\", \"duration\": \"1\", \"price\": \"30\"}],"));
        Passenger.signIn();
        Application app = RuntimeEnvironment.getApplication();
        UserInfoCache.getInstance(app).setUserInfo("edctype", "{\"code\":0,\"data\":[{\"name\":\"1\",\"value\":\"单程\"}]}");
        CarDayPinActivity pin = Robolectric.buildActivity(CarDayPinActivity.class, new Intent(app, CarDayPinActivity.class)).setup().get();
        Screens.idleUntil("the prices", () -> Screens.texts(pin).contains("30元"));
        ((RecyclerView) pin.findViewById(R.id.recyclerview_tophorizontal)).getChildAt(0).performClick();
        pin.findViewById(R.id.et_start).performClick();
        shadowOf(pin).receiveResult(shadowOf(pin).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", new AddressBean(120.161, 30.271, "钟楼", "解放路", "浙江省杭州市上城区解放路")));
        ((TextView) pin.findViewById(R.id.et_end)).setText("咸阳机场");
        pin.findViewById(R.id.re_time).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        ((WheelView) picker.getContentView().findViewById(R.id.wv_date_day)).setCurrentItem(1);
        picker.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        pin.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(pin).getNextStartedActivity() != null);

        LocalUser.inXihu(app);
        LifeChildActivity a = host();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        Screens.idleUntil("the tabs", () -> tabs.getTabCount() >= 4);
        tabs.getTabAt(2).select();
        ListView list = feed(a);
        Screens.idleUntil("the line", () -> Screens.rows(list).contains("钟楼") && Screens.rows(list).contains("咸阳机场"));
        assertTrue(Screens.rows(list), Screens.rows(list).contains("单程") && !Screens.rows(list).contains("宁波"));
        // the driver's line reads its kind, 车找人; the paused line is not listed
        assertTrue(Screens.rows(list), Screens.rows(list).lines().anyMatch(r -> r.contains("杭州东站") && r.contains("车找人")));
        assertFalse(Screens.rows(list), Screens.rows(list).contains("下沙"));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent next = nextStarted();
        assertEquals(EveryDayDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(backend.data().getJSONArray("edc").getJSONObject(3).getString("id"), next.getStringExtra("id"));
        Robolectric.buildActivity(EveryDayDetailActivity.class, next).setup();
        Screens.idleUntil("the line opened", () -> backend.data().getJSONArray("edc").getJSONObject(3).containsKey("page_view"));
        tabs.getTabAt(0).select();
        Screens.idleUntil("its view counted under 最新", () -> Screens.rows(list).lines().anyMatch(r -> r.contains("咸阳机场") && r.contains("浏览  1")));
        assertTrue(Screens.rows(list), Screens.rows(list).lines().anyMatch(r -> r.contains("杭州东站") && r.contains("车找人")));
        assertFalse(Screens.rows(list), Screens.rows(list).contains("下沙"));
    }

    /** Each row shows only the group its mode makes visible: an ad under 最新 or 全国推广 (not topped) no ride controls nor 置顶, a line under 顺风车 no hot-line phone. */
    @Test
    public void eachRowShowsOnlyItsOwnGroup() throws Exception {
        backend = Screens.backend(DATA.replace("\"local_info_meta\": {},", "\"edc\": [{\"id\": 1, \"cate_type\": \"4\", \"cates\": \"3\", \"types\": \"1\","
                + " \"origin\": \"武林广场\", \"destination\": \"萧山机场\", \"departure\": \"2082758400\", \"member_name\": \"陈师傅\", \"appimg\": \"\", \"addtime\": \"1767000000\", \"areapid\": \"330000\", \"areacid\": \"330100\"}],"));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        ListView list = feed(a);
        Screens.idleUntil("the newest", () -> Screens.rows(list).contains("本地新店开业"));
        String ad = Screens.rows(list).lines().filter(r -> r.contains("本地新店开业")).findFirst().get();
        assertFalse(ad, ad.contains("分享") || ad.contains("常用电话") || ad.contains("置顶"));

        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        Screens.idleUntil("the tabs", () -> tabs.getTabCount() >= 4);
        tabs.getTabAt(1).select();
        Screens.idleUntil("the national ad", () -> Screens.rows(list).contains("家政服务") && !Screens.rows(list).contains("本地新店开业"));
        assertFalse(Screens.rows(list), Screens.rows(list).contains("置顶"));
        tabs.getTabAt(2).select();
        Screens.idleUntil("the line", () -> Screens.rows(list).contains("陈师傅") && !Screens.rows(list).contains("家政服务"));
        String line = Screens.rows(list).trim();
        assertTrue(line, line.contains("武林广场") && line.contains("萧山机场"));
        assertFalse(line, line.contains("常用电话") || line.contains("浏览"));
    }

    /** Under 顺风车, a 天天拼 line still to leave offers 分享, also in a row that showed a departed line before. */
    @Test
    public void aLineStillToLeaveOffersShareInARecycledRow() throws Exception {
        String line = "{\"id\": %d, \"cate_type\": \"4\", \"cates\": \"3\", \"types\": \"2\", \"origin\": \"武林广场\", \"destination\": \"%s\","
                + " \"departure\": \"%s\", \"member_name\": \"陈师傅\", \"appimg\": \"\", \"addtime\": \"1767000000\", \"areapid\": \"330000\", \"areacid\": \"330100\"}";
        backend = Screens.backend(DATA.replace("\"local_info_meta\": {},", "\"edc\": [" + String.format(line, 1, "西溪湿地", "1700000000") + ","
                + String.format(line, 2, "萧山机场", "2082758400") + "],"));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        ListView list = feed(a);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        Screens.idleUntil("the tabs", () -> tabs.getTabCount() >= 4);
        tabs.getTabAt(2).select();
        Screens.idleUntil("the lines", () -> Screens.rows(list).contains("西溪湿地") && Screens.rows(list).contains("萧山机场"));
        int departed = list.getHeaderViewsCount() + (Screens.rows(list).indexOf("西溪湿地") < Screens.rows(list).indexOf("萧山机场") ? 0 : 1);
        int leaving = 2 * list.getHeaderViewsCount() + 1 - departed;
        View row = list.getAdapter().getView(departed, null, list);
        assertFalse(Screens.texts(row), Screens.texts(row).contains("分享"));
        String shown = Screens.texts(list.getAdapter().getView(leaving, row, list));
        assertTrue(shown, shown.contains("萧山机场") && shown.contains("分享"));
    }

    /** The located area (AMap's default fix here) is offered; 确定 makes it the home region, on the server too. */
    @Test
    public void switchesTheHomeRegionToTheLocatedArea() throws Exception {
        backend = Screens.backend(DATA);
        Application app = RuntimeEnvironment.getApplication();
        LocalUser.signIn(app);
        LocalUser.inXihu(app);
        UserInfoCache.getInstance(app).setBooleanValue("setchage", false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.22);
        fix.setLongitude(108.95);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        LifeChildActivity a = host();
        Screens.idleUntil("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("610100", UserInfoCache.getInstance(app).getUserInfo("cityCode"));
        assertEquals("雁塔区", ((TextView) a.findViewById(R.id.tv_region)).getText().toString());
        Screens.idleUntil("the server's copy", () -> "610113".equals(
                backend.data().getJSONArray("members").getJSONObject(0).getString("areaxid")));
    }

    /** The banner, the notice strip and the share messages; a banner opens its list, the notice the ads. */
    @Test
    public void opensTheBannerAndTheNoticeStrip() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        Screens.idleUntil("the notice and the share message", () -> Screens.texts(a).contains("本地新店开业")
                && Screens.texts(a).contains("用户小王转发获得5亿币"));
        assertFalse(Screens.texts(a).contains("9亿币"));

        ViewGroup notices = (ViewGroup) a.findViewById(R.id.banner);
        notices.getChildAt(notices.getChildCount() - 1).performClick();
        assertEquals(AdvertistingActivity.class.getName(), nextStarted().getComponent().getClassName());

        View banner = a.findViewById(R.id.id_banner);
        Screens.idleUntil("the banner image", () -> firstImage(banner) != null);
        firstImage(banner).performClick();
        Intent list = nextStarted();
        assertEquals(GeneralListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("851", list.getStringExtra("generalId"));
    }

    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 更多服务 lists the server's service categories; a service opens its classifieds. */
    @Test
    public void opensAServiceFromMoreServices() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        Screens.idleUntil("the categories", () -> tabs.getTabCount() >= 5);
        a.findViewById(R.id.tab10).performClick();
        Intent more = nextStarted();
        assertEquals(MoreServiceActivity.class.getName(), more.getComponent().getClassName());

        MoreServiceActivity services = Robolectric.buildActivity(MoreServiceActivity.class, more).setup().get();
        assertTrue(Screens.texts(services).contains("全职"));
        GridView grid = (GridView) services.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent search = shadowOf(services).getNextStartedActivity();
        assertEquals(GeneralSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("1", search.getStringExtra("generalId"));
        assertEquals("11", search.getStringExtra("typeId"));
    }

    /** In 更多服务 a service of its own screen that this version doesn't know opens nothing, and the services stay. */
    @Test
    public void anUnknownServiceOfItsOwnScreenOpensNothing() throws Exception {
        backend = Screens.backend(DATA.replace("\"type\": \"3\", \"yname\": \"job\"}]",
                "\"type\": \"3\", \"yname\": \"job\"}, {\"id\": \"888\", \"title\": \"代驾\", \"img\": \"\", \"url\": \"\", \"parent_id\": \"1\", \"type\": \"1\", \"yname\": \"job\"}]"));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        Screens.idleUntil("the categories", () -> tabs.getTabCount() >= 5);
        a.findViewById(R.id.tab10).performClick();
        MoreServiceActivity services = Robolectric.buildActivity(MoreServiceActivity.class, nextStarted()).setup().get();
        assertTrue(Screens.texts(services).contains("代驾"));
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true); // as a device, which has no screen for an empty Intent
        GridView grid = (GridView) services.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(null, shadowOf(services).getNextStartedActivity());
        assertTrue(Screens.texts(services).contains("全职"));
    }

    /** A tap on the header card or on the end-of-feed row below a short page opens nothing, and the feed stays. */
    @Test
    public void tapsOutsideTheItemsOpenNothing() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity a = host();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        Screens.idleUntil("the tabs", () -> tabs.getTabCount() >= 4);
        tabs.getTabAt(3).select();
        ListView list = feed(a);
        Screens.idleUntil("the short page and its end row", () -> items(list).contains("九成新自行车转让") && list.getFooterViewsCount() == 1);

        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
        assertEquals(null, nextStarted());
        assertTrue(items(list).contains("九成新自行车转让"));
    }
}
