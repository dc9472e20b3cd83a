package com.lannenex.dianchebao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.mware.JsonRequestMware;
import com.drarono.db.CollectionManager;
import com.drarono.db.DBHelper;
import com.drarono.db.HistoryManager;
import com.lannenex.dianchebao.stub.BackendStub;
import com.lannenex.dianchebao.util.ComparisonCache;
import com.lannenex.dianchebao.util.VolleyQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app against the backend stand-in, started once per JVM before any app class reads the server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String SERVER = BackendStub.start();
    protected static final String DEVICE_ID = "860000000000001";

    /** Singletons outlive a test; those bound to a test's Application start afresh. */
    @Before
    public void resetApp() throws Exception {
        for (Class<?> c : new Class<?>[] {DBHelper.class, CollectionManager.class, HistoryManager.class}) {
            setStatic(c, "sInstance", null);
        }
        setStatic(JsonRequestMware.class, "sRequestMware", null);
        // a reply the last test left undelivered would hold back new requests for the same URL
        RequestQueue queue = (RequestQueue) setStatic(VolleyQueue.class, "sRequestQueue", null);
        if (queue != null) {
            queue.stop();
        }
        ComparisonCache.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    /** Sets a static field and returns its old value. */
    protected static Object setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
