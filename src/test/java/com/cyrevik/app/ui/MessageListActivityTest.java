package com.cyrevik.app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.Advertising;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Orphan MessageListActivity: the adverts it is handed as "message", then those of the type picked under 全国. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void listsTheAdvertsOfThePickedType() throws Exception {
        backend = Screens.backend("{\"adver_classes\":[{\"id\":\"3\",\"adc_type\":\"招聘\"},{\"id\":\"4\",\"adc_type\":\"转让\"}],"
                + "\"advers\":[{\"id\":\"5\",\"adver_memberid\":\"3\",\"adver_membername\":\"王店长\",\"adver_content\":\"招聘店员两名\","
                + "\"adc_type\":\"3\",\"adver_mobile\":\"13800000003\",\"adver_time\":\"1700000000\"},"
                + "{\"id\":\"6\",\"adver_memberid\":\"4\",\"adver_membername\":\"赵老板\",\"adver_content\":\"餐馆整体出让\","
                + "\"adc_type\":\"4\",\"adver_mobile\":\"13800000004\",\"adver_time\":\"1700000100\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        Advertising handed = new Advertising();
        handed.setName("李老板");
        handed.setContent("旺铺转让");
        handed.setTime("1700000000");
        ArrayList<Advertising> message = new ArrayList<>();
        message.add(handed);
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app, MessageListActivity.class).putExtra("message", message)).setup().get();
        Screens.idleUntil("the advert handed in", () -> Screens.texts(screen).contains("旺铺转让"));
        screen.findViewById(R.id.btn_country).performClick();
        ListView types = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview);
        Screens.idleUntil("the types", () -> types.getAdapter().getCount() == 3);
        types.performItemClick(null, 0, 0);
        Screens.idleUntil("the adverts of 招聘", () -> Screens.texts(screen).contains("招聘店员两名"));
        assertTrue(Screens.texts(screen).contains("王店长"));
        assertFalse(Screens.texts(screen).contains("旺铺转让"));
        assertFalse(Screens.texts(screen).contains("餐馆整体出让"));
    }

    /** 同城 > 全部: the ads of the city the app is in (苏州, its code in the areas tree), not another city's. */
    @Test
    public void cityListsOnlyTheAdvertsOfThatCity() throws Exception {
        backend = Screens.backend("{\"adver_classes\":[{\"id\":\"3\",\"adc_type\":\"招聘\"}],\"areas\":[{\"name\":\"江苏省\","
                + "\"code\":\"320000\",\"sub\":[{\"name\":\"苏州市\",\"code\":\"320500\"},{\"name\":\"南京市\",\"code\":\"320100\"}]}],"
                + "\"advers\":[{\"id\":\"5\",\"adver_membername\":\"王店长\",\"adver_content\":\"苏州招聘店员\",\"adc_type\":\"3\","
                + "\"adver_areacid\":\"320500\",\"adver_time\":\"1700000000\"},{\"id\":\"6\",\"adver_membername\":\"赵老板\","
                + "\"adver_content\":\"南京餐馆出让\",\"adc_type\":\"3\",\"adver_areacid\":\"320100\",\"adver_time\":\"1700000100\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        com.cyrevik.app.MYApplication.getInstance().setCity("苏州");
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app, MessageListActivity.class).putExtra("message", new ArrayList<Advertising>())).setup().get();
        screen.findViewById(R.id.btn_city).performClick();
        ListView types = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview);
        Screens.idleUntil("the types", () -> types.getAdapter().getCount() == 2);
        types.performItemClick(null, 1, 1);
        Screens.idleUntil("the adverts of 苏州", () -> Screens.texts(screen).contains("苏州招聘店员"));
        assertFalse(Screens.texts(screen).contains("南京餐馆出让"));
    }
}
