package com.cyrevik.app.carpool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import com.cyrevik.app.Account;
import com.cyrevik.app.Screens;
import com.cyrevik.app.activity.SplashActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support for the ride screens: a signed-in passenger with a bound mobile, as LoginActivity leaves one. */
public final class Passenger {
    private Passenger() {
    }

    /** Backend records of member 7 and of this device bound to him (token t7), as Splash's bind leaves them. */
    public static final String BOUND = "\"members\":[{\"id\":7,\"member_id\":\"7\",\"key\":\"k7\",\"member_nickname\":\"李乘客\","
            + "\"member_avatar\":\"\"}],\"devices\":[{\"id\":1,\"deviceid\":\"d7\",\"token\":\"t7\",\"member_id\":\"7\"}]";

    /** Signed in on the device of BOUND (the backend holds it). */
    public static void signInBound() throws Exception {
        signIn();
        com.cyrevik.app.AppConfig.accessToken = "t7";
    }

    /** Also drops what earlier tests left in the app's static preference caches. */
    public static void signIn() throws Exception {
        Account.signedIn("k7", "7", "username", "李乘客", "tel", "13800000007");
    }

    /** Signed in (member 7 with this password), then the app started from the launcher: Splash binds the device, Main opens. */
    public static void startApp(String password) throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        UserInfoCache.getInstance(app).setUserInfo("password", password);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.idleUntil("the device bound and Main", () -> UserInfoCache.getInstance(app).getBooleanValue("bind")
                && shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).getNextStartedActivity();
    }
}
