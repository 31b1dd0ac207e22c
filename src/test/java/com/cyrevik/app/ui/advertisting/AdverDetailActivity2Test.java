package com.cyrevik.app.ui.advertisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import backend.Backend;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.widget.ShareDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdverDetailActivity2Test {
    static final String DATA = """
            {"advers": [
              {"id": 31, "type": "1", "adc_type": "61", "adver_content": "快餐店加盟，总部扶持", "content_share": "快餐店加盟",
               "adver_time": "1767225600", "adver_memberid": "2", "adver_membername": "赵六", "member_img": "",
               "adver_areapid": "330000", "adver_areacid": "330100", "adver_areaxid": "330106", "adver_areap": "浙江",
               "adver_areac": "杭州", "adver_areax": "西湖区", "adver_mobile": "13900000031", "class_name": "招商加盟",
               "pro_name": "", "top": "1",
               "sharelogs_count": "0", "adver_detail": "https://web.adinfo.example/d/31", "vuedetail": "https://web.adinfo.example/v?id=31",
               "video_content": "https://video.example/31.mp4", "video_thumb": "", "adver_img": []}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The ad's detail shows its text, 置顶 (it is topped) and its video player; 分享 opens the share dialog with the ad. */
    @Test
    public void showsTheAdWithItsVideoAndSharesIt() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        AdverDetailActivity2 a = Robolectric.buildActivity(AdverDetailActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                AdverDetailActivity2.class).putExtra("id", "31").putExtra("info_type", "1")).setup().get();
        Screens.idleUntil("the detail", () -> Screens.texts(a).contains("赵六"));
        assertTrue(Screens.texts(a).contains("快餐店加盟，总部扶持"));
        assertEquals("置顶", ((android.widget.TextView) a.findViewById(R.id.tv_top)).getText().toString()); // topped
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlPlayerView).getVisibility());

        a.findViewById(R.id.btn_share).performClick();
        Screens.idleUntil("the share dialog", () -> a.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ShareDialog));
    }

    /** A video address the player can't read (as a dead link answers) leaves the ad's detail and its player shown. */
    @Test
    public void anUnreadableVideoLeavesTheDetailShown() throws Exception {
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("https://video.example/31.mp4"), new IllegalArgumentException("setDataSource failed"));
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        AdverDetailActivity2 a = Robolectric.buildActivity(AdverDetailActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                AdverDetailActivity2.class).putExtra("id", "31").putExtra("info_type", "1")).setup().get();
        Screens.idleUntil("the detail", () -> Screens.texts(a).contains("赵六"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlPlayerView).getVisibility());
    }
}
