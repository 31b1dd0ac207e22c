package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import com.cyrevik.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoneyTradeActivityTest {

    /** Orphan MoneyTradeActivity checks the amount typed (MoneyTradeActivity2 has no page of its own). */
    @Test
    public void amountMustBeANumber() {
        MoneyTradeActivity screen = Robolectric.buildActivity(MoneyTradeActivity.class).setup().get();
        EditText amount = screen.findViewById(R.id.et_money);
        amount.setText("5.");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        amount.setText("12.50");
        screen.findViewById(R.id.btn_ok).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(Robolectric.buildActivity(MoneyTradeActivity2.class).setup().get().isFinishing());
    }
}
