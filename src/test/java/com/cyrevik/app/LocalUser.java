package com.cyrevik.app;

import android.content.Context;
import com.cyrevik.app.ui.user.UserInfoCache;

/** Test support for the 本地 screens: the user state the login and region screens leave behind. */
public final class LocalUser {
    public static final String UNIONID = "u-1001";

    private LocalUser() {
    }

    /** Signed in as member 7 with a bound phone, as LoginActivity leaves it. */
    public static void signIn(Context context) {
        UserInfoCache cache = UserInfoCache.getInstance(context);
        cache.setBooleanValue("login", true);
        cache.setUserInfo("unionid", UNIONID);
        cache.setUserInfo("fxid", "7");
        cache.setUserInfo("key", "k-7");
        cache.setUserInfo("username", "小王");
        cache.setUserInfo("mobile_bind", "1");
    }

    public static void signOut(Context context) {
        UserInfoCache cache = UserInfoCache.getInstance(context);
        cache.setBooleanValue("login", false);
        cache.setUserInfo("unionid", "");
        cache.setUserInfo("fxid", "");
        cache.setUserInfo("key", "");
        cache.setUserInfo("mobile_bind", "");
    }

    /** The home region 杭州市西湖区, as the region choice on the home tab stores it. */
    public static void inXihu(Context context) {
        UserInfoCache cache = UserInfoCache.getInstance(context);
        cache.setUserInfo("province", "330000");
        cache.setUserInfo("cityCode", "330100");
        cache.setUserInfo("city", "杭州市");
        cache.setUserInfo("districtCode", "330106");
        cache.setUserInfo("district", "西湖区");
        cache.setUserInfo("regionType", "3");
    }
}
