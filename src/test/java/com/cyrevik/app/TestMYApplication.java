package com.cyrevik.app;

import com.facebook.soloader.SoLoader;

/** Robolectric's test application (found by name): Fresco's native loader has no .so files on a JVM. */
public class TestMYApplication extends MYApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
