/*
 * Covers the shop's own screens under FoursHomeActivity. These are the weibo page with its ad
 * pager, the shop detail HTML, the consultant list with its dial action, the interaction home with
 * its three tabs, and the paged activity and rider lists that open articles. openShop clears the
 * FoursMemory statics and then enters shop 101 through EntranceUtil, so each test sees only the
 * state that entry sets. The helpers read a tab's content intent, wait for a list to hold a given
 * number of data rows plus two extra adapter rows, and tap a row to capture the intent it starts.
 */
package com.lannenex.dianchebao.activity.fours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.ContentInfoActivity;
import com.lannenex.dianchebao.activity.MoreActivity;
import com.lannenex.dianchebao.entity.ShopInfo;
import com.lannenex.dianchebao.util.EntranceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Shop home, shop page, shop detail, consultants, interaction tabs, activities, riders. */
public class FoursShopTest extends AppTestBase {

    private static final String SHOP = "扬州大众4S店";
    private FoursHomeActivity home;

    @Before
    public void openShop() {
        // FoursMemory is static and outlives a single test; clearing it first means the checks on
        // sShopid and shopInfo prove that goFoursHome set them.
        FoursMemory.sShopid = null;
        FoursMemory.shopInfo = null;
        ShopInfo shop = new ShopInfo();
        shop.shopId = "101";
        shop.shopname = SHOP;
        MoreActivity more = start(MoreActivity.class);
        EntranceUtil.goFoursHome(more, shop);
        home = start(FoursHomeActivity.class, nextStarted(more));
    }

    private static Intent tab(TabActivity a) {
        return shadowOf(shadowOf(a.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    /**
     * The adapter has one row before the data and one after it: row 1 is the first item and row
     * rows + 1 is the footer. Waiting for rows + 2 therefore means the data has arrived.
     */
    private static ListView list(Activity a, int rows) {
        ListView list = a.findViewById(R.id.spe_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
        return list;
    }

    private static Intent tap(ListView list, int pos) {
        // Clicks with the built row view and its position, then returns the intent started by the
        // list's activity.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return nextStarted((Activity) list.getContext());
    }

    @Test
    public void shopHomeKeepsTheShopAndRadioButtonsSwitchItsTabs() {
        assertEquals("101", FoursMemory.sShopid);
        assertEquals(SHOP, FoursMemory.shopInfo.shopname);
        assertEquals("weibo", home.getTabHost().getCurrentTabTag());
        assertEquals(FoursWeiboActivity.class.getName(), tab(home).getComponent().getClassName());
        int[] buttons = {R.id.fours_tab_car, R.id.fours_tab_sale, R.id.fours_tab_weibo};
        String[] tags = {"car", "sale", "weibo"};
        Class<?>[] screens = {FoursCar.class, FoursSaleActivity.class, FoursWeiboActivity.class};
        for (int i = 0; i < 3; i++) {
            RadioButton b = home.findViewById(buttons[i]);
            b.performClick();
            assertEquals(tags[i], home.getTabHost().getCurrentTabTag());
            assertEquals(screens[i].getName(), tab(home).getComponent().getClassName());
            assertEquals(Color.WHITE, b.getCurrentTextColor());
            // The next button's colour must differ, so only the clicked button is white; (i + 1) %
            // 3 wraps from the last button back to the first.
            assertTrue(b.getCurrentTextColor() != ((RadioButton) home.findViewById(buttons[(i + 1) % 3])).getCurrentTextColor());
        }
        home.getTabHost().setCurrentTabByTag("car");
        // The car tab's intent carries the shop id as its shopId extra.
        assertEquals("101", tab(home).getStringExtra("shopId"));
    }

    @Test
    public void shopPageShowsTheShopAdsAndOpensItsDetail() {
        FoursWeiboActivity weibo = start(FoursWeiboActivity.class, tab(home));
        assertEquals(SHOP, text(weibo, R.id.nav_title));
        ViewPager pager = weibo.findViewById(R.id.vp);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("扬州大众夏日购车季", text(weibo, R.id.tv_title));
        assertEquals(View.VISIBLE, weibo.findViewById(R.id.v_dot2).getVisibility());
        assertEquals(View.GONE, weibo.findViewById(R.id.v_dot3).getVisibility());
        // Moving to page 2 switches the title to that ad's title.
        pager.setCurrentItem(2);
        assertEquals("途观车主关爱活动", text(weibo, R.id.tv_title));
        weibo.findViewById(R.id.shop_detail).performClick();
        assertEquals(ShopDetailActivity.class.getName(), nextStarted(weibo).getComponent().getClassName());
    }

    @Test
    public void shopDetailTakesTitleAndHtmlFromTheReply() {
        ShopDetailActivity detail = start(ShopDetailActivity.class);
        // The title comes from the server reply, so the test waits for it before reading the HTML
        // that was loaded.
        waitFor(() -> SHOP.equals(text(detail, R.id.nav_title)));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadDataWithBaseURL();
        // page.data is passed as the failure message, so a failure prints the whole HTML.
        assertTrue(page.data, page.data.startsWith("<h3>扬州大众4S店</h3>") && page.data.contains("文昌西路488号"));
        assertEquals("text/html; charset=UTF-8", page.mimeType);
    }

    @Test
    public void consultantsOpenTheirDetailWhichDials() {
        home.findViewById(R.id.fours_tab_sale).performClick();
        FoursSaleActivity sale = start(FoursSaleActivity.class, tab(home));
        assertEquals(SHOP, text(sale, R.id.nav_title));
        // With two consultants, row 1 is tapped later and row 2's name and duty are checked here.
        ListView list = list(sale, 2);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("李娜", text(row, R.id.sale_name));
        assertEquals("销售顾问", text(row, R.id.sale_duty));
        SaleManDetailActivity man = start(SaleManDetailActivity.class, tap(list, 1));
        TextView tel = man.findViewById(R.id.tel);
        // The dial button is shown only after the detail reply arrives; its text and the
        // ACTION_DIAL tel: URI both come from the same mobile number.
        waitFor(() -> tel.getVisibility() == View.VISIBLE);
        assertEquals("王明", text(man, R.id.man_name));
        assertEquals(SHOP + "销售顾问", text(man, R.id.man_position));
        assertTrue(text(man, R.id.man_content).contains("手机：13905141001"));
        assertTrue(tel.isEnabled());
        assertEquals("咨询 13905141001", tel.getText().toString());
        tel.performClick();
        Intent dial = nextStarted(man);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13905141001", dial.getDataString());
    }

    @Test
    public void consultantsRefreshStopsWhenItFailsOrIsRefused() throws Exception {
        // Within intercept for saler/list.do, reply is set before each refresh: first the plain
        // string error, then REFUSED. Each time the refresh must stop, and the first case must
        // also show the no-network toast.
        intercept("saler/list.do", delivered -> {
            ListView list = list(start(FoursSaleActivity.class), 2);
            reply = "error";
            refreshStops(list, delivered);
            assertEquals("无网络连接", toast());
            reply = REFUSED;
            refreshStops(list, delivered);
        });
    }

    @Test
    public void interactionHomeOpensOnTheAskedTab() {
        FoursWeiboActivity weibo = start(FoursWeiboActivity.class, tab(home));
        int[] entries = {R.id.huodong, R.id.hudong, R.id.cheyou};
        int[] buttons = {R.id.hd_tab_huodong, R.id.hd_tab_hudong, R.id.hd_tab_cheyou};
        Class<?>[] screens = {HuodongActivity.class, HudongActivity.class, CheyouActivity.class};
        for (int i = 0; i < 3; i++) {
            // Each weibo entry starts HudongHomeActivity on its own tab: the tab's screen, the
            // checked button and the white text must all match index i and no other.
            weibo.findViewById(entries[i]).performClick();
            HudongHomeActivity hd = start(HudongHomeActivity.class, nextStarted(weibo));
            assertEquals(screens[i].getName(), tab(hd).getComponent().getClassName());
            for (int k = 0; k < 3; k++) {
                RadioButton b = hd.findViewById(buttons[k]);
                assertEquals(i == k, b.isChecked());
                assertEquals(i == k, b.getCurrentTextColor() == Color.WHITE);
            }
        }
        // When started without an entry's extra, the interaction home opens on the hudong tab.
        assertEquals("hudong", start(HudongHomeActivity.class).getTabHost().getCurrentTabTag());
    }

    /**
     * Shared by the activity and rider tests: hdTab picks the tab (0 for activities, 2 for
     * riders). The first page holds 20 rows, and a footer click loads the rest up to total. For
     * activities, the adapter grows from 22 to 25 rows, and row 23 is the last item.
     */
    private void pagesThenOpensArticle(Class<? extends Activity> c, int hdTab, int total, String last,
            String title) {
        HudongHomeActivity hd = start(HudongHomeActivity.class,
                new Intent(home, HudongHomeActivity.class).putExtra("hd_tab", hdTab));
        Activity screen = start(c, tab(hd));
        ListView list = list(screen, 20);
        // Index 21 is the footer after the leading row and 20 items; its content is visible while
        // another page remains and gone after the last page.
        View footer = list.getAdapter().getView(21, null, list);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
        footer.performClick();
        waitFor(() -> list.getAdapter().getCount() == total + 2);
        assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
        assertEquals(last, text(list.getAdapter().getView(total, null, list), R.id.car_desc));
        Intent article = tap(list, total);
        assertEquals(ContentInfoActivity.class.getName(), article.getComponent().getClassName());
        // The channel id depends on the tab, 5 for tab 0 and 6 otherwise; the item id is 101
        // followed by the row number in two digits, giving 10123 for row 23.
        assertEquals(hdTab == 0 ? "5" : "6", article.getStringExtra("info_channelId"));
        assertEquals(String.format("101%02d", total), article.getStringExtra("info_iid"));
        assertEquals(title, text(start(ContentInfoActivity.class, article), R.id.nav_title));
    }

    @Test
    public void shopActivitiesPageAndOpenTheArticle() {
        pagesThenOpensArticle(HuodongActivity.class, 0, 23, "春季车展特价车", "活动详情");
    }

    @Test
    public void ridersPageAndOpenTheArticle() {
        pagesThenOpensArticle(CheyouActivity.class, 2, 22, "车友会年度计划发布", "车友详情");
    }

    @Test
    public void activitiesAndRidersRefreshThatFailsOrIsRefusedStopsAndIsAskedForAgain() throws Exception {
        // The same check runs once for each list screen, and the supplier starts each screen
        // fresh.
        failedRefreshIsAskedForAgain(() -> start(HuodongActivity.class));
        failedRefreshIsAskedForAgain(() -> start(CheyouActivity.class));
    }
}
