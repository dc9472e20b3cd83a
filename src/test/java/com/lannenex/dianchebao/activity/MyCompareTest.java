/*
 * Tests selection, comparing and deleting on MyCompare, and how ComparisonActivity shows two
 * models. openMyCompare adds three models to ComparisonCache, which resetApp empties, and reaches
 * MyCompare through MoreActivity. tap clicks a laid-out child row, so positions are child indices.
 * icon reads which drawable resource the row's choice mark was created from.
 */
package com.lannenex.dianchebao.activity;

import static com.lannenex.dianchebao.activity.MyCollectionTest.model;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.util.ComparisonCache;
import com.lannenex.dianchebao.view.ComparisonContentView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** My comparisons, comparison result. */
public class MyCompareTest extends AppTestBase {

    @Test
    public void tapsSelectAtMostTwoCompareNeedsTwoAndLongPressDeletes() {
        MyCompare page = openMyCompare();
        ListView list = page.findViewById(R.id.c_list);
        // Children are laid-out row views; three rows means one per cached model, with no header
        // row.
        assertEquals(3, list.getChildCount());
        page.findViewById(R.id.btn_compare).performClick();
        assertEquals("请添加需要对比的车型", toast());

        View first = tap(list, 0);
        assertEquals(R.drawable.icon_selected, icon(first));
        tap(list, 0);
        assertEquals(R.drawable.icon_unslected, icon(first));
        // Only one row is selected, so compare still asks for more models.
        tap(list, 2);
        page.findViewById(R.id.btn_compare).performClick();
        assertEquals("请添加需要对比的车型", toast());
        tap(list, 0);
        // Rows 2 and 0 are already selected, so a third pick is refused with a toast and its mark
        // stays unselected.
        View third = tap(list, 1);
        assertEquals("最多对比二条", toast());
        assertEquals(R.drawable.icon_unslected, icon(third));

        page.findViewById(R.id.btn_compare).performClick();
        Intent intent = nextStarted(page);
        assertEquals(ComparisonActivity.class.getName(), intent.getComponent().getClassName());
        // The extras follow the order of selection, not list order: row 2 (1013) was picked before
        // row 0 (1011).
        assertEquals("1013", intent.getStringExtra("model1"));
        assertEquals("1011", intent.getStringExtra("model2"));
        assertEquals("1013", ((CarModel) intent.getSerializableExtra("compare1")).modelid);
        assertEquals("1011", ((CarModel) intent.getSerializableExtra("compare2")).modelid);

        // Confirming a long-press on position 1 removes 1012 from the cache and the list, so 1013
        // moves up to row 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, ComparisonCache.getComparisons().size());
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("1.4TSI DSG豪华版", text(rows.getView(1, null, list), R.id.name));
    }

    @Test
    public void comparisonShowsSharedGroupsWithBothModelsValues() {
        MyCompare page = openMyCompare();
        ListView list = page.findViewById(R.id.c_list);
        tap(list, 0);
        tap(list, 2);
        page.findViewById(R.id.btn_compare).performClick();
        // Rows 0 and 2 were picked in that order, so 1011 shows as name1 and 1013 as name2.
        ComparisonActivity result = start(ComparisonActivity.class, nextStarted(page));
        assertEquals("1.6L 手动舒适版", text(result, R.id.name1));
        assertEquals("1.4TSI DSG豪华版", text(result, R.id.name2));
        LinearLayout content = result.findViewById(R.id.content);
        // The groups arrive with the reply; until then content holds only its first child.
        waitFor(() -> content.getChildCount() > 1);

        String[] groups = {"基本信息", "车身", "安全装备", "舒适配置", "保修政策", "金融方案"};
        int[] sizes = {7, 4, 4, 4, 3, 3};
        // Child 0 is not a group, so group i sits at child i + 1; assertRow's group argument is
        // this child index.
        assertEquals(groups.length + 1, content.getChildCount());
        for (int i = 0; i < groups.length; i++) {
            ComparisonContentView group = (ComparisonContentView) content.getChildAt(i + 1);
            assertEquals(groups[i], text(group, R.id.title));
            assertEquals(sizes[i], ((ListView) group.findViewById(R.id.list)).getAdapter().getCount());
        }
        assertRow(content, 1, 0, "厂商指导价", "11.99万", "15.99万");
        assertRow(content, 1, 3, "发动机", "1.6L 110马力 L4", "1.4T 131马力 L4");
        assertRow(content, 4, 0, "定速巡航", "-", "●");
    }

    private static void assertRow(LinearLayout content, int group, int row, String name, String value, String value2) {
        ListView list = content.getChildAt(group).findViewById(R.id.list);
        View v = list.getAdapter().getView(row, null, list);
        assertEquals(name, text(v, R.id.name));
        assertEquals(value, text(v, R.id.value));
        assertEquals(value2, text(v, R.id.value2));
    }

    private static MyCompare openMyCompare() {
        ComparisonCache.addComparison(model("1011", "1.6L 手动舒适版"));
        ComparisonCache.addComparison(model("1012", "1.6L 自动舒适版"));
        ComparisonCache.addComparison(model("1013", "1.4TSI DSG豪华版"));
        MoreActivity more = start(MoreActivity.class);
        more.findViewById(R.id.more_compare).performClick();
        return start(MyCompare.class, nextStarted(more));
    }

    private static View tap(ListView list, int position) {
        // Child index equals adapter position only while the list is not scrolled.
        View row = list.getChildAt(position);
        list.performItemClick(row, position, position);
        return row;
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.compare_choice)).getDrawable()).getCreatedFromResId();
    }
}
