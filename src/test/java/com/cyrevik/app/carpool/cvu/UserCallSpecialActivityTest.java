package com.cyrevik.app.carpool.cvu;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import android.view.View;
import com.cyrevik.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCallSpecialActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 出行 > 出租车 > 呼叫出租车 publishes the trip and opens this screen; the platform calls drivers until one accepts. */
    @Test
    public void taxiCallWaitsForADriverAndShowsTheOneWhoAccepts() throws Exception {
        backend = Screens.backend("{\"txi_current\":[{\"info_id\":\"3\",\"infoid\":\"3\",\"ordersn\":\"1700000000\",\"origin\":\"钟楼\",\"destination\":\"西安北站\"}]}");
        Passenger.signIn();
        Intent call = new Intent(RuntimeEnvironment.getApplication(), UserCallSpecialActivity.class)
                .putExtra("order", "1700000000").putExtra("cate", "txi").putExtra("infoid", "3")
                .putExtra("LatA", "34.261").putExtra("LngA", "108.947").putExtra("LngB", "108.939").putExtra("LatB", "34.376");
        UserCallSpecialActivity screen = Robolectric.buildActivity(UserCallSpecialActivity.class, call).setup().get();
        assertTrue(Screens.texts(screen).contains("平台正在呼叫附近司机"));
        Screens.idleUntil("the platform to call drivers",
                () -> "1".equals(backend.data().getJSONArray("txi_current").getJSONObject(0).getString("step")));

        // what jpush.PushMessageReceiver broadcasts to this screen when a taxi driver accepts
        screen.sendBroadcast(new Intent("com.cyrevik.app.CALLMESSAGERECEIVED_ACTION").putExtra("cate", "txi")
                .putExtra("channel", "Txi-Accept").putExtra("extras", "{\"taxi\":{\"mobile\":\"13900000021\","
                        + "\"member_avatar\":\"https://img.example/21.png\",\"name\":\"张师傅\",\"plates\":\"陕AT0001\",\"score\":\"4.8\"},"
                        + "\"information\":{\"id\":\"3\",\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.939\",\"dlat\":\"34.376\"}}"));
        Screens.idleUntil("the accepting driver", () -> Screens.texts(screen).contains("司机已接单 请耐心等待"));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("张师傅") && shown.contains("车牌号：陕AT0001"));
    }

    /** Rule of calling a taxi: when the last queue round reports no driver left, the call ends and other ways to travel are offered. */
    @Test
    public void lastQueueRoundWithoutDriversEndsTheTaxiCall() throws Exception {
        backend = Screens.backend("{\"txi_current\":[{\"info_id\":\"3\",\"infoid\":\"3\",\"ordersn\":\"1700000000\"}]}");
        Passenger.signIn();
        UserCallSpecialActivity screen = Robolectric.buildActivity(UserCallSpecialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCallSpecialActivity.class).putExtra("order", "1700000000")
                        .putExtra("cate", "txi").putExtra("infoid", "3").putExtra("LatA", "34.261").putExtra("LngA", "108.947")
                        .putExtra("LngB", "108.939").putExtra("LatB", "34.376")).setup().get();
        screen.sendBroadcast(new Intent("com.cyrevik.app.CALLMESSAGERECEIVED_ACTION").putExtra("cate", "txi")
                .putExtra("channel", "Txi-Push-Queue").putExtra("extras", "{\"step\":\"-1\",\"count\":\"0\"}"));
        Screens.idleUntil("the call to end", () -> Screens.texts(screen).contains("附近暂无出租车司机"));
        assertTrue(Screens.texts(screen).contains("请选择其他出行方式"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.countDownView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_third).getVisibility());
    }

    /** Each queue push asks the platform for the next step of the taxi call: the second push as well as the first. */
    @Test
    public void eachQueuePushAsksForTheNextStep() throws Exception {
        backend = Screens.backend("{\"txi_current\":[{\"info_id\":\"3\",\"infoid\":\"3\",\"ordersn\":\"1700000000\"}]}");
        Passenger.signIn();
        UserCallSpecialActivity screen = Robolectric.buildActivity(UserCallSpecialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCallSpecialActivity.class).putExtra("order", "1700000000")
                        .putExtra("cate", "txi").putExtra("infoid", "3").putExtra("LatA", "34.261").putExtra("LngA", "108.947")
                        .putExtra("LngB", "108.939").putExtra("LatB", "34.376")).setup().get();
        Screens.idleUntil("the platform to call drivers",
                () -> "1".equals(backend.data().getJSONArray("txi_current").getJSONObject(0).getString("step")) && Screens.answered());
        for (String step : new String[]{"1", "2"}) {
            screen.sendBroadcast(new Intent("com.cyrevik.app.CALLMESSAGERECEIVED_ACTION").putExtra("cate", "txi")
                    .putExtra("channel", "Txi-Push-Queue").putExtra("extras", "{\"step\":\"" + step + "\",\"count\":\"2\"}"));
            String next = String.valueOf(Integer.parseInt(step) + 1);
            // the queue round is run by a timer thread
            Screens.idleUntil("step " + next,
                    () -> next.equals(backend.data().getJSONArray("txi_current").getJSONObject(0).getString("step")));
        }
    }

    /** A call screen the passenger left no longer moves the trip's driver queue on a queue push. */
    @Test
    public void leftCallIgnoresTheQueuePush() throws Exception {
        backend = Screens.backend("{\"txi_current\":[{\"info_id\":\"3\",\"infoid\":\"3\",\"ordersn\":\"1700000000\"}]}");
        Passenger.signIn();
        org.robolectric.android.controller.ActivityController<UserCallSpecialActivity> left = Robolectric.buildActivity(UserCallSpecialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCallSpecialActivity.class).putExtra("order", "1700000000")
                        .putExtra("cate", "txi").putExtra("infoid", "3").putExtra("LatA", "34.261").putExtra("LngA", "108.947")
                        .putExtra("LngB", "108.939").putExtra("LatB", "34.376")).setup();
        Screens.idleUntil("the platform to call drivers",
                () -> "1".equals(backend.data().getJSONArray("txi_current").getJSONObject(0).getString("step")) && Screens.answered());
        left.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cyrevik.app.CALLMESSAGERECEIVED_ACTION").putExtra("cate", "txi")
                .putExtra("channel", "Txi-Push-Queue").putExtra("extras", "{\"step\":\"1\",\"count\":\"2\"}"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300); // the queue round is run by a timer thread
        Screens.idleUntil("what the push sent", Screens::answered);
        assertEquals("1", backend.data().getJSONArray("txi_current").getJSONObject(0).getString("step"));
    }

    /** Before any driver is matched, the back arrow only closes the screen; the trip is not cancelled. */
    @Test
    public void backBeforeAnyMatchClosesTheScreenWithoutCancelling() throws Exception {
        backend = Screens.backend("{\"txi_current\":[{\"info_id\":\"3\",\"infoid\":\"3\",\"ordersn\":\"1700000000\"}]}");
        Passenger.signIn();
        UserCallSpecialActivity screen = Robolectric.buildActivity(UserCallSpecialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCallSpecialActivity.class).putExtra("order", "1700000000")
                        .putExtra("cate", "txi").putExtra("infoid", "3").putExtra("LatA", "34.261").putExtra("LngA", "108.947")
                        .putExtra("LngB", "108.939").putExtra("LatB", "34.376")).setup().get();
        screen.findViewById(R.id.iv_back).performClick();
        Screens.idleUntil("the requests sent", Screens::answered);
        assertTrue(screen.isFinishing());
        assertNotEquals("-1", backend.data().getJSONArray("txi_current").getJSONObject(0).getString("status"));
    }
}
