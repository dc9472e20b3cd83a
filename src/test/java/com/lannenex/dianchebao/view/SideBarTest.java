package com.lannenex.dianchebao.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lannenex.dianchebao.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** SideBar letter lookup behind J4 and J17. */
public class SideBarTest extends AppTestBase {

    @Test
    public void lettersOnceInOrderTouchShowsTheLetterAndReleaseHidesIt() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        TextView shown = new TextView(RuntimeEnvironment.getApplication());
        List<String> touched = new ArrayList<>();
        bar.setTextView(shown);
        bar.setOnTouchingLetterChangedListener(touched::add);
        bar.layout(0, 0, 30, 300);
        for (String letter : new String[] {"G", "L", "G", "P"}) {
            bar.addLetter(letter);
        }
        touch(bar, MotionEvent.ACTION_DOWN, 10);
        touch(bar, MotionEvent.ACTION_MOVE, 90);
        assertEquals("G", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        touch(bar, MotionEvent.ACTION_MOVE, 150);
        touch(bar, MotionEvent.ACTION_MOVE, 299);
        touch(bar, MotionEvent.ACTION_MOVE, 400);
        assertEquals(List.of("G", "L", "P"), touched);
        assertEquals("P", shown.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, 400);
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }

    private static void touch(SideBar bar, int action, float y) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
    }
}
