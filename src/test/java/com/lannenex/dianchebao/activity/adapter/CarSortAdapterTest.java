/*
 * Checks CarSortAdapter's letter index and section headers over four car series sorted by first
 * letter. getPositionForSection returns the first row that has a letter, or -1 when no row does.
 * getView shows the letter header only on that first row and hides it on the rows that follow.
 */
package com.lannenex.dianchebao.activity.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.CarSeries;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** CarSortAdapter letter lookup and headers behind the shop's car series. */
public class CarSortAdapterTest extends AppTestBase {

    @Test
    public void firstRowOfALetterOwnsTheHeaderAndTheSection() {
        List<CarSeries> series = new ArrayList<>();
        // Each string packs the letter and the series name; trim drops the space in the last one.
        // The letters H, K, K and R put the two K rows at positions 1 and 2.
        for (String s : new String[] {"H汉兰达", "K卡罗拉", "K凯美瑞", "R RAV4"}) {
            CarSeries c = new CarSeries();
            c.firstletter = s.substring(0, 1);
            c.seriesname = s.substring(1).trim();
            series.add(c);
        }
        CarSortAdapter adapter = new CarSortAdapter(RuntimeEnvironment.getApplication(), series, null);
        assertEquals(1, adapter.getPositionForSection('K'));
        assertEquals(3, adapter.getPositionForSection('R'));
        // No row starts with Z, so the lookup gives -1.
        assertEquals(-1, adapter.getPositionForSection('Z'));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        int[] visible = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
        View row = null;
        for (int i = 0; i < visible.length; i++) {
            // Row 2 reuses the view built for row 1, whose header was visible, so this also proves
            // that a recycled header is hidden again when the letter repeats.
            row = adapter.getView(i, i == 2 ? row : null, parent);
            assertEquals(visible[i], row.findViewById(R.id.catalog).getVisibility());
            assertEquals(series.get(i).seriesname, text(row, R.id.name));
        }
        // The last row's header shows its own letter.
        assertEquals("R", text(row, R.id.catalog));
    }
}
