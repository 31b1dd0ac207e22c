package com.cyrevik.app.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.alibaba.fastjson.JSON;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Orphan packet-detail fragments (nothing hosts them): shown in a plain FragmentActivity as a host would. */
@RunWith(RobolectricTestRunner.class)
public class RPPacketDetailFragmentTest {

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** A group packet partly claimed: sender, amount, "已领取2/5个" and each claim; 查看记录 opens the records. */
    @Test
    public void showsAPacketAndItsClaims() {
        FragmentActivity host = host(RPSinglePacketDetailFragment.initInfo(JSON.parseObject("{\"bonus_info\":{"
                + "\"bonus_owner_name\":\"王五\",\"bonus_title\":\"恭喜发财\",\"bonus_price\":\"10.00\",\"bonus_nums\":5,"
                + "\"bonus_getnum\":2,\"logs_sumprice\":\"4.00\"},\"logs_list\":[{\"bonus_user_name\":\"赵六\","
                + "\"logs_price\":\"1.50\",\"logs_time\":\"1700000000\"}]}"), 0));
        String shown = Screens.texts(host);
        assertTrue(shown, shown.contains("王五的红包"));
        assertTrue(shown, shown.contains("已领取2/5个，共4.00/10.00元"));
        assertTrue(shown, shown.contains("赵六"));
        assertTrue(shown, shown.contains("1.50元"));
        host.findViewById(R.id.tv_check_records).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RPRecordActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity group = host(RPGroupPacketDetailFragment.initInfo(JSON.parseObject("{}")));
        assertTrue(group.getSupportFragmentManager().getFragments().get(0).isAdded());
    }
}
