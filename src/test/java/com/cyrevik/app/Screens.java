package com.cyrevik.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Test support: the stand-in backend with a test's own data, the main looper, and what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** Starts the stand-in backend on this machine with the given data and points the app at it. */
    public static Backend backend(String json) throws IOException {
        Backend backend = Backend.start(json);
        System.setProperty("backend.url", backend.url());
        return backend;
    }

    /**
     * Takes the network away: the backend stops and the app is pointed at a port held here and listened on by none, so
     * every request is refused (the stopped backend's port, once free, could be taken by another server on the machine).
     */
    public static void offline(Backend backend) {
        backend.stop();
        System.setProperty("backend.url", nowhere());
    }

    /**
     * Points the app at a way to the backend (for GET requests) on which the answers to one path come a second late,
     * as from a slow server, and the others at once; stopped by the caller.
     */
    public static HttpServer slowAt(Backend backend, String path) throws IOException {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals(path)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            HttpURLConnection to = (HttpURLConnection) new URL(backend.url() + ex.getRequestURI()).openConnection();
            to.setRequestProperty("ACCESS-TOKEN", ex.getRequestHeaders().getFirst("ACCESS-TOKEN"));
            byte[] body = to.getInputStream().readAllBytes();
            ex.sendResponseHeaders(to.getResponseCode(), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        slow.start();
        System.setProperty("backend.url", "http://127.0.0.1:" + slow.getAddress().getPort());
        return slow;
    }

    private static Socket nowhere;

    /** The URL of a port on this machine bound (not listening) by this process for its whole run: no server can take it. */
    static synchronized String nowhere() {
        try {
            if (nowhere == null) {
                Socket held = new Socket();
                held.setReuseAddress(false);
                held.bind(new InetSocketAddress("127.0.0.1", 0));
                nowhere = held;
            }
            return "http://127.0.0.1:" + nowhere.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs the main looper (where loopj posts its callbacks) until the condition holds, or fails after 60 s: it returns
     * as soon as the condition holds, so the deadline only leaves room for a slow or busy machine.
     */
    public static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a list up from its end, as a finger does, to load its next page. */
    public static void pullUp(PullToRefreshListView pull) {
        // laid out tall enough that the list's end is in sight, where a pull up starts
        pull.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 1080, 20000);
        long t = SystemClock.uptimeMillis();
        int x = pull.getWidth() / 2, y = pull.getHeight() - 20;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], x, y - e[1], 0));
        }
    }

    /**
     * Whether every request the app has sent (loopj or OkHttp) is answered, the answer waiting on the main looper: with
     * idleUntil, the wait for all a step sent, or the check that a step sent nothing.
     */
    public static boolean answered() {
        return TestMYApplication.answered();
    }

    /** The texts of the visible views under the activity's window, in order, joined by " | ". */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The texts of the visible views under a view (a list row, a page), as for an activity. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The rows of a list as its adapter binds them (each row's texts, one row a line), also those scrolled out of sight. */
    public static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** The texts of the visible views in a dialog's window, as for an activity. */
    public static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Drops the app's static preference caches (UserInfoCache, TypeListCache keep the first test's
     * SharedPreferences for the whole JVM), so a test's state starts from this test's application.
     */
    public static void clearCaches() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[]{UserInfoCache.class, TypeListCache.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AppConfig.accessToken = "";
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(sb.length() == 0 ? "" : " | ").append(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
