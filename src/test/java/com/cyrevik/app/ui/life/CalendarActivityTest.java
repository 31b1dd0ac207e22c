package com.cyrevik.app.ui.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.utils.DateUtils2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** Today's almanac and today in history, as the stand-in MobAPI holds them. */
    private Backend today() throws Exception {
        String date = DateUtils2.formatDate(new Date());
        String day = DateUtils2.formatDate(new Date(), "MMdd");
        return Screens.backend("""
                {"calendar": [{"date": "%s", "suit": "嫁娶 出行", "avoid": "动土", "holiday": "元旦"}],
                 "history": [{"day": "%s", "title": "第一台计算机问世", "event": "那一年，第一台电子计算机问世。"},
                             {"day": "%s", "title": "某大桥通车", "event": "大桥正式通车。"},
                             {"day": "0101", "title": "别的日子", "event": "不是今天。"}]}
                """.formatted(date, day, day));
    }

    /** The 万年历 tile shows today's almanac: what suits, what to avoid, the holiday. */
    @Test
    public void showsTodaysAlmanac() throws Exception {
        backend = today();
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
        Screens.idleUntil("the almanac", () -> Screens.texts(a).contains("嫁娶 出行") && Screens.texts(a).contains("元旦"));
        assertTrue(Screens.texts(a).contains("动土"));
    }

    /** Today in history: the first two on the calendar, all of them behind 更多, each one's story. */
    @Test
    public void readsTodayInHistory() throws Exception {
        backend = today();
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
        Screens.idleUntil("the history", () -> Screens.texts(a).contains("1.第一台计算机问世")
                && Screens.texts(a).contains("2.某大桥通车"));

        a.findViewById(R.id.tv_history_more).performClick();
        Intent all = shadowOf(a).getNextStartedActivity();
        LifeHistoryActivity list = Robolectric.buildActivity(LifeHistoryActivity.class, all).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.tv_content).performClick();
        LifeHistoryDetailActivity detail = Robolectric.buildActivity(LifeHistoryDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(detail).contains("那一年，第一台电子计算机问世。"));
    }

    /** A picked day with one event in history shows that one alone, none of today's. */
    @Test
    public void showsThePickedDaysHistoryAlone() throws Exception {
        backend = today();
        // the 15th (the 16th when today is the 15th): a grid of six weeks shows it once per month
        String day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 15 ? "16" : "15";
        for (int month = 1; month <= 12; month++) {
            JSONObject row = new JSONObject();
            row.put("day", String.format("%02d%s", month, day));
            row.put("title", "那天只有一件事");
            backend.data().getJSONArray("history").add(row);
        }
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
        Screens.idleUntil("today's history", () -> Screens.texts(a).contains("2.某大桥通车"));

        ArrayList<View> cells = new ArrayList<>();
        a.findViewById(R.id.calendarDateView).findViewsWithText(cells, day, View.FIND_VIEWS_WITH_TEXT);
        ((View) cells.get(0).getParent()).performClick();
        Screens.idleUntil("that day's history", () -> Screens.texts(a).contains("1.那天只有一件事"));
        assertFalse(Screens.texts(a).contains("某大桥通车"));
    }
}
