package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobDescribeActivityTest {

    /** An empty job description is refused with a message, and the form stays open. */
    @Test
    public void anEmptyDescriptionIsRefused() {
        JobDescribeActivity a = Robolectric.buildActivity(JobDescribeActivity.class).setup().get();
        a.findViewById(com.cyrevik.app.R.id.btn_ok).performClick();
        assertEquals("岗位描述格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
