package com.lannenex.dianchebao.view.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lannenex.dianchebao.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** XListView's pull to refresh and load-more footer, behind the paged lists. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private XListView list;
    private int refreshes;
    private int loads;

    @Before
    public void showList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(host, null);
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Collections.nCopies(30, "row")));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pull(int... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
    }

    private String headerHint() {
        return ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString();
    }

    @Test
    public void onlyAPullPastTheHeaderHeightRefreshes() {
        pull(50, 130, 130);
        assertEquals(0, refreshes);
        assertEquals("下拉刷新", headerHint());
        pull(50, 250, 450, 450);
        assertEquals(1, refreshes);
        assertEquals("正在加载...", headerHint());
        View header = list.findViewById(R.id.xlistview_header_content);
        assertTrue(header.getLayoutParams().height > 0);
        list.stopRefresh();
        assertEquals(0, header.getLayoutParams().height);
    }

    @Test
    public void footerLoadsMoreOnlyWhileEnabledAndNeitherEndIsAnItem() {
        ListAdapter adapter = list.getAdapter();
        int last = adapter.getCount() - 1;
        assertEquals(32, adapter.getCount());
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(last));
        assertTrue(adapter.isEnabled(1));
        View footer = adapter.getView(last, null, list);
        assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
        footer.performClick();
        assertEquals(0, loads);
        list.setPullLoadEnable(true);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
        footer.performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);
    }
}
