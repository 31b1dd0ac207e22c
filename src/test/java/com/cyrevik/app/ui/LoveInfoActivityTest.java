package com.cyrevik.app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoveInfoActivityTest {
    static final String DATA = """
            {"advers": [
              {"id": 31, "type": "1", "adver_content": "西湖区水果店开业", "addtime": "2026-01-01", "class_name": "本地商家", "top": "",
               "adver_areapid": "330000", "adver_areacid": "330100", "adver_areaxid": "330106"},
              {"id": 33, "type": "1", "adver_content": "全国连锁家政", "addtime": "2026-01-01", "class_name": "家政", "top": "",
               "adver_areapid": "0", "adver_areacid": "0", "adver_areaxid": "0"},
              {"id": 32, "type": "1", "adver_content": "南京的饭店", "addtime": "2026-01-01", "class_name": "本地商家", "top": "",
               "adver_areapid": "320000", "adver_areacid": "320100", "adver_areaxid": "320102"}],
             "generals": [
              {"id": 5, "type": "4", "category_id": "870", "content": "求购钢琴", "addtime": "2026-01-01", "class_name": "闲置", "top": "",
               "areapid": "330000", "areacid": "330100", "areaxid": "330106"},
              {"id": 6, "type": "4", "category_id": "870", "content": "出售二手钢琴", "addtime": "2026-01-02", "class_name": "闲置", "top": "",
               "areapid": "330000", "areacid": "330100", "areaxid": "330106"},
              {"id": 7, "type": "4", "category_id": "870", "content": "南京的钢琴", "addtime": "2026-01-02", "class_name": "闲置", "top": "",
               "areapid": "320000", "areacid": "320100", "areaxid": "320102"}],
             "share_browses": [
              {"info_id": "5", "info_type": "4", "member_nickname": "转发达人", "member_avatar": "", "update_time": "1767225600"},
              {"info_id": "9", "info_type": "4", "member_nickname": "别人的转发", "member_avatar": "", "update_time": "1767225600"}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 猜你喜欢 lists the area's ads and the national ones, then related classifieds; 更多 lists who shared the item. */
    @Test
    public void guessesWhatTheUserLikesAndListsTheSharers() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LoveInfoActivity love = Robolectric.buildActivity(LoveInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LoveInfoActivity.class).putExtra("id", "5").putExtra("type", "4")).setup().get();
        RecyclerView list = love.findViewById(R.id.recyclerView);
        Screens.idleUntil("the guesses", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            return Screens.texts(love).contains("西湖区水果店开业") && Screens.texts(love).contains("出售二手钢琴");
        });
        assertTrue(Screens.texts(love).contains("全国连锁家政"));
        assertFalse(Screens.texts(love).contains("南京的饭店"));
        assertFalse(Screens.texts(love).contains("南京的钢琴"));

        MoreFindActivity sharers = Robolectric.buildActivity(MoreFindActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MoreFindActivity.class).putExtra("id", "5").putExtra("info_type", "4")).setup().get();
        Screens.idleUntil("the sharers", () -> Screens.texts(sharers).contains("转发达人"));
        assertFalse(Screens.texts(sharers).contains("别人的转发"));
    }

    /** An ad whose text holds the word "error" is listed like any other, and the classifieds follow it. */
    @Test
    public void anAdMentioningErrorIsListed() throws Exception {
        backend = Screens.backend(DATA.replace("西湖区水果店开业", "电脑蓝屏error上门修复"));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LoveInfoActivity love = Robolectric.buildActivity(LoveInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LoveInfoActivity.class).putExtra("id", "5").putExtra("type", "4")).setup().get();
        RecyclerView list = love.findViewById(R.id.recyclerView);
        Screens.idleUntil("the guesses", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            return Screens.texts(love).contains("电脑蓝屏error上门修复") && Screens.texts(love).contains("出售二手钢琴");
        });
    }
}
