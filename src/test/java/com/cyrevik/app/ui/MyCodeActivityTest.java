package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Orphan MyCodeActivity: my card with the QR code the server gives for my account: my own invite link. */
@RunWith(RobolectricTestRunner.class)
public class MyCodeActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** Opens the card signed in with the key and reads the QR code it shows. */
    private String cardOf(String key, String fxid) throws Exception {
        Account.signedIn(key, fxid, "username", "阿明", "sign", "常跑杭甬线", "sex", "1");
        MyCodeActivity screen = Robolectric.buildActivity(MyCodeActivity.class).setup().get();
        assertEquals("阿明", ((TextView) screen.findViewById(R.id.tvname)).getText().toString());
        assertEquals("常跑杭甬线", ((TextView) screen.findViewById(R.id.tv_sign)).getText().toString());
        ImageView code = screen.findViewById(R.id.img_code);
        Screens.idleUntil("the QR code", () -> code.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void showMyCardWithMyOwnInviteLink() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"13\",\"key\":\"k13\"},{\"member_id\":\"14\",\"key\":\"k14\"}]}");
        assertEquals("https://web.example/share/?smid=13", cardOf("k13", "13"));
        assertEquals("https://web.example/share/?smid=14", cardOf("k14", "14"));
    }
}
