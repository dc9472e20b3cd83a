/*
 * Tests the home tab (FourSActivity), the city picker and shop search against the backend data.
 * home() starts HomeActivity, takes the intent behind its current tab, and starts FourSActivity
 * with it directly. It then waits until the shop grid and the ad title are filled. tap and
 * startedBy read the intents that clicks start. After each test, resetCity clears the "che_conf"
 * preferences, so a city picked in one test does not carry into the next.
 */
package com.lannenex.dianchebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;

import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.fours.FoursHomeActivity;
import com.lannenex.dianchebao.entity.ShopInfo;
import com.lannenex.dianchebao.util.SharedPres;
import com.lannenex.dianchebao.view.SideBar;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Home page, change city, search shops. */
public class HomePageTest extends AppTestBase {

    /**
     * A field rather than a local, because the waitFor lambda in startedBy must assign it.
     */
    private Intent started;

    @After
    public void resetCity() {
        // commit() writes synchronously, so the next test starts with the preferences cleared.
        RuntimeEnvironment.getApplication().getSharedPreferences("che_conf", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static FourSActivity home() {
        TabHost tabs = start(HomeActivity.class).getTabHost();
        FourSActivity four = start(FourSActivity.class,
                shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
        // Both the grid adapter and the ad title must be in place before any test asserts on them.
        waitFor(() -> grid(four).getAdapter() != null && !text(four, R.id.tv_title).isEmpty());
        return four;
    }

    private static AdapterView<?> grid(Activity a) {
        return a.findViewById(R.id.fours_gv);
    }

    private static String cell(AdapterView<?> grid, int pos) {
        // A null convertView makes the adapter build a fresh row to read from.
        return text(grid.getAdapter().getView(pos, null, grid), R.id.name);
    }

    private static Intent tap(AdapterView<?> grid, int pos) {
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        // The grid's context is its hosting activity, whose next started intent is returned, or
        // null if the click started nothing.
        return nextStarted((Activity) grid.getContext());
    }

    private Intent startedBy(Activity a) {
        // Polls because the result page starts only after the search reply is delivered; each poll
        // consumes any queued intent.
        waitFor(() -> (started = nextStarted(a)) != null);
        return started;
    }

    @Test
    public void homeShowsAdsAndTheCityShopsAndOpensThem() {
        FourSActivity four = home();
        assertEquals("扬州夏季车展6月27日开幕", text(four, R.id.tv_title));
        ViewPager pager = four.findViewById(R.id.vp);
        // Five ads, so dots 0 to 4 are visible and the sixth dot is gone.
        assertEquals(5, pager.getAdapter().getCount());
        int[] dots = {R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4, R.id.v_dot5};
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 5 ? View.VISIBLE : View.GONE, four.findViewById(dots[i]).getVisibility());
        }
        pager.setCurrentItem(1);
        assertEquals("电车宝上线：一键找遍扬州4S店", text(four, R.id.tv_title));
        // Clicking an ad page opens its article with the channel and item ids from the backend
        // data.
        pager.getChildAt(0).performClick();
        Intent ad = nextStarted(four);
        assertEquals(ContentInfoActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("3", ad.getStringExtra("info_channelId"));
        assertEquals("1", ad.getStringExtra("info_iid"));

        AdapterView<?> grid = grid(four);
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("扬州大众4S店", cell(grid, 0));
        assertEquals("扬州福特4S店", cell(grid, 7));
        // Position 1 of the grid is the second shop; its id and full ShopInfo travel as extras.
        Intent shop = tap(grid, 1);
        assertEquals(FoursHomeActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("102", shop.getStringExtra("shopId"));
        assertEquals("扬州丰田4S店", ((ShopInfo) shop.getSerializableExtra("shop_info")).shopname);

        four.findViewById(R.id.ad_more).performClick();
        assertEquals(MoreNewsActivity.class.getName(), nextStarted(four).getComponent().getClassName());
    }

    @Test
    public void adsArrivingWhileStoppedLeaveOneScrollTimerOnReturn() throws Exception {
        intercept("piclist.do", delivered -> {
            // "hold" keeps the ad list request pending, so the activity can be paused and stopped
            // before the reply arrives.
            reply = "hold";
            ActivityController<FourSActivity> page = Robolectric.buildActivity(FourSActivity.class).setup().pause().stop();
            // Releasing the reply delivers it while the activity is stopped.
            reply = null;
            waitFor(() -> delivered.size() == 1);
            try {
                // Reads the private executor that drives the ad scrolling.
                Field f = FourSActivity.class.getDeclaredField("scheduledExecutorService");
                f.setAccessible(true);
                ScheduledExecutorService timer = (ScheduledExecutorService) f.get(page.get());
                // The reply delivered while the activity was stopped left a running executor.
                assertFalse(timer.isShutdown());
                page.start().resume();
                // Coming back shuts that executor down, so only the timer started on resume
                // remains.
                assertTrue(timer.isShutdown());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            } finally {
                // Stopping again in finally keeps a live timer from outlasting the test.
                page.pause().stop();
            }
        });
    }

    @Test
    public void pickedCityIsStoredAndReloadsTheShops() {
        FourSActivity four = home();
        assertEquals("扬州", text(four, R.id.city));
        four.findViewById(R.id.city).performClick();
        // The city picker is started for a result with request code 1001.
        ShadowActivity.IntentForResult forResult = shadowOf(four).getNextStartedActivityForResult();
        assertEquals(1001, forResult.requestCode);
        CityActivity city = start(CityActivity.class, forResult.intent);
        AdapterView<?> list = city.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("南京", text(first, R.id.title));
        assertEquals("N", text(first, R.id.catalog));
        assertEquals("Y", text(list.getAdapter().getView(1, null, list), R.id.catalog));
        SideBar bar = city.findViewById(R.id.sidrbar);
        long t = SystemClock.uptimeMillis();
        // A touch at the sidebar's last pixel row (height - 1) selects the last letter, "Z", and
        // shows it in the dialog.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
        assertEquals("Z", text(city, R.id.dialog));
        assertEquals(View.VISIBLE, city.findViewById(R.id.dialog).getVisibility());

        // Picking the first row stores city id "2" and its name through SharedPres, sets RESULT_OK
        // and finishes the picker.
        list.performItemClick(first, 0, 0);
        idle();
        assertEquals("2", SharedPres.getCityId(city));
        assertEquals("南京", SharedPres.getCity(city));
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertTrue(city.isFinishing());

        // The result is handed to FourSActivity by hand, because the two activities were started
        // separately; it then reloads the grid with the new city's 3 shops.
        shadowOf(four).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals("南京", text(four, R.id.city));
        waitFor(() -> grid(four).getAdapter().getCount() == 3);
        assertEquals("南京大众4S店", cell(grid(four), 0));
    }

    @Test
    public void searchFindsShopsByModelOrSaysNothingFound() {
        FourSActivity four = home();
        four.findViewById(R.id.search).performClick();
        SearchActivity search = start(SearchActivity.class, nextStarted(four));
        waitFor(() -> grid(search).getAdapter() != null);
        assertEquals(4, grid(search).getAdapter().getCount());
        assertEquals("南京大众4S店", cell(grid(search), 3));

        View go = search.findViewById(R.id.btn_search);
        // With the keyword still empty, the search only shows a toast.
        go.performClick();
        assertEquals("请先输入关键字", toast());
        EditText keyword = search.findViewById(R.id.keyword);
        // The default mode searches by model; this keyword finds 2 shops, passed on as the
        // serializable "search_result" list.
        keyword.setText("朗逸");
        go.performClick();
        Intent hits = startedBy(search);
        assertEquals(2, ((List<?>) hits.getSerializableExtra("search_result")).size());
        SearchResultActivity result = start(SearchResultActivity.class, hits);
        assertEquals("扬州大众4S店", cell(grid(result), 0));
        assertEquals("201", tap(grid(result), 1).getStringExtra("shopId"));

        // by_shop switches to searching by shop name, where "大众" also finds 2 shops.
        search.findViewById(R.id.by_shop).performClick();
        keyword.setText("大众");
        go.performClick();
        assertEquals(2, ((List<?>) startedBy(search).getSerializableExtra("search_result")).size());
        keyword.setText("宝马大众");
        go.performClick();
        // waitFor is needed because the toast appears only after the reply is delivered.
        waitFor(() -> "没搜索到".equals(toast()));
    }
}
