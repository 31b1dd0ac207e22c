package com.cyrevik.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.MainActivity;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void launcherRegistersTheDeviceAndOpensMain() throws Exception {
        backend = Screens.backend(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("SPLASH: " + Screens.texts(splash.get()));
        Screens.idleUntil("MainActivity to start", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null;
        });
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("NEXT: " + next + " token=" + AppConfig.accessToken);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
