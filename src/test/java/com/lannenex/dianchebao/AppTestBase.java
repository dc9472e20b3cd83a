/*
 * Runs the app under Robolectric against the backend that BackendStub.start() brings up once, when
 * this class is initialized. Before each test, resetApp clears static singletons through
 * setStatic, so each test builds them anew against its own Application. The helpers start
 * activities, pump the main looper until a condition holds, read views and toasts, and send drag
 * gestures. intercept swaps the shared Volley queue for one that answers matching URLs as the
 * volatile reply field says. failedRefreshIsAskedForAgain combines intercept, pull and
 * refreshStops to check how a paged list behaves when a refresh fails.
 */
package com.lannenex.dianchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.drarono.db.CollectionManager;
import com.drarono.db.DBHelper;
import com.drarono.db.HistoryManager;
import com.lannenex.dianchebao.stub.BackendStub;
import com.lannenex.dianchebao.util.ComparisonCache;
import com.lannenex.dianchebao.util.VolleyQueue;
import com.lannenex.dianchebao.view.list.XListView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app against the backend stand-in, started once per JVM before any app class reads the server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Evaluated during class initialization, so the backend is running before any test method
     * runs; the field holds whatever start() returns.
     */
    protected static final String SERVER = BackendStub.start();
    /**
     * Given to the shadow TelephonyManager in resetApp, so any app code that reads the device ID
     * sees this fixed value in every test.
     */
    protected static final String DEVICE_ID = "860000000000001";
    /**
     * Used as reply in failedRefreshIsAskedForAgain for the case where the server answers but
     * refuses.
     */
    protected static final String REFUSED = "{\"responsecode\":\"0024\"}";

    /** How {@link #intercept} answers: null passes on to the stand-in, "error" fails, "hold" waits, else this reply. */
    protected static volatile String reply;

    /** Singletons outlive a test; those bound to a test's Application start afresh. */
    @Before
    public void resetApp() throws Exception {
        // Nulling sInstance makes the next getInstance build a fresh manager against the current
        // Application, instead of reusing one bound to an earlier test's context.
        for (Class<?> c : new Class<?>[] {DBHelper.class, CollectionManager.class, HistoryManager.class}) {
            setStatic(c, "sInstance", null);
        }
        // intercept also nulls this field whenever it swaps the queue, so it is always rebuilt
        // after a queue change.
        setStatic(JsonRequestMware.class, "sRequestMware", null);
        // a reply the last test left undelivered would hold back new requests for the same URL
        RequestQueue queue = (RequestQueue) setStatic(VolleyQueue.class, "sRequestQueue", null);
        // The field is null until some code first creates the queue; stopping the old queue ends
        // its dispatcher threads.
        if (queue != null) {
            queue.stop();
        }
        // Without this, models cached by one test would stay for the next; MyCompareTest adds
        // three and expects exactly three rows.
        ComparisonCache.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    /** Sets a static field and returns its old value. */
    protected static Object setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones, and throws
        // NoSuchFieldException on a wrong name; setAccessible lets it reach private fields.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The old value is returned so that resetApp can stop the previous queue and intercept can
        // restore the shared one.
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }

    /**
     * setup() drives the activity through create, start, postCreate, resume and visible, so its
     * views are laid out when this returns.
     */
    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, 10_000 ms from now, checked once per round of the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the paused main looper by 10 ms and runs what is due, which
            // delivers callbacks posted from Volley threads; the sleep gives those threads real
            // time to finish network work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a failure rather than swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity a) {
        // getNextStartedActivity removes the intent it returns, and returns null when none is
        // queued, so each started intent is read once.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is absent.
     */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs the body with the requests whose URL holds {@code part} answered as {@link #reply} says;
     * the body sees, and this returns, their URLs in the order they were delivered.
     */
    protected static List<String> intercept(String part, Consumer<List<String>> body) throws Exception {
        // A copy-on-write list, because the queue's finished listener adds to it while the body's
        // waitFor conditions read it from the test thread.
        List<String> urls = new CopyOnWriteArrayList<>();
        // Starting at null lets every request reach the real network until the body sets reply.
        reply = null;
        BasicNetwork net = new BasicNetwork(new HurlStack());
        // This network runs on the queue's dispatcher threads. URLs without part always get null
        // here and go to the real network, whatever reply says.
        RequestQueue queue = new RequestQueue(new NoCache(), r -> {
            String answer = r.getUrl().contains(part) ? reply : null;
            // On "hold", the thread rereads reply every 1 ms (1_000_000 ns) until the test changes
            // it; the field is volatile, so that change is seen across threads.
            for (; "hold".equals(answer); answer = reply) {
                LockSupport.parkNanos(1_000_000);
            }
            if ("error".equals(answer)) {
                throw new VolleyError("down");
            }
            // Any other string becomes the response body, encoded as UTF-8 bytes.
            return answer == null ? net.performRequest(r) : new NetworkResponse(answer.getBytes(StandardCharsets.UTF_8));
        });
        // A request counts only once it has finished, which comes after its response or error is
        // delivered, so urls lists the URLs in delivery order.
        queue.addRequestFinishedListener(r -> {
            if (r.getUrl().contains(part)) {
                urls.add(r.getUrl());
            }
        });
        queue.start();
        // getInstance runs before the swap, so a shared queue exists to restore afterwards; it is
        // created here if no code has made one yet.
        RequestQueue shared = VolleyQueue.getInstance(RuntimeEnvironment.getApplication());
        setStatic(VolleyQueue.class, "sRequestQueue", queue);
        setStatic(JsonRequestMware.class, "sRequestMware", null);
        // The finally block puts the shared queue back and stops this one even when an assertion
        // in the body fails.
        try {
            body.accept(urls);
        } finally {
            setStatic(VolleyQueue.class, "sRequestQueue", shared);
            setStatic(JsonRequestMware.class, "sRequestMware", null);
            queue.stop();
        }
        // This is the same list the body saw, not a copy.
        return urls;
    }

    protected static List<String> pages(List<String> urls) {
        List<String> pages = new ArrayList<>();
        for (String url : urls) {
            // The greedy pattern replaces the whole URL with the last page number, e.g.
            // "list.do?page=3&size=20" gives "3"; a URL without page= is kept unchanged.
            pages.add(url.replaceAll(".*[?&]page=(\\d+).*", "$1"));
        }
        return pages;
    }

    /** Drags a finger down the list through these heights, then lifts it. */
    protected static void pull(ListView l, int... ys) {
        // All events share one down time t and are spaced 20 ms apart.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // With heights {50, 150, 250, 350, 350} this sends DOWN at 50, MOVE at 150, 250 and
            // 350, then UP at 350; a single height sends only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
    }

    /**
     * Pulls the list to refresh and waits for the next delivered reply, after which the list must no
     * longer be refreshing; returns the rows the list counted while the reply was on its way.
     */
    protected static int refreshStops(ListView list, List<String> delivered) {
        // Adapter position 0 is the XListView header; the height of its content view shows whether
        // the list is refreshing.
        View header = list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_content);
        // The wait below ends once exactly one more request has been delivered.
        int done = delivered.size() + 1;
        pull(list, 50, 150, 250, 350, 350);
        // A positive header height right after the pull shows a refresh has started.
        assertTrue(header.getLayoutParams().height > 0);
        // ListView.getCount includes header and footer, so 2 means the list holds no data rows
        // while the reply is on its way.
        int rows = list.getCount();
        waitFor(() -> delivered.size() == done);
        assertEquals(0, header.getLayoutParams().height);
        return rows;
    }

    /**
     * A refresh of a paged list that fails, or that the server refuses, empties the list at once and
     * stops; the next load asks for page 1 again and fills the list.
     */
    protected static void failedRefreshIsAskedForAgain(Supplier<Activity> open) throws Exception {
        // Only requests carrying page= are intercepted and counted.
        List<String> urls = intercept("page=", delivered -> {
            Activity a = open.get();
            ListView list = a.findViewById(R.id.spe_list);
            waitFor(() -> delivered.size() == 1);
            // More than 2 means data rows exist besides the header and footer.
            assertTrue(list.getCount() > 2);
            // First a network failure, then the refusal; each refresh is expected to empty the
            // list at once and collapse the header once the reply is delivered.
            for (String answer : new String[] {"error", REFUSED}) {
                reply = answer;
                assertEquals(2, refreshStops(list, delivered));
            }
            reply = null;
            ((XListView.IXListViewListener) a).onLoadMore();
            waitFor(() -> delivered.size() == 4);
            assertTrue(list.getCount() > 2);
        });
        // The four deliveries are the first load, the two failed refreshes and the load-more, each
        // for page 1.
        assertEquals(List.of("1", "1", "1", "1"), pages(urls));
    }
}
