/*
 * Checks the home screen's tools and more tabs: the tool grid's labels and icons, the name and
 * server URL that a tool tap passes on, the page the tool screen then loads, and the screen each
 * more entry opens. The tab helper builds a fresh HomeActivity and returns the content intent of
 * the chosen tab, so every screen is started exactly as the tab host would start it.
 */
package com.lannenex.dianchebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;

import org.junit.Test;

/** Tools tab and tool page, more tab. */
public class ToolMoreTest extends AppTestBase {

    /**
     * The index follows the home's tab order, where 2 is the tools tab and 3 the more tab.
     */
    private static Intent tab(int index) {
        TabHost tabs = start(HomeActivity.class).getTabHost();
        tabs.setCurrentTab(index);
        return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
    }

    @Test
    public void toolGridOpensTheToolPage() {
        ToolActivity tools = start(ToolActivity.class, tab(2));
        assertEquals("工具", text(tools, R.id.nav_title));
        GridView grid = tools.findViewById(R.id.tool_list);
        // The grid's adapter may not be set yet when the activity starts, so the test waits before
        // counting rows.
        waitFor(() -> grid.getAdapter() != null);
        String[] names = {"商业保险", "打车", "查违章", "关于我们", "小常识"};
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(grid.getAdapter().getView(i, null, grid), R.id.name));
        }
        ImageView icon = grid.getAdapter().getView(2, null, grid).findViewById(R.id.icon);
        assertEquals(R.drawable.icon_weizhang, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Index 2 is the row whose label and icon were checked above; the clicked view, position
        // and id all point at that row.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent open = nextStarted(tools);
        assertEquals("查违章", open.getStringExtra("name"));
        // The URL is built on the SERVER base, and the tool page must both show the passed name as
        // its title and load that exact URL in its WebView.
        assertEquals(SERVER + "/html/tool/weizhang.html", open.getStringExtra("url"));
        ToolSubActivity page = start(ToolSubActivity.class, open);
        assertEquals("查违章", text(page, R.id.nav_title));
        WebView web = page.findViewById(R.id.web);
        assertEquals(SERVER + "/html/tool/weizhang.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void moreEntriesOpenTheirScreens() {
        MoreActivity more = start(MoreActivity.class, tab(3));
        int[] ids = {R.id.more_compare, R.id.more_collect, R.id.more_history, R.id.more_about};
        // Collect and history both open MyCollection; the collection extra tells them apart.
        Class<?>[] screens = {MyCompare.class, MyCollection.class, MyCollection.class, ToolSubActivity.class};
        Intent[] opened = new Intent[4];
        for (int i = 0; i < 4; i++) {
            more.findViewById(ids[i]).performClick();
            opened[i] = nextStarted(more);
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        assertTrue(opened[1].getBooleanExtra("collection", true));
        // The default is true, so this check fails unless the history intent really carries false.
        assertFalse(opened[2].getBooleanExtra("collection", true));
        assertEquals("关于我们", opened[3].getStringExtra("name"));
        // The about entry reuses the tool page, passing its own name and URL.
        assertEquals(SERVER + "/html/car/37/29.html", opened[3].getStringExtra("url"));
    }
}
