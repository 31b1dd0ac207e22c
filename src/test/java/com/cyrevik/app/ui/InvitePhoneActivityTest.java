package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.cyrevik.app.R;
import com.cyrevik.app.Rows;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Orphan InvitePhoneActivity (通讯录朋友): invite a contact by SMS. */
@RunWith(RobolectricTestRunner.class)
public class InvitePhoneActivityTest {

    @Test
    public void inviteAContactBySms() {
        Rows.serve("com.android.contacts", new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID},
                new Object[]{"张三", "138 0013-8000", 0, 1}, new Object[]{"李四", "13900139000", 0, 2});
        InvitePhoneActivity screen = Robolectric.buildActivity(InvitePhoneActivity.class).setup().get();
        ListView contacts = screen.findViewById(R.id.list);
        assertEquals(2, contacts.getAdapter().getCount());
        View row = contacts.getAdapter().getView(1, null, new FrameLayout(screen));
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.findViewById(R.id.tv_invite).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_added).getVisibility());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900139000", sms.getData().toString());
    }
}
