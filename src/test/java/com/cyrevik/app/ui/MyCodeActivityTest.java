package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Orphan MyCodeActivity: my card with the QR code the server gives for my account. */
@RunWith(RobolectricTestRunner.class)
public class MyCodeActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void showMyCardWithItsQrCode() throws Exception {
        backend = Screens.backend("{\"qr_code\":\"https://web.example/share/?smid=13\"}");
        Account.signedIn("k13", "13", "username", "阿明", "sign", "常跑杭甬线", "sex", "1");
        MyCodeActivity screen = Robolectric.buildActivity(MyCodeActivity.class).setup().get();
        assertEquals("阿明", ((TextView) screen.findViewById(R.id.tvname)).getText().toString());
        assertEquals("常跑杭甬线", ((TextView) screen.findViewById(R.id.tv_sign)).getText().toString());
        ImageView code = screen.findViewById(R.id.img_code);
        Screens.idleUntil("the QR code", () -> code.getDrawable() != null);
        assertEquals(500, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
    }
}
