package com.cyrevik.app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.GridView;
import cn.sharesdk.framework.ShareSDK;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.WebViewActivity;
import com.cyrevik.app.ui.forum.ForumShareActivity;
import java.lang.reflect.Method;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Share something to WeChat Moments, or repost it into the forum, from an H5 page's share button. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private static final String ITEM = "{\"msg_type\":\"1000\",\"id\":\"31\",\"title\":\"周末市集\",\"imgurl\":\"https://img.example/31.jpg\","
            + "\"content\":\"周六上午十点开市\",\"detail\":\"https://web.example/wap/detail.html?id=31\",\"share_id\":\"5\","
            + "\"share_status\":\"0\",\"weixin_detail\":\"https://web.example/wx/31\"}";

    /** The page's share button calls android.showToast(item); the share sheet opens. */
    private ShareDialog openSheet(WebViewActivity page) throws Exception {
        WebView web = page.findViewById(R.id.mwebview);
        Object js = shadowOf(web).getJavascriptInterface("android");
        Method share = js.getClass().getMethod("showToast", String.class);
        share.invoke(js, ITEM);
        Screens.idleUntil("the share sheet", () -> !page.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareDialog) return (ShareDialog) f;
        }
        throw new AssertionError("no share sheet");
    }

    private static void pick(ShareDialog sheet, int position) {
        GridView grid = sheet.getDialog().findViewById(R.id.share_gridView);
        grid.performItemClick(null, position, position);
    }

    @Test
    public void shareToWeChatMomentsAndRepostIntoTheForum() throws Exception {
        Account.signedIn("k2", "2", "unionid", "u2");
        ShareSDK.shares.clear();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://web.example/wap/detail.html?id=31")).setup().get();
        ShareDialog sheet = openSheet(page);
        pick(sheet, 3);
        Screens.idleUntil("the share", () -> !ShareSDK.shares.isEmpty());
        HashMap<String, Object> shared = ShareSDK.shares.get(0);
        assertEquals("WechatMoments", shared.get("platform"));
        assertEquals("周末市集", shared.get("title"));
        assertEquals("https://web.example/wx/31", shared.get("url"));

        sheet = openSheet(page);
        pick(sheet, 6);
        Intent repost = shadowOf(page).getNextStartedActivity();
        assertEquals(ForumShareActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals("31", repost.getStringExtra("shareId"));
        assertEquals("周六上午十点开市", repost.getStringExtra("shareTxt"));
        assertEquals(2, repost.getIntExtra("shareType", 0));
    }

    /** The rides' share sheet (SpreadShareDialog, as DriverActiivity and SpreadSharedActivity show it): WeChat friends. */
    @Test
    public void theRideShareSheetSharesToWeChatFriends() throws Exception {
        Account.signedIn("k3", "3");
        ShareSDK.shares.clear();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareContent ride = new ShareContent();
        ride.setTitle("明早7点 杭州到宁波 余2座");
        ride.setText("车找人,从杭州到宁波");
        ride.setWeixin_url("https://web.example/wx/ride/12");
        SpreadShareDialog sheet = new SpreadShareDialog();
        sheet.show(host.getSupportFragmentManager(), null);
        sheet.setData(ride);
        Screens.idleUntil("the share sheet", () -> sheet.getDialog() != null);
        ((GridView) sheet.getDialog().findViewById(R.id.share_gridView)).performItemClick(null, 0, 0);
        assertEquals("Wechat", ShareSDK.shares.get(0).get("platform"));
        assertEquals("https://static.example/data/upload/delivery/logo.png", ShareSDK.shares.get(0).get("imageUrl"));
        Screens.idleUntil("the sheet to close", () -> !sheet.isAdded());
    }
}
