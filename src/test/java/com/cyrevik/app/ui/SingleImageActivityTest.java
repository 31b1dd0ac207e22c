package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.cyrevik.app.R;
import java.time.Duration;
import me.relex.photodraweeview.PhotoDraweeView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Orphan SingleImageActivity: one image full-screen; a long press offers to save it, a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class SingleImageActivityTest {

    @Test
    public void longPressOffersSavingAndATapCloses() {
        SingleImageActivity screen = Robolectric.buildActivity(SingleImageActivity.class,
                new Intent().putExtra("url", "https://img.example/avatar.jpg")).setup().get();
        PhotoDraweeView photo = screen.findViewById(R.id.photo_drawee_view);
        photo.performLongClick();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals("保存图片 | 取消", items[0] + " | " + items[1]);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }
}
