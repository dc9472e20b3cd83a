/*
 * Drives the app's entry flow under Robolectric: the splash screen clears the comparison cache
 * and, after its delay, starts the tabbed home and finishes. The home's radio buttons switch tabs
 * and swap text colour and icons, and root pages need two back presses to close. Each test
 * launches activities with start from the base class and reads the intents they start through
 * nextStarted. Timed behaviour is checked on both sides of its deadline by advancing the main
 * looper's clock by hand.
 */
package com.lannenex.dianchebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.util.ComparisonCache;

import java.time.Duration;

import org.junit.Test;

/** Start, home tabs, back twice on a root page. */
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensHomeAfterThreeSecondsAndResetsComparisons() {
        CarModel model = new CarModel();
        model.modelid = "1011";
        // Seeding one model gives the null check below meaning: it proves the splash cleared an
        // existing comparison, not that the cache started empty.
        ComparisonCache.addComparison(model);
        SplashActivity splash = start(SplashActivity.class);
        assertNull(ComparisonCache.getComparisons());

        // 2900 ms and then another 200 ms (3100 in all) bracket a three-second delay: nothing may
        // be started before it, and the home intent must exist after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // HomeActivity is started with the splash's own intent, so the home opens on its default
        // tab as the user would see it.
        HomeActivity home = start(HomeActivity.class, next);
        TabHost tabs = home.getTabHost();
        assertEquals("fours", tabs.getCurrentTabTag());
        Class<?>[] screens = {FourSActivity.class, SpecialPromotActivity.class, ToolActivity.class, MoreActivity.class};
        // Walking from the last tab down to the first makes every setCurrentTab a real change,
        // including index 0 reached from 1, so each content intent read back belongs to the tab
        // just chosen.
        for (int i = 3; i >= 0; i--) {
            tabs.setCurrentTab(i);
            assertEquals(screens[i].getName(),
                    shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
        }
    }

    @Test
    public void radioButtonsSwitchTabsAndMarkTheCheckedOne() {
        HomeActivity home = start(HomeActivity.class);
        RadioButton tool = home.findViewById(R.id.main_tab_tool);
        RadioButton four = home.findViewById(R.id.main_tab_four);
        tool.performClick();
        assertEquals("tool", home.getTabHost().getCurrentTabTag());
        assertEquals(Color.WHITE, tool.getCurrentTextColor());
        // The top compound drawable (index 1) of the checked tool button must come from the
        // clicked icon resource; both sides are compared by the resource the drawable was created
        // from.
        assertEquals(shadowOf(home.getResources().getDrawable(R.drawable.icon_tools_click)).getCreatedFromResId(),
                shadowOf(tool.getCompoundDrawables()[1]).getCreatedFromResId());
        // The unchecked four button keeps its plain icon.
        assertEquals(R.drawable.icon_recommend, shadowOf(four.getCompoundDrawables()[1]).getCreatedFromResId());
        ((RadioButton) home.findViewById(R.id.main_tab_more)).performClick();
        assertEquals("more", home.getTabHost().getCurrentTabTag());
        // Moving to the more tab must give the tool button its plain icon back, so the icon swap
        // works in both directions.
        assertEquals(R.drawable.icon_tools, shadowOf(tool.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesARootPage() {
        MoreActivity more = start(MoreActivity.class);
        // The first press, four seconds in, must only show the toast and keep the page open; the
        // second press, one second later and so inside three seconds, finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        more.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertFalse(more.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        more.onBackPressed();
        assertTrue(more.isFinishing());

        // SearchActivity is not treated as a root page: a single back press finishes it.
        SearchActivity search = start(SearchActivity.class);
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }
}
