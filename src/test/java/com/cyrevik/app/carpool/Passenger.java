package com.cyrevik.app.carpool;

import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.robolectric.RuntimeEnvironment;

/** Test support for the ride screens: a signed-in passenger with a bound mobile, as LoginActivity leaves one. */
public final class Passenger {
    private Passenger() {
    }

    /** Also drops what earlier tests left in the app's static preference caches. */
    public static void signIn() throws ReflectiveOperationException {
        Screens.clearCaches();
        UserInfoCache cache = UserInfoCache.getInstance(RuntimeEnvironment.getApplication());
        cache.setBooleanValue("login", true);
        cache.setUserInfo("fxid", "7");
        cache.setUserInfo("key", "k7");
        cache.setUserInfo("username", "李乘客");
        cache.setUserInfo("tel", "13800000007");
        cache.setUserInfo("mobile_bind", "1");
    }
}
