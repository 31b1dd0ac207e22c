package com.cyrevik.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void lastOfThreePagesOffersTheButtonIntoMain() throws Exception {
        Screens.clearCaches();
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setBooleanValue("login", true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("", Screens.texts(guide));
        assertFalse(UserInfoCache.getInstance(guide).getBooleanValue("login"));

        pager.setCurrentItem(2);
        assertEquals("立即体验", Screens.texts(guide));
        guide.findViewById(R.id.guide_start_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(UserInfoCache.getInstance(guide).getBooleanValue("firstOpen"));
    }
}
