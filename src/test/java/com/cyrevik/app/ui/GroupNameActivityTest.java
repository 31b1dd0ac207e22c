package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.cyrevik.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Orphan GroupNameActivity: rename a group; the new name goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class GroupNameActivityTest {

    @Test
    public void typeANewNameAndConfirm() {
        GroupNameActivity screen = Robolectric.buildActivity(GroupNameActivity.class,
                new Intent().putExtra("group_name", "杭甬拼车群")).setup().get();
        EditText name = screen.findViewById(R.id.et_text);
        assertEquals("杭甬拼车群", name.getHint().toString());
        name.setText("杭甬顺风车");
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("杭甬顺风车", shadowOf(screen).getResultIntent().getStringExtra("group_name"));
    }
}
