package com.cyrevik.app.fragment;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.ListViewActivity;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.general.GeneralNewPublishActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 发布 tab's tiles, and its 本地服务 tile's list of information types. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPublishTest {
    private static final String TYPES = "{\"icon_meta\": {\"create_time\": \"1767225600\"}, \"icon_categories\": ["
            + " {\"id\": \"1\", \"title\": \"招聘\", \"img\": \"\", \"type\": \"3\", \"url\": \"\", \"yname\": \"job\", \"child_list\": []},"
            + " {\"id\": \"2\", \"title\": \"房产\", \"img\": \"\", \"type\": \"5\", \"url\": \"\", \"yname\": \"house\","
            + "  \"child_list\": [{\"id\": \"21\", \"title\": \"出租\", \"img\": \"\", \"url\": \"\", \"parent_id\": \"2\", \"type\": \"5\", \"yname\": \"house\"}]}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The 发布 tab as MainActivity shows it. */
    private static Activity publishTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentPublish()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void theLocalServiceTileListsTheTypesAndOpensTheChosenForm() throws Exception {
        backend = Screens.backend(TYPES);
        Publishing.signIn();
        publishTab().findViewById(R.id.tab11).performClick();
        Intent list = next(ListViewActivity.class);
        assertEquals("PublishLocalService", list.getStringExtra("tag"));

        Activity types = Robolectric.buildActivity(ListViewActivity.class, list).setup().get();
        ListView listView = (ListView) types.findViewById(R.id.list);
        Screens.idleUntil("the information types", () -> listView.getAdapter().getCount() == 2);
        TextView house = (TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.tv_content);
        assertEquals("房产", house.getText().toString());
        house.performClick();
        Intent form = next(GeneralNewPublishActivity.class);
        assertEquals(1, form.getIntExtra("flag", 0));
        assertEquals("2", form.getStringExtra("class_id"));
        assertEquals("house", form.getStringExtra("tag"));
    }

    @Test
    public void aSignedOutUserIsSentToSignInFirst() throws Exception {
        UserInfoCache.getInstance(Publishing.signIn()).setBooleanValue("login", false);
        publishTab().findViewById(R.id.tab2).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void aTilesFormOffersTheTypesTheTabCached() throws Exception {
        backend = Screens.backend(TYPES);
        Publishing.signIn();
        Activity tab = publishTab();
        Screens.idleUntil("the types to be cached", () -> !TypeListCache.getInstance(tab).getChildType("2").isEmpty());
        Activity form = Robolectric.buildActivity(GeneralNewPublishActivity.class,
                new Intent().putExtra("flag", 1).putExtra("class_id", "2")).setup().get();
        form.findViewById(R.id.re_type).performClick();
        Publishing.chooseInDialog(0);
        assertEquals("出租", ((TextView) form.findViewById(R.id.tv_type)).getText().toString());
    }
}
