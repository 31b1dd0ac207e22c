package com.cyrevik.app.ui.life;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrainFragmentTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** Orphan train lookup: the trains between two stations, hosted in the life-service screen as a tool would be. */
    @Test
    public void listsTheTrainsBetweenTwoStations() throws Exception {
        backend = Screens.backend("""
                {"trains": [{"start": "杭州", "end": "上海", "stationTrainCode": "G7502", "lishi": "00:45", "startTime": "08:00",
                             "arriveTime": "08:45", "startStationName": "杭州东", "endStationName": "上海虹桥", "priceyz": "",
                             "priceyw": "", "pricerz": "73", "pricerw": ""}]}
                """);
        LifeChildActivity host = Robolectric.buildActivity(LifeChildActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LifeChildActivity.class)).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, TrainFragment.initInfo()).commitNow();
        ((EditText) host.findViewById(R.id.et_start)).setText("杭州");
        ((EditText) host.findViewById(R.id.et_end)).setText("上海");
        host.findViewById(R.id.btn_search).performClick();
        Screens.idleUntil("the trains", () -> shadowOf(host).peekNextStartedActivity() != null);

        TrainActivity trains = Robolectric.buildActivity(TrainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(trains).contains("杭州-上海"));
        assertTrue(Screens.texts(trains).contains("G7502"));
    }
}
