package com.cyrevik.app;

import android.content.SharedPreferences;
import com.cyrevik.app.db.DbManager;
import com.facebook.soloader.SoLoader;
import com.loopj.android.http.AsyncHttpClient;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Robolectric's test application (found by name): Fresco's native loader has no .so files on a JVM, and the app's
 * static caches would otherwise carry one test's user and settings into the next (one process runs them all).
 * Each test starts with the static state a fresh process has, and the requests its screens still have in flight when
 * it ends are finished then, so no answer of one test's requests reaches the next test's main looper.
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
            // the fast-click guards compare with the last tap of any test before
            for (String guard : new String[]{"com.cyrevik.app.utils.StringUtils", "com.cyrevik.app.utils.ClickUtils",
                    "com.cyrevik.app.utils.ThrottledClickListener"}) {
                set(guard, "lastClickTime", 0L);
            }
            ((Map<?, ?>) field("com.cyrevik.app.ActivityStack", "activities").get(null)).clear();
            set("com.cyrevik.app.utils.DialogUtils", "progressDialog", null);
            set("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
            set("com.cyrevik.app.fragment.FragmentNear", "category", "edc");
            set("com.cyrevik.app.fragment.FragmentNear", "radioIndex", 0);
            set("com.cyrevik.app.adapter.RecommendAdapter", "selection", 100);
            set("com.cyrevik.app.adapter.FreeRecommendAdapter", "selection", 100);
            set("com.cyrevik.app.player.tablayout.DBaseFragment", "sInitialized", false);
            ((AsyncHttpClient) field("com.cyrevik.app.HttpHelper", "client").get(null)).setThreadPool(new Requests());
            // a test that starts no stand-in backend reaches none, not the one an earlier test stopped
            System.setProperty("backend.url", Screens.nowhere());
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

    /**
     * Called by Robolectric as the test ends, before it empties the main looper: the requests still running are let
     * finish (OkHttp's cancelled), so their answers are posted now and dropped with the looper's queue, not run in
     * the next test. (Interrupting loopj instead would leave the answer unread and its pooled connection taken.)
     */
    @Override
    public void onTerminate() {
        try {
            ((AsyncHttpClient) field("com.cyrevik.app.HttpHelper", "client").get(null)).getThreadPool().shutdown();
            for (String caller : new String[]{"com.cyrevik.app.http.ApiClient", "com.cyrevik.app.http.HttpCallBuilder"}) {
                ((OkHttpClient) field(caller, "client").get(null)).dispatcher().cancelAll();
            }
            for (long end = System.currentTimeMillis() + 10000; !answered() && System.currentTimeMillis() < end; ) {
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }

    /** Whether every request the app sent (loopj or OkHttp) has been answered, its answer posted to the main looper. */
    static boolean answered() {
        try {
            for (String caller : new String[]{"com.cyrevik.app.http.ApiClient", "com.cyrevik.app.http.HttpCallBuilder"}) {
                Dispatcher okhttp = ((OkHttpClient) field(caller, "client").get(null)).dispatcher();
                if (okhttp.runningCallsCount() > 0 || okhttp.queuedCallsCount() > 0) {
                    return false;
                }
            }
            return ((Requests) ((AsyncHttpClient) field("com.cyrevik.app.HttpHelper", "client").get(null)).getThreadPool()).pending.get() == 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * loopj's pool for one test (a cached pool, as loopj makes), counting the requests not yet answered. A request sent
     * once the test has ended (the pool shut down in onTerminate) is dropped: no check reads its answer.
     */
    private static final class Requests extends ThreadPoolExecutor {
        final AtomicInteger pending = new AtomicInteger();

        Requests() {
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public void execute(Runnable request) {
            pending.incrementAndGet();
            try {
                super.execute(request);
            } catch (RuntimeException e) {
                pending.decrementAndGet();
                if (isShutdown()) {
                    return;
                }
                throw e;
            }
        }

        @Override
        protected void afterExecute(Runnable request, Throwable error) {
            pending.decrementAndGet();
        }
    }

    private static Field field(String cls, String name) throws ReflectiveOperationException {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(String cls, String name, Object value) throws ReflectiveOperationException {
        field(cls, name).set(null, value);
    }
}
