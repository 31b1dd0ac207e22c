package com.cyrevik.app.ui.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Share the promotion (spread > 转发, no extras): the share sheet, or my QR code with my invitation link. */
@RunWith(RobolectricTestRunner.class)
public class SpreadSharedActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void shareSheetAndQrCodeCarryMyInvitationLink() throws Exception {
        backend = Screens.backend("{\"share_copies\":[{\"type\":\"yrcx_share_copy\",\"title\":\"一起拼车\",\"text\":\"注册领新人礼包\","
                + "\"share_url\":\"https://web.example\",\"img\":\"https://web.example/1.png\"}]}");
        Account.signedIn("k101", "101", "agent_id", "0", "username", "小林");
        SpreadSharedActivity screen = Robolectric.buildActivity(SpreadSharedActivity.class).setup().get();

        screen.findViewById(R.id.btn_share).performClick();
        Screens.idleUntil("the share sheet", () -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        Fragment sheet = screen.getSupportFragmentManager().getFragments().get(0);
        assertNotNull(((DialogFragment) sheet).getDialog());

        screen.findViewById(R.id.btn_tg).performClick();
        Screens.idleUntil("the QR code screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent qr = shadowOf(screen).getNextStartedActivity();
        assertEquals(ErCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("https://web.example/share/?smid=101&agent_id=0", qr.getStringExtra("url_data"));
    }

    /** With no share_url in the share copy, the QR code carries the same fixed-host link the share sheet falls back to. */
    @Test
    public void aQrCodeWithoutShareUrlCarriesTheFallbackLink() throws Exception {
        backend = Screens.backend("{\"share_copies\":[{\"type\":\"yrcx_share_copy\",\"title\":\"一起拼车\",\"text\":\"注册领新人礼包\","
                + "\"img\":\"https://web.example/1.png\"}]}");
        Account.signedIn("k101", "101", "agent_id", "0", "username", "小林");
        SpreadSharedActivity screen = Robolectric.buildActivity(SpreadSharedActivity.class).setup().get();

        screen.findViewById(R.id.btn_tg).performClick();
        Screens.idleUntil("the QR code screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("https://web.app.example/share/?smid=101&agent_id=0", shadowOf(screen).getNextStartedActivity().getStringExtra("url_data"));
    }

    /** A share copy with no picture nor title opens no sheet, and the screen stays open. */
    @Test
    public void aShareCopyWithoutPictureOrTitleLeavesTheScreenOpen() throws Exception {
        backend = Screens.backend("{\"share_copies\":[{\"type\":\"yrcx_share_copy\",\"text\":\"注册领新人礼包\",\"share_url\":\"https://web.example\"}]}");
        Account.signedIn("k101", "101", "agent_id", "0", "username", "小林");
        SpreadSharedActivity screen = Robolectric.buildActivity(SpreadSharedActivity.class).setup().get();

        screen.findViewById(R.id.btn_share).performClick();
        Screens.idleUntil("the share copy", Screens::answered);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(screen.isFinishing());
    }

    /** The categories' picture turns every 2.5 s while the screen is open; once it is left (destroyed) it turns no more. */
    @Test
    public void aLeftScreenTurnsItsCategoriesNoMore() throws Exception {
        Account.signedIn("k101", "101", "cates", "{\"code\":0,\"data\":[{\"name\":\"edc\",\"value\":\"顺风车\"},"
                + "{\"name\":\"cvu\",\"value\":\"快车\"},{\"name\":\"txi\",\"value\":\"出租车\"}]}");
        ActivityController<SpreadSharedActivity> share = Robolectric.buildActivity(SpreadSharedActivity.class).setup();
        ImageView picture = share.get().findViewById(R.id.iv_image);
        Screens.idleUntil("the first category's picture", () -> picture.getDrawable() != null);
        share.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        int left = shadowOf(picture.getDrawable()).getCreatedFromResId();
        for (long until = System.currentTimeMillis() + 6000; System.currentTimeMillis() < until; Thread.sleep(50)) { // two turns' time
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    /** From the seventh turn (15 s) on, the categories' strip scrolls along with the picture, on the main thread as views are. */
    @Test
    public void theCategoriesStripScrollsOnTheMainThread() throws Exception {
        Account.signedIn("k101", "101", "cates", "{\"code\":0,\"data\":[{\"name\":\"edc\"},{\"name\":\"cvu\"},{\"name\":\"txi\"},"
                + "{\"name\":\"rbs\"},{\"name\":\"tra\"},{\"name\":\"air\"},{\"name\":\"scy\"},{\"name\":\"htl\"},{\"name\":\"cdd\"}]}");
        SpreadSharedActivity screen = Robolectric.buildActivity(SpreadSharedActivity.class).setup().get();
        RecyclerView strip = screen.findViewById(R.id.recyclerview_horizontal);
        List<Thread> scrolledOn = new CopyOnWriteArrayList<>();
        strip.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                scrolledOn.add(Thread.currentThread());
            }
        });
        Screens.idleUntil("the strip to scroll", () -> !scrolledOn.isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), scrolledOn.get(0));
    }
}
