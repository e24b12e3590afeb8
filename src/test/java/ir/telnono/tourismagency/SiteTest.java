package ir.telnono.tourismagency;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in site server on the port the app's settings name, and waiting for the app's background calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
    protected static SiteServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = SiteServer.start(SiteServer.DEFAULT_PORT, "stubs/server/seed.json");
        }
        server.requireLogin = false;
    }

    /** The app's background calls under way; each runs on AsyncTask's parallel pool, as the app asks (PARALLEL_ASYNC). */
    private static final AtomicInteger calls = new AtomicInteger();

    /**
     * Each test starts as a new process does, with no snackbar. The support library's SnackbarManager outlives a test
     * under Robolectric: a snackbar left by an earlier test's screen would make the next one queue behind its slide-out,
     * held only weakly, and a garbage collection in that time lost it.
     */
    @Before
    public void startAsANewProcess() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            calls.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    calls.decrementAndGet();
                }
            });
        });
    }

    /**
     * A test ends once the app's background calls and Glide's image loads have ended and their answers are handled, so
     * that none lands in the next test (there, before its application is set up, a late answer's layout pass failed).
     */
    @After
    public void backgroundWorkDone() throws Exception {
        waitFor(() -> calls.get() == 0 && noImageLoading() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean noImageLoading() {
        Glide glide = ReflectionHelpers.getStaticField(Glide.class, "glide");
        return glide == null || ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(glide, "engine"), "jobs")).isEmpty();
    }

    /** Runs the main looper, its clock going as real time does, until the condition holds (the app's AsyncTasks answer on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The device loses its network. */
    protected static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The texts shown under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
