package com.cyrevik.app;

import com.cyrevik.app.ui.user.UserInfoCache;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

/** Test support for the account screens: a signed-out app, or signed in as the login screens leave it. */
public final class Account {
    private Account() {
    }

    /** Nobody signed in, and no click of an earlier test held against the fast-click guard. */
    public static UserInfoCache fresh() throws Exception {
        Screens.clearCaches();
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
