package com.cyrevik.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import backend.Backend;
import com.cyrevik.app.activity.SplashActivity;
import com.cyrevik.app.ui.MainActivity;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not a *Test, so `mvn test` leaves it out): starts the stand-in backend with
 * stubs/backend/sample-data.json (or the file named by -Dbackend.data), runs the launcher under Robolectric,
 * follows Splash > Main > each tab and every screen started on the way, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int[] TABS = {R.id.re_chat, R.id.re_shop, R.id.re_publish, R.id.re_find, R.id.re_profile};
    private final Set<Dialog> printed = new HashSet<>();
    private Application app;

    @Test
    public void run() throws Exception {
        String data = System.getProperty("backend.data", "stubs/backend/sample-data.json");
        Backend backend = Screens.backend(new String(Files.readAllBytes(Paths.get(data)), "UTF-8"));
        System.out.println("stand-in backend " + backend.url() + " with " + data);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("SplashActivity (launcher)", splash);
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle(10);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = open(next, "Splash");
        if (screen instanceof MainActivity) {
            for (int tab : TABS) {
                screen.findViewById(tab).performClick();
                String name = ((android.widget.TextView) ((android.view.ViewGroup) screen.findViewById(tab)).getChildAt(1)).getText().toString();
                show("MainActivity, tab " + name, screen);
                for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                    open(started, "tab " + name);
                }
            }
        }
        backend.stop();
    }

    /** Starts the screen an Intent names, as the system would, and prints it. */
    private Activity open(Intent intent, String from) {
        if (intent == null || intent.getComponent() == null) {
            System.out.println("\n(" + from + " started nothing more: " + intent + ")");
            return null;
        }
        String name = intent.getComponent().getClassName();
        try {
            Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            show(name.substring(name.lastIndexOf('.') + 1) + " (from " + from + ", extras " + intent.getExtras() + ")", a);
            return a;
        } catch (Throwable e) {
            System.out.println("\n== " + name + " (from " + from + ") failed to start: " + e);
            for (int i = 0; i < Math.min(3, e.getStackTrace().length); i++) {
                System.out.println("    at " + e.getStackTrace()[i]);
            }
            return null;
        }
    }

    /** Lets the screen load (until its texts stop changing, at most 10 s) and prints them, and any new dialog. */
    private void show(String title, Activity activity) {
        String texts = Screens.texts(activity);
        long end = System.currentTimeMillis() + 10000;
        for (int still = 0; still < 80 && System.currentTimeMillis() < end; ) {
            idle(10);
            String now = Screens.texts(activity);
            still = now.equals(texts) ? still + 1 : 0;
            texts = now;
        }
        System.out.println("\n== " + title + "\n" + texts);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && printed.add(d)) {
                System.out.println("  -- dialog: " + Screens.texts(d));
            }
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
