package com.lannenex.dianchebao.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.lannenex.dianchebao.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** SideBar letter lookup behind the city list and the shop's car series. */
public class SideBarTest extends AppTestBase {

    @Test
    public void lettersAreAddedOnceInOrder() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication(), null);
        List<String> touched = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(touched::add);
        bar.layout(0, 0, 30, 300);
        for (String letter : new String[] {"G", "L", "G", "P"}) {
            bar.addLetter(letter);
        }
        touch(bar, MotionEvent.ACTION_DOWN, 10);
        touch(bar, MotionEvent.ACTION_MOVE, 150);
        touch(bar, MotionEvent.ACTION_MOVE, 299);
        assertEquals(List.of("G", "L", "P"), touched);
    }

    private static void touch(SideBar bar, int action, float y) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
    }
}
