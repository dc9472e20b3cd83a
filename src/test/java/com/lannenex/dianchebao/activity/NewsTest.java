/*
 * Tests the news list (MoreNewsActivity), article likes (ContentInfoActivity) and the promotions
 * tab (SpecialPromotActivity), including their XListView paging. rows() counts data rows in the
 * wrapped adapter. tapFooter clicks the last adapter view, which is the load-more footer. tapRow
 * clicks an adapter position, where 0 is the header, and returns the intent that click started.
 * The last two tests use intercept to make page requests fail or come back empty.
 */
package com.lannenex.dianchebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** News, article and like, promotions tab; paging with page roll-back. */
public class NewsTest extends AppTestBase {

    private static ListView list(Activity a) {
        return a.findViewById(R.id.spe_list);
    }

    private static int rows(Activity a) {
        return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
    }

    private static void tapFooter(Activity a) {
        ListView l = list(a);
        // The last position of the header-wrapping adapter is the footer view.
        l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
    }

    private static Intent tapRow(Activity a, int pos) {
        ListView l = list(a);
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        idle();
        return nextStarted(a);
    }

    @Test
    public void newsPagesByTwentyAndRefreshes() {
        MoreNewsActivity news = start(MoreNewsActivity.class);
        assertEquals("新闻资讯", text(news, R.id.nav_title));
        waitFor(() -> rows(news) == 20);
        tapFooter(news);
        // The footer loads page 2, which adds 3 rows to the first 20.
        waitFor(() -> rows(news) == 23);
        pull(list(news), 50, 150, 250, 350, 350);
        // The pull refreshes the list back to page 1 only, so it drops to 20 rows.
        waitFor(() -> rows(news) == 20);
        assertEquals("扬州车市六月迎来购车小高峰", text(list(news).getAdapter().getView(1, null, list(news)), R.id.car_desc));
    }

    @Test
    public void likeCountsOnceAndStaysDisabled() {
        MoreNewsActivity news = start(MoreNewsActivity.class);
        waitFor(() -> rows(news) == 20);
        // Adapter position 17 opens the item with iid "17".
        Intent open = tapRow(news, 17);
        assertEquals("17", open.getStringExtra("info_iid"));
        ContentInfoActivity article = start(ContentInfoActivity.class, open);
        assertEquals("新闻详情", text(article, R.id.nav_title));
        waitFor(() -> !text(article, R.id.good_count).isEmpty());
        // The count is read before liking; parseInt fails the test if the text is not a number.
        int count = Integer.parseInt(text(article, R.id.good_count));
        WebView web = article.findViewById(R.id.web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>"));
        ImageView good = article.findViewById(R.id.good_action);
        // getCurrent picks the state drawable shown now; the identity check after the like shows
        // the image changed.
        Drawable unliked = good.getDrawable().getCurrent();
        assertTrue(good.isEnabled());
        good.performClick();
        waitFor(() -> "成功点赞".equals(toast()));
        assertEquals(String.valueOf(count + 1), text(article, R.id.good_count));
        assertFalse(good.isEnabled());
        assertNotSame(unliked, good.getDrawable().getCurrent());

        // A new article activity opened with the same intent shows the raised count and a disabled
        // button, so the like outlasts the activity.
        ContentInfoActivity again = start(ContentInfoActivity.class, open);
        waitFor(() -> !text(again, R.id.good_count).isEmpty());
        assertEquals(String.valueOf(count + 1), text(again, R.id.good_count));
        assertFalse(again.findViewById(R.id.good_action).isEnabled());
    }

    @Test
    public void promotionsTabPagesAndOpensDetails() {
        HomeActivity home = start(HomeActivity.class);
        home.getTabHost().setCurrentTab(1);
        SpecialPromotActivity promo = start(SpecialPromotActivity.class,
                shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
        assertEquals("特惠", text(promo, R.id.nav_title));
        waitFor(() -> rows(promo) == 20);
        // Position 0 is the header, so tapping it starts nothing.
        assertNull(tapRow(promo, 0));
        Intent open = tapRow(promo, 2);
        assertEquals(ContentInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("特惠详情", open.getStringExtra("info_title"));
        assertEquals("2", open.getStringExtra("info_channelId"));
        assertEquals("2", open.getStringExtra("info_iid"));
        tapFooter(promo);
        waitFor(() -> rows(promo) == 23);
    }

    @Test
    public void emptyOrFailedPageIsAskedForAgain() throws Exception {
        List<String> urls = intercept("page=", delivered -> {
            MoreNewsActivity news = start(MoreNewsActivity.class);
            waitFor(() -> delivered.size() == 1);
            // The page 2 request fails: rows stay at 20 and the footer's progress bar is hidden
            // again.
            reply = "error";
            tapFooter(news);
            waitFor(() -> delivered.size() == 2);
            assertEquals(20, rows(news));
            ListView l = list(news);
            View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
            assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
            reply = null;
            // The retry asks for page 2 again and brings the total to 23 rows.
            tapFooter(news);
            waitFor(() -> delivered.size() == 3);
            // Page 3 comes back empty both times: rows stay at 23 and the next load asks for page
            // 3 again instead of moving to page 4.
            for (int done = 4; done <= 5; done++) {
                news.onLoadMore();
                // A copy, because the lambda needs an effectively final value.
                int n = done;
                waitFor(() -> delivered.size() == n);
                assertEquals(23, rows(news));
            }
        });
        // Deliveries in order: the first load, the failed page 2, its retry, then page 3 twice.
        assertEquals(Arrays.asList("1", "2", "2", "3", "3"), pages(urls));
    }

    @Test
    public void refreshThatFailsOrIsRefusedStopsAndIsAskedForAgain() throws Exception {
        // Each call runs its own intercept and opens a fresh activity, so the two paged lists are
        // checked the same way.
        failedRefreshIsAskedForAgain(() -> start(MoreNewsActivity.class));
        failedRefreshIsAskedForAgain(() -> start(SpecialPromotActivity.class));
    }
}
