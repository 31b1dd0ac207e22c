package com.cyrevik.app.ui.forum;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import cn.finalteam.galleryfinal.GalleryPickActivity;
import com.aliyun.demo.crop.MediaActivity;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The 发布 > 互动 chooser opens the screen of the type picked. */
@RunWith(RobolectricTestRunner.class)
public class ForumPublishActivityTest {

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        Publishing.signIn();
        Activity chooser = Robolectric.buildActivity(ForumPublishActivity.class).setup().get();
        chooser.findViewById(R.id.tvVideoType).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(2002, crop.requestCode);
        chooser.findViewById(R.id.tvArticleType).performClick();
        next(GalleryPickActivity.class);
        chooser.findViewById(R.id.tvTextType).performClick();
        next(ForumTextEditActivity.class);
    }

    @Test
    public void anUnboundMobileIsSentToBindItFirst() throws Exception {
        UserInfoCache.getInstance(Publishing.signIn()).setUserInfo("mobile_bind", "0");
        Activity chooser = Robolectric.buildActivity(ForumPublishActivity.class).setup().get();
        chooser.findViewById(R.id.tvPicType).performClick();
        next(LoginBindActivity.class);
    }
}
