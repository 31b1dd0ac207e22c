package com.cyrevik.app.ui.forum;

import android.content.Context;
import backend.Backend;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.RuntimeEnvironment;

/** The forum tests' data (src/test/resources/forum/forum.json) and the signed-in state LoginActivity leaves. */
public final class ForumData {
    private ForumData() {
    }

    /**
     * Starts the backend with the forum data, signed out. UserInfoCache is a process-wide singleton that the
     * launcher creates in the app; here it is created (or reset, when an earlier test made it) the same way.
     */
    public static Backend backend() throws Exception {
        UserInfoCache cache = UserInfoCache.getInstance(RuntimeEnvironment.getApplication());
        cache.setBooleanValue("login", false);
        for (String key : new String[]{"key", "fxid", "unionid", "mobile_bind"}) {
            cache.setUserInfo(key, "");
        }
        return Screens.backend(new String(Files.readAllBytes(Paths.get("src/test/resources/forum/forum.json")), "UTF-8"));
    }

    /** Signs member 1 (小明) in. */
    public static void login() {
        login(1);
    }

    /** Signs member n in as LoginActivity does: key kn, fxid n, unionid un, mobile bound, login flag. */
    public static void login(int member) {
        Context context = RuntimeEnvironment.getApplication();
        UserInfoCache cache = UserInfoCache.getInstance(context);
        cache.setUserInfo("key", "k" + member);
        cache.setUserInfo("fxid", String.valueOf(member));
        cache.setUserInfo("unionid", "u" + member);
        cache.setUserInfo("mobile_bind", "1");
        cache.setBooleanValue("login", true);
    }

    /** The pause a user makes before a tap that StringUtils.isFastClick guards, so an earlier tap does not make it a double tap. */
    public static void unhurried() throws Exception {
        Publishing.pause();
    }
}
