package com.cyrevik.app;

import com.cyrevik.app.ui.user.UserInfoCache;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the account screens: UserInfoCache is a singleton over the preferences of the
 * first Context it saw, so each test starts it afresh on the test's own application and, when the
 * user is to be signed in, stores what the login screens store.
 */
public final class Account {
    private Account() {
    }

    /** A fresh UserInfoCache on this test's application, holding nothing. */
    public static UserInfoCache fresh() throws Exception {
        Field instance = UserInfoCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppConfig.accessToken = "";
        // the fast-click guard (StringUtils.isFastClick) remembers a click of the previous test
        Field lastClick = com.cyrevik.app.utils.StringUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        return UserInfoCache.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Signed in as the login screens leave it: login flag, key, member id, bound mobile, then the extra pairs. */
    public static UserInfoCache signedIn(String key, String fxid, String... pairs) throws Exception {
        UserInfoCache cache = fresh();
        cache.setBooleanValue("login", true);
        cache.setUserInfo("key", key);
        cache.setUserInfo("fxid", fxid);
        cache.setUserInfo("mobile_bind", "1");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            cache.setUserInfo(pairs[i], pairs[i + 1]);
        }
        return cache;
    }
}
