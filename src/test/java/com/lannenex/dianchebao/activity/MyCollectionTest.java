/*
 * Tests the MyCollection page in both of its modes, reached from MoreActivity's collection and
 * history entries. Data goes straight into the SQLite-backed CollectionManager and HistoryManager,
 * which resetApp rebuilds for each test. rows() unwraps the HeaderViewListAdapter, so its
 * positions and counts skip the list header and footer. deleteRow long-presses a ListView position
 * and confirms the dialog.
 */
package com.lannenex.dianchebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarono.db.CollectionManager;
import com.drarono.db.HistoryManager;
import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.fours.CarModelDetailActivity;
import com.lannenex.dianchebao.entity.CarModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Collections and history from SQLite. */
public class MyCollectionTest extends AppTestBase {

    @Test
    public void collectionsOpenAModelAndDeleteOnLongPressHistoryModeShowsHistory() {
        MoreActivity more = start(MoreActivity.class);
        CollectionManager collections = CollectionManager.getInstance(more);
        collections.collect(model("1011", "1.6L 手动舒适版"));
        collections.collect(model("1013", "1.4TSI DSG豪华版"));
        more.findViewById(R.id.more_collect).performClick();
        MyCollection page = start(MyCollection.class, nextStarted(more));
        assertEquals(more.getString(R.string.my_collection), text(page, R.id.nav_title));
        ListView list = page.findViewById(R.id.collection_list);
        // The wrapped adapter keeps the order of collecting, so the second model is at index 1.
        assertEquals(2, rows(list).getCount());
        assertEquals("1.4TSI DSG豪华版", text(rows(list).getView(1, null, list), R.id.name));

        // ListView position 2 is data row 1 once the header at position 0 is counted, so it opens
        // model 1013.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent detail = nextStarted(page);
        assertEquals(CarModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1013", ((CarModel) detail.getSerializableExtra("car_model")).modelid);

        // Long-pressing ListView position 1 removes the first data row, model 1011, from both the
        // list and the database.
        deleteRow(list, 1);
        assertFalse(collections.isModelIdCollected("1011"));
        assertTrue(collections.isModelIdCollected("1013"));
        assertEquals(1, rows(list).getCount());
        assertEquals("1013", ((CarModel) rows(list).getItem(0)).modelid);

        // History is a separate store; deleting its row later must leave collection 1013 in place.
        HistoryManager history = HistoryManager.getInstance(more);
        history.addHistory(model("1021", "1.6L 手动风尚版"));
        more.findViewById(R.id.more_history).performClick();
        MyCollection historyPage = start(MyCollection.class, nextStarted(more));
        assertEquals(more.getString(R.string.my_history), text(historyPage, R.id.nav_title));
        list = historyPage.findViewById(R.id.collection_list);
        assertEquals(1, rows(list).getCount());
        assertEquals("1.6L 手动风尚版", text(rows(list).getView(0, null, list), R.id.name));
        deleteRow(list, 1);
        assertFalse(history.isModelContained("1021"));
        assertEquals(0, rows(list).getCount());
        assertTrue(collections.isModelIdCollected("1013"));
    }

    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void deleteRow(ListView list, int position) {
        // The listener is called with a null view and with the position as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the confirm button posted, so the list shows the deletion before the asserts.
        idle();
    }

    /**
     * Package-private so that MyCompareTest can reuse it; only the id and the name are set.
     */
    static CarModel model(String id, String name) {
        CarModel m = new CarModel();
        m.modelid = id;
        m.modelname = name;
        return m;
    }
}
