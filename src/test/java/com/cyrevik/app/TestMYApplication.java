package com.cyrevik.app;

import android.content.SharedPreferences;
import com.cyrevik.app.db.DbManager;
import com.facebook.soloader.SoLoader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric's test application (found by name): Fresco's native loader has no .so files on a JVM, and the app's
 * static caches would otherwise carry one test's user and settings into the next (one process runs them all).
 */
public class TestMYApplication extends MYApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            for (String cache : new String[]{"com.cyrevik.app.ui.user.UserInfoCache", "com.cyrevik.app.ui.user.TypeListCache",
                    "com.cyrevik.app.db.DbManager", "com.cyrevik.app.ui.forum.ForumListFragment"}) {
                Field instance = Class.forName(cache).getDeclaredField("instance");
                instance.setAccessible(true);
                if (instance.get(null) instanceof DbManager) {
                    ((DbManager) instance.get(null)).getDaoMaster().getDatabase().close(); // the last test's database
                }
                instance.set(null, null);
            }
            for (Field field : AppConfig.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    if (field.getType() == String.class) field.set(null, "");
                    else if (field.getType() == int.class) field.set(null, 0);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // The app fills its region table in the background at its start (AreaLoader sets isLoadArea when done);
        // each test's screens start once it is filled, as they would on a device after its first start.
        SharedPreferences prefs = getSharedPreferences("local_userinfo", MODE_PRIVATE);
        for (long end = System.currentTimeMillis() + 30000; !prefs.getBoolean("isLoadArea", false); ) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the region table was not filled");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
