package com.cyrevik.app.ui.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LifeChildActivityTest {
    static final String DATA = """
            {"mobile_areas": [{"phone": "13812345678", "province": "浙江", "city": "杭州", "zipCode": "310000", "operator": "中国移动"}],
             "lottery_names": ["双色球", "大乐透"],
             "lottery": [{"name": "大乐透", "period": "26001", "sales": 300000000, "pool": 900000000, "lotteryNumber": "[03,09,15,22,31,05,11]",
                          "lotteryDetails": [{"awards": "一等奖", "awardNumber": 2, "awardPrice": 10000000, "type": "基本"}]}],
             "health": [{"title": "感冒了多喝水", "content": "感冒时要多喝温水，注意休息。"},
                        {"title": "咳嗽怎么办", "content": "咳嗽要少吃辛辣。"}],
             "cook": [{"name": "红烧肉", "ctgTitles": "家常菜",
                       "recipe": {"title": "红烧肉", "img": "", "ingredients": "[\\"五花肉\\",\\"冰糖\\"]",
                                  "method": "[{\\"step\\":\\"五花肉切块焯水\\"},{\\"step\\":\\"加冰糖炒色\\"}]"}}],
             "horoscope": [], "marriage": []}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private LifeChildActivity open(int type) {
        return Robolectric.buildActivity(LifeChildActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LifeChildActivity.class).putExtra("type", type)).setup().get();
    }

    private static void confirmPicker() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 号码归属地 shows where a mobile number is from. */
    @Test
    public void looksUpWhereAPhoneNumberIsFrom() throws Exception {
        backend = Screens.backend(DATA);
        LifeChildActivity a = open(1);
        ((EditText) a.findViewById(R.id.et_phone)).setText("13812345678");
        a.findViewById(R.id.btnSearch).performClick();
        Screens.idleUntil("the result", () -> Screens.texts(a).contains("城市：杭州"));
        assertTrue(Screens.texts(a).contains("运营商信息：中国移动"));
    }

    /** 彩票查询: pick the kind from the server's list, ask for a period, read the draw. */
    @Test
    public void checksALotteryDraw() throws Exception {
        backend = Screens.backend(DATA);
        LifeChildActivity a = open(4);
        a.findViewById(R.id.re_type).performClick();
        // the progress dialog shown while the kinds load is an AlertDialog too
        Screens.idleUntil("the kinds", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        confirmPicker();
        assertEquals("大乐透", ((TextView) a.findViewById(R.id.tv_type)).getText().toString());
        ((EditText) a.findViewById(R.id.et_time)).setText("26001");
        a.findViewById(R.id.btn_search).performClick();
        Screens.idleUntil("the draw", () -> shadowOf(a).peekNextStartedActivity() != null);

        LotteryActivity draw = Robolectric.buildActivity(LotteryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(draw).contains("03 09 15 22 31 05 11"));
        assertTrue(Screens.texts(draw).contains("一等奖"));
    }

    /** 健康知识 and 健康菜谱: a keyword lists the tips or the recipes, a tap shows one. */
    @Test
    public void readsHealthTipsAndRecipes() throws Exception {
        backend = Screens.backend(DATA);
        LifeChildActivity tips = open(5);
        ((EditText) tips.findViewById(R.id.et_phone)).setText("感冒");
        tips.findViewById(R.id.btnSearch).performClick();
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class, shadowOf(tips).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the tips", () -> Screens.texts(health).contains("感冒了多喝水"));
        assertTrue(!Screens.texts(health).contains("咳嗽怎么办"));
        ListView rows = ((PullToRefreshListView) health.findViewById(R.id.listview)).getRefreshableView();
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.tv_content).performClick();
        HealthDetailActivity tip = Robolectric.buildActivity(HealthDetailActivity.class, shadowOf(health).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(tip).contains("感冒时要多喝温水，注意休息。"));

        LifeChildActivity recipes = open(6);
        ((EditText) recipes.findViewById(R.id.et_phone)).setText("红烧肉");
        recipes.findViewById(R.id.btnSearch).performClick();
        CookListActivity cook = Robolectric.buildActivity(CookListActivity.class, shadowOf(recipes).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the recipes", () -> Screens.texts(cook).contains("红烧肉"));
        ListView dishes = ((PullToRefreshListView) cook.findViewById(R.id.listview)).getRefreshableView();
        Screens.idleUntil("a dish", () -> dishes.getAdapter().getCount() > dishes.getHeaderViewsCount() + dishes.getFooterViewsCount());
        dishes.getAdapter().getView(dishes.getHeaderViewsCount(), null, dishes).findViewById(R.id.tv_content).performClick();
        CookDetailActivity dish = Robolectric.buildActivity(CookDetailActivity.class, shadowOf(cook).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(dish).contains("五花肉切块焯水"));
    }

    /** 八字 from a birth date and hour, and 姻缘 from the couple's. */
    @Test
    public void readsTheHoroscopeAndTheMarriageMatch() throws Exception {
        backend = Screens.backend(DATA);
        LifeChildActivity a = open(9);
        a.findViewById(R.id.re_birth).performClick();
        confirmPicker();
        a.findViewById(R.id.re_hours).performClick();
        confirmPicker();
        String birth = ((TextView) a.findViewById(R.id.tv_birth)).getText().toString();
        String hour = ((TextView) a.findViewById(R.id.tv_hours)).getText().toString().substring(0, 2);
        JSONObject chart = new JSONObject();
        chart.put("date", birth);
        chart.put("hour", hour);
        chart.put("horoscope", "庚午 戊寅");
        chart.put("zodiac", "马");
        backend.data().getJSONArray("horoscope").add(chart);
        a.findViewById(R.id.btn_search).performClick();
        Screens.idleUntil("the horoscope", () -> Screens.texts(a).contains("八字信息：庚午 戊寅"));
        assertTrue(Screens.texts(a).contains("生肖：马"));

        LifeChildActivity m = open(10);
        for (int id : new int[]{R.id.re_man_birth, R.id.re_man_hours, R.id.re_woman_birth, R.id.re_woman_hours}) {
            m.findViewById(id).performClick();
            confirmPicker();
        }
        JSONObject match = new JSONObject();
        match.put("manDate", birth);
        match.put("manHour", hour);
        match.put("womanDate", birth);
        match.put("womanHour", hour);
        match.put("marriageType", "上等婚");
        backend.data().getJSONArray("marriage").add(match);
        m.findViewById(R.id.btn_search).performClick();
        Screens.idleUntil("the match", () -> Screens.texts(m).contains("匹配结果：上等婚"));
    }

    /** A number typed or pasted with a space at its end is still looked up. */
    @Test
    public void looksUpANumberWithATrailingSpace() throws Exception {
        backend = Screens.backend(DATA);
        LifeChildActivity a = open(1);
        ((EditText) a.findViewById(R.id.et_phone)).setText("13812345678 ");
        a.findViewById(R.id.btnSearch).performClick();
        Screens.idleUntil("the result", () -> Screens.texts(a).contains("城市：杭州"));
    }

    /** 邮编查询 for a postcode whose answer lists no streets shows its province, city and district. */
    @Test
    public void looksUpAPostcodeWithoutStreets() throws Exception {
        backend = Screens.backend("""
                {"postcodes": [{"code": "310000", "province": "浙江", "city": "杭州", "district": "西湖区", "address": []}]}
                """);
        LifeChildActivity a = open(2);
        ((EditText) a.findViewById(R.id.et_phone)).setText("310000");
        a.findViewById(R.id.btnSearch).performClick();
        Screens.idleUntil("the result", () -> Screens.texts(a).contains("区县：西湖区"));
    }

    /** A recipe that lists no ingredients still opens, with its steps. */
    @Test
    public void opensARecipeWithoutIngredients() throws Exception {
        backend = Screens.backend("""
                {"cook": [{"name": "拍黄瓜", "ctgTitles": "凉菜",
                           "recipe": {"title": "拍黄瓜", "img": "", "ingredients": "[]", "method": "[{\\"step\\":\\"黄瓜拍碎\\"}]"}}]}
                """);
        LifeChildActivity recipes = open(6);
        ((EditText) recipes.findViewById(R.id.et_phone)).setText("拍黄瓜");
        recipes.findViewById(R.id.btnSearch).performClick();
        CookListActivity cook = Robolectric.buildActivity(CookListActivity.class, shadowOf(recipes).getNextStartedActivity()).setup().get();
        ListView dishes = ((PullToRefreshListView) cook.findViewById(R.id.listview)).getRefreshableView();
        Screens.idleUntil("a dish", () -> dishes.getAdapter().getCount() > dishes.getHeaderViewsCount() + dishes.getFooterViewsCount());
        dishes.getAdapter().getView(dishes.getHeaderViewsCount(), null, dishes).findViewById(R.id.tv_content).performClick();
        CookDetailActivity dish = Robolectric.buildActivity(CookDetailActivity.class, shadowOf(cook).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(dish).contains("黄瓜拍碎"));
    }

    /** Without a network: 健康知识 and 健康菜谱 each say that the lookup failed. */
    @Test
    public void saysWhenTipsOrRecipesCannotLoad() throws Exception {
        backend = Screens.backend(DATA);
        LifeChildActivity tips = open(5);
        ((EditText) tips.findViewById(R.id.et_phone)).setText("感冒");
        tips.findViewById(R.id.btnSearch).performClick();
        LifeChildActivity recipes = open(6);
        ((EditText) recipes.findViewById(R.id.et_phone)).setText("红烧肉");
        recipes.findViewById(R.id.btnSearch).performClick();
        Screens.offline(backend);
        Robolectric.buildActivity(HealthActivity.class, shadowOf(tips).getNextStartedActivity()).setup();
        Screens.idleUntil("the tips' failure", () -> ShadowToast.shownToastCount() == 1);
        Robolectric.buildActivity(CookListActivity.class, shadowOf(recipes).getNextStartedActivity()).setup();
        Screens.idleUntil("the recipes' failure", () -> ShadowToast.shownToastCount() == 2);
    }

    /** A lookup screen turned (recreated) shows one form, not two stacked. */
    @Test
    public void showsOneFormAfterTurning() {
        ActivityController<LifeChildActivity> c = Robolectric.buildActivity(LifeChildActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LifeChildActivity.class).putExtra("type", 1)).setup();
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Screens.texts(c.get()).split("查询", -1).length - 1);
    }
}
