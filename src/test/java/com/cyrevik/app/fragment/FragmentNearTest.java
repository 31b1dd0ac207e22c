package com.cyrevik.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.adapter.CarNewAdapter;
import com.cyrevik.app.carpool.bus.BusLineDetailActivity;
import com.cyrevik.app.carpool.cfg.CarForGoodsActivity;
import com.cyrevik.app.carpool.cvu.UserCallSpecialActivity;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The 出行 tab (FragmentNear) as MainActivity shows it, on a device located at 钟楼, Xi'an. */
@RunWith(RobolectricTestRunner.class)
public class FragmentNearTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.clearCaches();
        app = RuntimeEnvironment.getApplication();
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8"));
        data.putAll(JSON.parseObject("{\"cvu_driver\":["
                + "{\"user_id\":\"21\",\"avatar\":\"https://img.example/21.png\",\"nickname\":\"王师傅\",\"vintage\":\"白色捷达\",\"plates\":\"陕A12345\",\"score\":\"4.5\",\"position\":[108.950,34.262]},"
                + "{\"user_id\":\"22\",\"avatar\":\"https://img.example/22.png\",\"nickname\":\"外地师傅\",\"vintage\":\"黑色帕萨特\",\"plates\":\"陕B00001\",\"score\":\"4.0\",\"position\":[109.950,35.262]}],"
                + "\"nearby_conf\":{\"zoom\":\"15\"},\"txi_current\":[],\"txi_driver\":[],"
                + "\"pois\":[{\"title\":\"钟楼\",\"snippet\":\"东大街\",\"province\":\"陕西省\",\"city\":\"西安市\",\"adname\":\"碑林区\",\"lng\":108.947,\"lat\":34.261}]}"));
        backend = Screens.backend(data.toJSONString());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.261);
        here.setLongitude(108.947);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // the categories SplashActivity caches from /mobile/info/cates
        UserInfoCache.getInstance(app).setUserInfo("cates", "{\"code\":0,\"data\":[{\"name\":\"edc\",\"value\":\"顺风车\"},"
                + "{\"name\":\"cvu\",\"value\":\"快车\"},{\"name\":\"txi\",\"value\":\"出租车\"},{\"name\":\"tra\",\"value\":\"火车票\"},"
                + "{\"name\":\"rbs\",\"value\":\"客车\"},{\"name\":\"gds\",\"value\":\"货车\"}]}");
    }

    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void tearDown() {
        backend.stop();
        TimeZone.setDefault(ZONE);
    }

    private MainActivity openRides() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the first tab's lists answered too, else an answer may come after a tab picked next and list its rides there
        Screens.idleUntil("the located start", () -> (Screens.texts(main).contains("碑林区") || Screens.texts(main).contains("钟楼"))
                && Screens.answered());
        return main;
    }

    private static void pick(MainActivity main, int tab, String shows) {
        ((TabLayout) main.findViewById(R.id.tl_top_indicator)).getTabAt(tab).select();
        Screens.idleUntil(shows, () -> Screens.texts(main).contains(shows));
    }

    /** Picking 快车 lists the express cars near the device. */
    @Test
    public void pickingACategoryListsItsVehiclesNearby() {
        MainActivity main = openRides();
        pick(main, 1, "王师傅");
        String shown = Screens.texts(main);
        assertTrue(shown, shown.contains("↓附近快车↓") && shown.contains("车牌号:陕A12345"));
        assertFalse(shown.contains("外地师傅"));
    }

    /** 快车 picked after 出租车 shows each express car's model, also in the row that listed a taxi. */
    @Test
    public void expressCarsShowTheirModelAfterTheTaxis() {
        backend.data().put("txi_driver", JSON.parseArray("[{\"user_id\":\"31\",\"avatar\":\"https://img.example/31.png\",\"nickname\":\"李师傅\","
                + "\"vintage\":\"绿色索纳塔\",\"plates\":\"陕AT0031\",\"score\":\"4.8\",\"position\":[108.949,34.262]}]"));
        MainActivity main = openRides();
        pick(main, 2, "李师傅");
        pick(main, 1, "王师傅");
        String shown = Screens.texts(row(main, "王师傅"));
        assertTrue(shown, shown.contains("白色捷达"));
    }

    /**
     * 客车 > 县区客车 lists a coach run its driver just published leaving near the device; 货车 > 车找货 a 车找货 post just
     * published near it, with its 车型 and no fare (though its row showed a 顺风车 line's); 附近货车 the goods vans near it,
     * whose 呼叫货车 dials the driver; back on 车找货, the post's row shows no goods van block, and its 电话 dials the poster.
     */
    @Test
    public void coachAndGoodsVanCategoriesListWhatIsNearby() throws Exception {
        Passenger.signInBound();
        backend.data().getJSONArray("devices").add(JSON.parseObject("{\"token\":\"t7\",\"member_id\":\"7\"}"));
        backend.data().put("coach_driver", JSON.parseArray("[{\"user_id\":\"7\",\"member_nickname\":\"秦师傅\",\"member_avatar\":\"\"}]"));
        BusLineDetailActivity run = Robolectric.buildActivity(BusLineDetailActivity.class, new Intent(app, BusLineDetailActivity.class)
                .putExtra("user_id", "7")).setup().get(); // as 车主主页 > 发布线路 opens it
        run.findViewById(R.id.re_start).performClick();
        shadowOf(run).receiveResult(shadowOf(run).getNextStartedActivity(), 0, new Intent().putExtra("data",
                new AddressBean(108.950, 34.263, "城西客运站", "", "")));
        ((TextView) run.findViewById(R.id.et_end)).setText("户县汽车站");
        ((TextView) run.findViewById(R.id.tv_time)).setText("07:30");
        ((TextView) run.findViewById(R.id.et_xctime)).setText("60");
        ((TextView) run.findViewById(R.id.et_money)).setText("12");
        run.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the run published", () -> "线路添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // and a 车找货 post (发布 > 车找货) from near here, by a member with an avatar
        backend.data().getJSONArray("members").add(JSON.parseObject("{\"member_id\":\"7\",\"key\":\"k7\",\"member_avatar\":\"https://img.example/7.png\"}"));
        CarForGoodsActivity goods = Robolectric.buildActivity(CarForGoodsActivity.class).setup().get();
        goods.findViewById(R.id.et_start).performClick();
        shadowOf(goods).receiveResult(shadowOf(goods).getNextStartedActivity(), 0, new Intent().putExtra("data", new AddressBean(108.951, 34.262, "纺织城", "", "")));
        goods.findViewById(R.id.et_end).performClick();
        shadowOf(goods).receiveResult(shadowOf(goods).getNextStartedActivity(), 0, new Intent().putExtra("data", new AddressBean(108.70, 34.35, "咸阳北站", "", "")));
        ((TextView) goods.findViewById(R.id.tv_time)).setText("2030-05-02 09:00");
        ((TextView) goods.findViewById(R.id.et_carttype)).setText("6.8米平板");
        goods.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the post's cashier", () -> shadowOf(goods).getNextStartedActivity() != null);
        backend.data().put("gds_driver", JSON.parseArray("[{\"user_id\":\"61\",\"nickname\":\"刘师傅\",\"avatar\":\"\",\"types\":\"厢式货车\","
                + "\"plates\":\"陕A60061\",\"mobile\":\"13900000061\",\"position\":[108.949,34.262]}]"));
        backend.data().getJSONArray("edc").add(JSON.parseObject("{\"id\":9,\"types\":\"5\",\"lines\":\"1\",\"contacts\":\"孙师傅\",\"avatar\":\"\","
                + "\"origin\":\"钟楼\",\"destination\":\"咸阳机场\",\"olng\":\"108.948\",\"olat\":\"34.262\",\"duration\":\"1\",\"dptime\":\"08:30\",\"price\":\"2200\"}"));
        MainActivity main = openRides();
        assertEquals(View.VISIBLE, row(main, "咸阳机场").findViewById(R.id.tv_price).getVisibility());
        pick(main, 4, "县区客车");
        main.findViewById(R.id.rb2).performClick();
        Screens.idleUntil("the coach line", () -> Screens.texts(main).contains("户县汽车站"));
        pick(main, 5, "附近货车");
        Screens.idleUntil("the 车找货 list the tab loads first", Screens::answered); // else its answer may come after the vans'
        View post = row(main, "咸阳北站"); // 车找货 lists the post
        assertTrue(Screens.texts(post), Screens.texts(post).contains("6.8米平板"));
        assertEquals(View.GONE, post.findViewById(R.id.tv_price).getVisibility());
        main.findViewById(R.id.rb1).performClick();
        Screens.idleUntil("the goods van", () -> Screens.texts(main).contains("刘师傅"));
        assertTrue(Screens.texts(main).contains("陕A60061"));
        main.findViewById(R.id.tv_telgdsdriver).performClick();
        Screens.idleUntil("the dialer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("tel:13900000061", shadowOf(app).getNextStartedActivity().getDataString());
        // back on 车找货, the post's row (in place of the van's) shows no goods van block
        main.findViewById(R.id.rb2).performClick();
        Screens.idleUntil("the 车找货 post again", () -> Screens.texts(main).contains("咸阳北站") && Screens.answered());
        assertEquals(View.GONE, row(main, "咸阳北站").findViewById(R.id.rl_gds).getVisibility());
        // its 电话 dials its poster
        row(main, "咸阳北站").findViewById(R.id.rl_phone).performClick();
        Screens.idleUntil("the dialer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("tel:13800000007", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** 出行 > 货车 with a destination picked: 发布货找车 and 发布车找货 hand on its position, latitude too. */
    @Test
    public void goodsPostsFromTheTruckTabGetTheDestination() throws Exception {
        Passenger.signIn();
        MainActivity main = openRides();
        pick(main, 5, "附近货车");
        main.findViewById(R.id.et_end).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 100, new Intent().putExtra("data",
                new AddressBean(108.939, 34.376, "西安北站", "未央区", "西安市未央区西安北站")));
        main.findViewById(R.id.tv_sendpublish).performClick();
        assertEquals(34.376, shadowOf(main).getNextStartedActivity().getDoubleExtra("endlatitude", 0), 0);
        main.findViewById(R.id.tv_cfg).performClick();
        assertEquals(34.376, shadowOf(main).getNextStartedActivity().getDoubleExtra("endlatitude", 0), 0);
    }

    /** 货车 after 车找货 was picked, Main opened again: the tab lists what its ticked button (附近货车) names. */
    @Test
    public void theTruckTabListsWhatItsTickedButtonNamesWhenBuiltAgain() {
        backend.data().put("gds_driver", JSON.parseArray("[{\"user_id\":\"61\",\"nickname\":\"刘师傅\",\"avatar\":\"\",\"types\":\"厢式货车\","
                + "\"plates\":\"陕A60061\",\"mobile\":\"13900000061\",\"position\":[108.949,34.262]}]"));
        MainActivity main = openRides();
        pick(main, 5, "刘师傅");
        main.findViewById(R.id.rb2).performClick();
        Screens.idleUntil("车找货", () -> !Screens.texts(main).contains("刘师傅") && Screens.answered());
        MainActivity again = openRides();
        pick(again, 5, "刘师傅");
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb1)).isChecked());
    }

    /** The row of 出行's list (below the map) that shows the text. */
    static View row(Activity main, String text) {
        ArrayDeque<View> views = new ArrayDeque<>(List.of(main.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof CarNewAdapter) {
                RecyclerView list = (RecyclerView) v;
                list.measure(0, 0);
                list.layout(0, 0, 480, 2000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
                }
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.push(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no row shows " + text + ": " + Screens.texts(main));
    }

    /** Signed in, on 出租车 with the destination 西安北站 picked on the map. */
    private MainActivity taxiToTheNorthStation() throws Exception {
        Passenger.signIn();
        backend.data().getJSONArray("marks").add(JSON.parseObject("{\"member_id\":\"7\"}"));
        MainActivity main = openRides();
        pick(main, 2, "↓附近出租车↓");
        main.findViewById(R.id.et_end).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(BMapActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("您要去哪儿", picker.getStringExtra("typename"));
        // what BMapActivity hands back for a picked place
        shadowOf(main).receiveResult(picker, 100, new Intent().putExtra("data",
                new AddressBean(108.939, 34.376, "西安北站", "未央区", "西安市未央区西安北站")));
        Screens.idleUntil("the route", () -> Screens.texts(main).contains("时间：约"));
        return main;
    }

    /** On 出租车, picking the destination draws the route; 呼叫出租车 publishes the trip and opens the call screen. */
    @Test
    public void destinationPickedOnTheTaxiTabIsRoutedAndCalled() throws Exception {
        MainActivity main = taxiToTheNorthStation();
        assertTrue(Screens.texts(main).contains("西安北站"));

        main.findViewById(R.id.tv_sendpublish).performClick();
        Screens.idleUntil("the call screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCallSpecialActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("txi", call.getStringExtra("cate"));
        assertEquals("34.376", call.getStringExtra("LatB"));
        JSONObject order = backend.data().getJSONArray("txi_current").getJSONObject(0);
        assertEquals("钟楼", order.getString("origin"));
        assertEquals("西安北站", order.getString("destination"));
        assertEquals(order.getString("infoid"), call.getStringExtra("infoid"));
    }

    /** Signed out, 快车's destination picked sends to 登录; signed in, 呼叫专车 on a listed driver books him and opens the call screen. */
    @Test
    public void aListedExpressDriverIsBookedAfterSigningIn() throws Exception {
        Passenger.signIn();
        UserInfoCache.getInstance(app).setBooleanValue("login", false);
        MainActivity main = openRides();
        pick(main, 1, "王师傅");
        main.findViewById(R.id.et_end).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 100, new Intent().putExtra("data",
                new AddressBean(108.939, 34.376, "西安北站", "未央区", "西安市未央区西安北站")));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        UserInfoCache.getInstance(app).setBooleanValue("login", true); // as 登录 leaves it
        row(main, "王师傅").findViewById(R.id.tv_cvucall).performClick();
        Screens.idleUntil("the call screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCallSpecialActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("cvu", call.getStringExtra("cate"));
        assertEquals("21", backend.data().getJSONArray("cvu_current").getJSONObject(0).getString("userid"));
    }

    /** A taxi called from 出行 is under 行程, the member's trips not yet ended, worked out from his rides. */
    @Test
    public void aCalledTaxiIsListedUnderTrips() throws Exception {
        backend.data().put("devices", JSON.parseArray("[{\"token\":\"t7\",\"member_id\":\"7\"}]"));
        MainActivity main = taxiToTheNorthStation();
        com.cyrevik.app.AppConfig.accessToken = "t7"; // the device bound to member 7, as Splash leaves it
        main.findViewById(R.id.tv_sendpublish).performClick();
        Screens.idleUntil("the call screen", () -> shadowOf(main).peekNextStartedActivity() != null);

        com.cyrevik.app.carpool.user.NoTravelActivity trips = Robolectric.buildActivity(com.cyrevik.app.carpool.user.NoTravelActivity.class).setup().get();
        Screens.idleUntil("the called trip", () -> Screens.texts(trips).contains("西安北站"));
        assertTrue(Screens.texts(trips).contains("钟楼"));
    }

    /** On 快车, the member's ended ride whose fare is unpaid shows the unpaid banner, which opens that trip to pay. */
    @Test
    public void anEndedUnpaidExpressRideIsFound() throws Exception {
        Passenger.signIn();
        backend.data().put("cvu_current", JSON.parseArray("[{\"info_id\":\"43\",\"member_id\":\"7\",\"cates\":\"4\",\"status\":\"1\","
                + "\"orderst\":\"0\",\"orderprice\":\"2000\"},{\"info_id\":\"44\",\"member_id\":\"7\",\"cates\":\"4\",\"status\":\"2\","
                + "\"orderst\":\"0\",\"orderprice\":\"3180\",\"price\":\"3180\",\"ordersn\":\"1700000044\"}]"));
        MainActivity main = openRides();
        pick(main, 1, "王师傅");
        Screens.idleUntil("the unpaid banner", () -> main.findViewById(R.id.tv_price).getVisibility() == android.view.View.VISIBLE);
        main.findViewById(R.id.tv_price).performClick();
        Intent trip = shadowOf(main).getNextStartedActivity();
        assertEquals(com.cyrevik.app.carpool.cvu.TravelCvuDetailActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("44", trip.getStringExtra("id"));
    }

    /** Where a taxi call has a fee, 呼叫出租车 opens the cashier for it first. */
    @Test
    public void taxiCallWithAFeeGoesToTheCashierFirst() throws Exception {
        MainActivity main = taxiToTheNorthStation();
        backend.data().put("price", JSON.parseArray("[{\"cates\":\"8\",\"price\":\"3\"}]"));
        main.findViewById(R.id.tv_sendpublish).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("money"));
        assertEquals(backend.data().getJSONArray("txi_current").getJSONObject(0).getString("ordersn"), pay.getStringExtra("order"));
    }

    /** 火车票 opens the partner's train-ticket page in the tab's web view. */
    @Test
    public void trainTicketsOpenThePartnerPage() {
        MainActivity main = openRides();
        ((TabLayout) main.findViewById(R.id.tl_top_indicator)).getTabAt(3).select();
        Screens.idleUntil("the train page", () -> FragmentNear.webView.getVisibility() == View.VISIBLE);
        assertEquals("https://wx.17u.cn/cooperators/webapp/train/index.html?refid=YOUR_REFID",
                ((ShadowWebView) Shadow.extract(FragmentNear.webView)).getLastLoadedUrl());
    }

    /** An Alipay link on the coach partner's page, on a device without Alipay, leaves the tab as it is. */
    @Test
    public void aPaymentLinkWithoutItsAppLeavesTheTab() {
        MainActivity main = openRides();
        ((TabLayout) main.findViewById(R.id.tl_top_indicator)).getTabAt(4).select();
        Screens.idleUntil("the coach page", () -> FragmentNear.webView.getVisibility() == View.VISIBLE);
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(FragmentNear.webView).getWebViewClient()
                .shouldOverrideUrlLoading(FragmentNear.webView, "alipays://platformapi/startapp?saId=10000007"));
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, FragmentNear.webView.getVisibility());
    }

    /** 顺风车 after 23:00 on a month's last day: the departure taken as the time picker opens is the 1st, 05:30. */
    @Test
    public void aRideTakenLateOnAMonthsLastDayLeavesOnTheFirst() throws Exception {
        Passenger.signIn();
        backend.data().getJSONArray("edc").add(JSON.parseObject("{\"id\":9,\"types\":\"5\",\"lines\":\"1\",\"avatar\":\"\",\"origin\":\"钟楼\","
                + "\"destination\":\"西安北站\",\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.939\",\"dlat\":\"34.376\",\"price\":\"2200\"}"));
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        at.set(Calendar.DATE, at.get(Calendar.DATE) < 16 ? 0 : at.getActualMaximum(Calendar.DATE)); // the nearest month end
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 20);
        // the device's local time (Calendar.getInstance() reads it through the default zone)
        TimeZone.setDefault(new SimpleTimeZone((int) (at.getTimeInMillis() - System.currentTimeMillis()), "month end"));
        MainActivity main = openRides();
        main.findViewById(R.id.et_end).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 100, new Intent().putExtra("data",
                new AddressBean(108.939, 34.376, "西安北站", "未央区", "西安市未央区西安北站")));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        Screens.idleUntil("the matching ride", () -> shadowOf(main).peekNextStartedActivity() != null);
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(first.getTime()) + " 05:30",
                shadowOf(main).getNextStartedActivity().getStringExtra("time"));
    }

    /**
     * A driver admitted for 顺风车, 快车 and 出租车 with a 快车 trip running taps 司机中心; the 快车 check answers a second
     * after the 出租车 one (which, as the 顺风车 one, has none): the driver center opens once, with the 快车 trip.
     */
    @Test
    public void aLateAnswerWithTheRunningTripOpensTheDriverCenterOnce() throws Exception {
        Passenger.signInBound();
        backend.data().getJSONArray("devices").add(JSON.parseObject("{\"token\":\"t7\",\"member_id\":\"7\"}"));
        backend.data().put("audits", JSON.parseArray("[{\"id\":1,\"service\":\"carpool\",\"status\":\"1\",\"user_id\":\"7\"},"
                + "{\"id\":2,\"service\":\"vehicle\",\"status\":\"1\",\"user_id\":\"7\"},"
                + "{\"id\":3,\"service\":\"taxi\",\"status\":\"1\",\"user_id\":\"7\"}]"));
        backend.data().put("cvu_current", JSON.parseArray("[{\"info_id\":3,\"user_id\":\"7\",\"status\":\"1\"}]"));
        TypeListCache.getInstance(app).savecurrenList(Arrays.asList("edc", "cvu", "txi")); // as Splash leaves it
        MainActivity main = openRides();
        HttpServer slow = Screens.slowAt(backend, "/mobile/vehicle/current");
        main.findViewById(R.id.tv_driver).performClick();
        Screens.idleUntil("both checks answered", () -> shadowOf(app).peekNextStartedActivity() != null && Screens.answered());
        slow.stop(0);
        Intent driver = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverActiivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("cvu", driver.getStringExtra("cate"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
