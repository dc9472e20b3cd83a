// Launcher: starts the app under Robolectric the way an Android launcher would (backend stand-in, device id,
// SplashActivity, then HomeActivity and its first tab), prints what the home screen shows and saves it as
// target/home.png. Run by name: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
package com.lannenex.dianchebao.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.HomeActivity;
import com.lannenex.dianchebao.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** Started before any app class reads Constants.SERVER_URL. */
    private static final String SERVER = BackendStub.start();

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

        // addTab starts no child activity here: start the one the current tab names, as the tab would
        TabHost.TabSpec spec = shadowOf(home.getTabHost()).getCurrentTabSpec();
        Intent tab = shadowOf(spec).getContentAsIntent();
        Class<? extends Activity> screenClass = Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, tab).setup().get();

        GridView shops = screen.findViewById(R.id.fours_gv);
        ViewPager ads = screen.findViewById(R.id.vp);
        idleUntil(() -> shops.getAdapter() != null && ads.getAdapter() != null, 10_000);

        List<String> adTitles = new ArrayList<>();
        TextView adTitle = screen.findViewById(R.id.tv_title);
        int adCount = ads.getAdapter() == null ? 0 : ads.getAdapter().getCount();
        for (int i = 0; i < adCount; i++) {
            ads.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            adTitles.add(adTitle.getText().toString());
        }
        if (adCount > 0) {
            ads.setCurrentItem(0, false);
        }
        List<String> shopNames = new ArrayList<>();
        ListAdapter adapter = shops.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, shops);
            shopNames.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }

        System.out.println("server: " + SERVER);
        System.out.println("screen: " + screenClass.getSimpleName() + " (tab \"" + home.getTabHost().getCurrentTabTag() + "\")");
        System.out.println("title:  " + ((TextView) screen.findViewById(R.id.nav_title)).getText());
        System.out.println("city:   " + ((TextView) screen.findViewById(R.id.city)).getText());
        System.out.println("ads:    " + adTitles);
        System.out.println("shops:  " + shopNames);
        System.out.println("screenshot: " + screenshot(screen, new File("target/home.png")).getAbsolutePath());
    }

    /** Lays the screen out at 480x800, lets its images arrive, and draws it into a PNG. */
    private static File screenshot(Activity screen, File file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        layout(decor);
        idleUntil(() -> false, 1_500);
        layout(decor);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Runs the main looper (where Volley delivers replies) until done or the time is up; its clock moves on
     * with real time, since ImageLoader hands out images after a short delay.
     */
    private static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
