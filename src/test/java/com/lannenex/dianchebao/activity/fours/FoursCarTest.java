/*
 * Exercises a shop's car screens end to end against the test server. These are the series list
 * grouped by letter with its side bar, and the popup of styles and models that a series opens.
 * They also include the model detail page, with parameter groups filled on demand and buttons for
 * collection, comparison and history, and the per-style picture grid with its viewer. openShop
 * enters the shop through EntranceUtil before each test and keeps the car tab's content intent in
 * carTab, and every test starts FoursCar from it. openLangyi, popup, models and detailIntent chain
 * together: they wait for the list, tap the second series, wait for the popup's model list and
 * pick a model to reach its detail.
 */
package com.lannenex.dianchebao.activity.fours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarono.db.CollectionManager;
import com.drarono.db.HistoryManager;
import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.MoreActivity;
import com.lannenex.dianchebao.activity.adapter.CarModelDetailAdapter;
import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.entity.CarStyleInfo;
import com.lannenex.dianchebao.entity.ShopInfo;
import com.lannenex.dianchebao.util.ComparisonCache;
import com.lannenex.dianchebao.util.EntranceUtil;
import com.lannenex.dianchebao.util.VolleyQueue;
import com.lannenex.dianchebao.view.SideBar;
import com.lannenex.dianchebao.view.galleryzoom.PictureViewActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Shop car series and style popup, model detail, model pictures. */
public class FoursCarTest extends AppTestBase {

    /**
     * The content intent of the shop's car tab; openShop fills it before each test, and FoursCar
     * is started from it as the tab host would start it.
     */
    private Intent carTab;

    @Before
    public void openShop() {
        ShopInfo shop = new ShopInfo();
        shop.shopId = "101";
        shop.shopname = "扬州大众4S店";
        MoreActivity more = start(MoreActivity.class);
        // goFoursHome starts the shop home from an existing activity; the intent it starts is
        // captured with nextStarted and used to launch FoursHomeActivity.
        EntranceUtil.goFoursHome(more, shop);
        FoursHomeActivity home = start(FoursHomeActivity.class, nextStarted(more));
        // Clicking the car radio button makes the car tab the current tab spec, whose intent is
        // then read.
        home.findViewById(R.id.fours_tab_car).performClick();
        carTab = shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    @Test
    public void seriesByLetterWithSideBarAndStylePopupOpensModelDetail() {
        FoursCar car = start(FoursCar.class, carTab);
        assertEquals("扬州大众4S店", text(car, R.id.nav_title));
        // openLangyi taps a series only after the list has settled, so the list checks below run
        // on fully loaded rows while the popup stays open.
        ListView models = openLangyi(car);
        ListView list = car.findViewById(R.id.country_lvcountry);
        String[] names = {"高尔夫", "朗逸", "帕萨特", "速腾", "途观"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.name));
        }
        // The style strip's first child holds the style views; with four children, the styles are
        // tagged at the even indexes 0 and 2.
        ViewGroup styles = (ViewGroup) ((ViewGroup) popup().getContentView().findViewById(R.id.car_styles)).getChildAt(0);
        assertEquals(4, styles.getChildCount());
        assertEquals("101", ((CarStyleInfo) styles.getChildAt(0).getTag()).styleid);
        assertEquals("102", ((CarStyleInfo) styles.getChildAt(2).getTag()).styleid);
        assertEquals(3, models.getAdapter().getCount());
        assertEquals("1.4TSI DSG豪华版", text(models.getAdapter().getView(2, null, models), R.id.name));
        assertEquals("↓ 1.5万", text(models.getAdapter().getView(2, null, models), R.id.car_depreciate));

        // Tapping the third model starts the detail page with that CarModel as a serializable
        // extra; detailIntent opens the same model 1013.
        models.performItemClick(null, 2, 2);
        Intent detail = nextStarted(car);
        assertEquals(CarModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1013", ((CarModel) detail.getSerializableExtra("car_model")).modelid);

        // 2014款's models arrive after 2015款 is picked again: they are not shown or kept under it
        boolean[] replied = {false};
        // The listener flags the moment a carmodel.do reply finishes, so the test can wait for the
        // late reply without depending on the model count.
        VolleyQueue.getInstance(car).addRequestFinishedListener(r -> replied[0] |= r.getUrl().contains("carmodel.do"));
        // Picking style 102 and then 101 at once leaves the request for 102 in flight while 101 is
        // the selected style.
        styles.getChildAt(2).performClick();
        styles.getChildAt(0).performClick();
        waitFor(() -> replied[0]);
        // After the late reply has finished, the list still shows style 101's three models.
        assertEquals(3, models.getAdapter().getCount());
        styles.getChildAt(2).performClick();
        // Choosing style 102 again must reach its own two models.
        waitFor(() -> models.getAdapter().getCount() == 2);

        SideBar bar = car.findViewById(R.id.sidrbar);
        TextView letter = car.findViewById(R.id.dialog);
        // A touch at 70% of the bar's height selects S. The letter overlay shows it, and the list
        // jumps to the first series under S, which is index 3 after the G, L and P rows.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 0.7f, 0));
        assertEquals("S", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals(3, list.getSelectedItemPosition());
        // Lifting the finger hides the letter overlay again.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, bar.getHeight() * 0.7f, 0));
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }

    @Test
    public void choiceModeReturnsSeriesAndModelName() {
        SaleConsultActivity form = start(SaleConsultActivity.class);
        form.findViewById(R.id.rl_cartype).performClick();
        // The consultation form starts FoursCar for a result, which puts it in choice mode.
        FoursCar car = start(FoursCar.class, shadowOf(form).getNextStartedActivityForResult().intent);
        ListView models = openLangyi(car);
        PopupWindow popup = popup();
        // In choice mode, a model tap closes the popup, sets RESULT_OK and finishes. It returns
        // show_txt as the series name plus the first model's name.
        models.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        assertTrue(car.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(car).getResultCode());
        assertEquals("朗逸 1.6L 手动舒适版", shadowOf(car).getResultIntent().getStringExtra("show_txt"));
    }

    @Test
    public void modelDetailLoadsTabsOnDemandCollectsComparesAndRecordsHistory() {
        // detailIntent goes through the series popup, so the page receives the same CarModel extra
        // the list passes.
        CarModelDetailActivity page = start(CarModelDetailActivity.class, detailIntent());
        assertEquals("1.4TSI DSG豪华版", text(page, R.id.tv_carname));
        ExpandableListView groups = page.findViewById(R.id.list);
        // The parameter adapter arrives asynchronously and the first group is expanded for the
        // user; waiting for both avoids reading a half-built list.
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.isGroupExpanded(0));
        CarModelDetailAdapter adapter = (CarModelDetailAdapter) groups.getExpandableListAdapter();
        assertEquals("基本信息", adapter.getGroup(0).name);
        assertEquals(7, adapter.getChildrenCount(0));
        assertEquals("1.4T 131马力 L4", adapter.getChild(0, 3).value);
        // isContainCode("2") is false at first; opening group 1 then fills its four children on
        // demand.
        assertFalse(adapter.isContainCode("2"));
        // Clicking group 1's flat list position expands it, and that expansion is what triggers
        // its load.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        waitFor(() -> adapter.getChildrenCount(1) == 4);
        assertEquals("4605*1765*1460", adapter.getChild(1, 0).value);

        // onClick1 with the cgby view switches the list to another tab's groups; the wait needs
        // group 0 expanded and code 20 present, so the new data is complete.
        page.onClick1(page.findViewById(R.id.cgby));
        waitFor(() -> groups.isGroupExpanded(0) && detail(groups).isContainCode("20"));
        assertEquals("安全装备", detail(groups).getGroup(0).name);
        assertEquals("●", detail(groups).getChild(0, 2).value);
        // Three seconds later group 1 is expanded as well, so expansion also happens after a
        // delay, not only on load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(groups.isGroupExpanded(1));
        page.onClick1(page.findViewById(R.id.bxjr));
        waitFor(() -> groups.isGroupExpanded(0));
        assertEquals("金融方案", detail(groups).getGroup(1).name);
        assertEquals("3年或10万公里", detail(groups).getChild(0, 0).value);

        // Each press checks the toast and the icon resource the button then shows; collecting is
        // toggled on and off and checked against CollectionManager each time.
        press(page, R.id.btn_collection, "已添加收藏", R.drawable.icon_stores1);
        assertTrue(CollectionManager.getInstance(page).isModelIdCollected("1013"));
        press(page, R.id.btn_collection, "已取消收藏", R.drawable.icon_stores);
        assertFalse(CollectionManager.getInstance(page).isModelIdCollected("1013"));
        press(page, R.id.btn_compare, "已添加对比", R.drawable.icon_bi1);
        assertEquals("1013", ComparisonCache.getComparisons().get(0).modelid);
        press(page, R.id.btn_compare, "已取消对比", R.drawable.icon_bi);
        // Removing the only comparison leaves getComparisons null, not an empty list, the same
        // empty state the splash test checks.
        assertNull(ComparisonCache.getComparisons());
        // Filling the cache up to MAX_COUNT with other ids makes the next add fail: the toast
        // reports the limit and the icon stays plain.
        for (int i = 0; i < ComparisonCache.MAX_COUNT; i++) {
            CarModel other = new CarModel();
            other.modelid = "x" + i;
            ComparisonCache.addComparison(other);
        }
        press(page, R.id.btn_compare, "最多添加10条对比", R.drawable.icon_bi);

        // Opening the same model a second time must not add a second history entry; the history
        // holds one record, with 1013 first.
        start(CarModelDetailActivity.class, page.getIntent());
        assertEquals("1013", HistoryManager.getInstance(page).getHistories().get(0).modelid);
        assertEquals(1, HistoryManager.getInstance(page).getHistories().size());
    }

    @Test
    public void modelPicturesByStyleOpenTheViewerAtTheTappedPicture() {
        CarModelDetailActivity detail = start(CarModelDetailActivity.class, detailIntent());
        // Tapping the car image opens the model's pictures grouped by style.
        detail.findViewById(R.id.car_icon).performClick();
        CarModelStyleActivity page = start(CarModelStyleActivity.class, nextStarted(detail));
        GridView grid = page.findViewById(R.id.gv_pics);
        waitFor(() -> grid.getAdapter() != null);
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.car_picstyles)).getChildAt(0);
        // Six strip children hold three styles, with the style views at 2 * i as the loop reads
        // them.
        assertEquals(6, strip.getChildCount());
        String[][] styles = {{"外观", "4张"}, {"内饰", "3张"}, {"细节", "2张"}};
        for (int i = 0; i < styles.length; i++) {
            assertEquals(styles[i][0], text(strip.getChildAt(2 * i), R.id.style_name));
            assertEquals(styles[i][1], text(strip.getChildAt(2 * i), R.id.style_count));
        }
        assertEquals(4, grid.getAdapter().getCount());
        // Waiting for this file under external storage lets the first load's work finish before
        // the style race below starts.
        File saved = new File(Environment.getExternalStorageDirectory(), "drarono/blue.png");
        waitFor(saved::exists);

        // 内饰's pictures arrive after 细节 is tapped: they are not shown or kept under 细节
        List<Integer> shown = new CopyOnWriteArrayList<>();
        // The listener records the grid's row count as each picsbystyle reply finishes, so the
        // effect of every reply can be checked afterwards.
        VolleyQueue.getInstance(page).addRequestFinishedListener(r -> {
            if (r.getUrl().contains("picsbystyle")) {
                shown.add(grid.getAdapter().getCount());
            }
        });
        strip.getChildAt(2).performClick();
        // Child 2 (three pictures) and then child 4 (two pictures) are tapped back to back, so the
        // first request is still pending when the selection moves on.
        strip.getChildAt(4).performClick();
        waitFor(() -> shown.size() == 2);
        // No reply may leave three pictures on screen, and the grid ends with child 4's two.
        assertFalse(shown.contains(3));
        assertEquals(2, grid.getAdapter().getCount());
        strip.getChildAt(2).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Tapping position 1 passes the style's whole picture list and the tapped index to the
        // viewer.
        grid.performItemClick(null, 1, 1);
        Intent intent = nextStarted(page);
        ArrayList<String> pics = intent.getStringArrayListExtra("pic_list");
        assertEquals(3, pics.size());
        assertTrue(pics.get(1).endsWith("/img/purple.png"));
        assertEquals(1, intent.getIntExtra("pic_position", -1));

        PictureViewActivity viewer = start(PictureViewActivity.class, intent);
        // The viewer counts one-based: index 1 of 3 shows 2/3, and moving the pager to index 2
        // shows 3/3.
        assertEquals("2/3", text(viewer, R.id.pic_fra));
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.pic_gallery);
        pager.setCurrentItem(2);
        assertEquals("3/3", text(viewer, R.id.pic_fra));
    }

    private Intent detailIntent() {
        FoursCar car = start(FoursCar.class, carTab);
        openLangyi(car).performItemClick(null, 2, 2);
        return nextStarted(car);
    }

    /**
     * Waits until rows are laid out, their logos decoded and no layout pending, so the tap lands
     * on a settled list; position 1 is the second series in letter order.
     */
    private static ListView openLangyi(FoursCar car) {
        ListView list = car.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getChildCount() > 0 && logosLoaded(list) && !list.isLayoutRequested());
        list.performItemClick(null, 1, 1);
        waitFor(() -> popup() != null && models().getAdapter() != null);
        assertTrue(popup().isShowing());
        return models();
    }

    /**
     * A logo counts as loaded only when the ImageView holds a BitmapDrawable with a bitmap; a null
     * drawable or any other drawable type returns false.
     */
    private static boolean logosLoaded(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable d = ((ImageView) list.getChildAt(i).findViewById(R.id.logo)).getDrawable();
            if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    private static ListView models() {
        return popup().getContentView().findViewById(R.id.car_list);
    }

    /**
     * Returns the most recently shown popup from the application's shadow, or null before any
     * popup has been shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static CarModelDetailAdapter detail(ExpandableListView groups) {
        return (CarModelDetailAdapter) groups.getExpandableListAdapter();
    }

    /**
     * Clicks the view, then checks the latest toast, and checks that the same view, an ImageView,
     * now shows the given icon.
     */
    private static void press(Activity page, int id, String message, int icon) {
        page.findViewById(id).performClick();
        assertEquals(message, toast());
        assertEquals(icon, shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId());
    }
}
