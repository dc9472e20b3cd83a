/*
 * Exercises CollectionManager and HistoryManager on the Robolectric application context. Every
 * CarModel used here has a single quote in its id or name and in its price and logo, so each
 * insert, lookup and delete must carry quoted values intact. The collection test checks a full
 * field round-trip, insertion order and uncollect by id. The history test checks that a repeated
 * model id keeps one row and that deletion works by model id.
 */
package com.drarono.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.entity.CarModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The SQLite stores behind collections, history and model detail. */
public class CollectionHistoryTest extends AppTestBase {

    @Test
    public void collectUncollectAndQuotedValuesSurvive() {
        CollectionManager store = CollectionManager.getInstance(RuntimeEnvironment.getApplication());
        // Expects no row for this id before the first collect.
        assertFalse(store.isModelIdCollected("1013"));
        assertTrue(store.collect(model("1013", "O'Brien 1.4T")));
        assertTrue(store.collect(model("it's", "x")));
        assertTrue(store.isModelIdCollected("1013"));
        assertTrue(store.isModelIdCollected("it's"));
        List<CarModel> all = store.getCollections();
        assertEquals(2, all.size());
        // Index 0 is the first model collected, so the list is expected in insertion order.
        assertEquals("O'Brien 1.4T", all.get(0).modelname);
        // Price and logo come back exactly as model() set them, quotes included.
        assertEquals("原价：9'9万", all.get(0).price);
        assertEquals("img/a'.png", all.get(0).logo);
        assertTrue(store.uncollect("it's"));
        assertFalse(store.isModelIdCollected("it's"));
        // After the uncollect, only the first model remains.
        assertEquals("1013", store.getCollections().get(0).modelid);
    }

    @Test
    public void historyKeepsOneRowPerModelAndDeletesByModelId() {
        HistoryManager history = HistoryManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(history.addHistory(model("1013", "a'b")));
        // A second add for the same id still returns true. The next checks expect two rows in all,
        // with the first name kept, so the existing row is not replaced.
        assertTrue(history.addHistory(model("1013", "again")));
        assertTrue(history.addHistory(model("1'1", "c")));
        List<CarModel> all = history.getHistories();
        assertEquals(2, all.size());
        assertEquals("a'b", all.get(0).modelname);
        assertTrue(history.delHistoryByModelId("1'1"));
        assertFalse(history.isModelContained("1'1"));
        assertTrue(history.isModelContained("1013"));
        assertEquals(1, history.getHistories().size());
    }

    /**
     * Fills in a fixed price and logo, both containing a single quote, so every stored row carries
     * quoted text.
     */
    private static CarModel model(String id, String name) {
        CarModel m = new CarModel();
        m.modelid = id;
        m.modelname = name;
        m.price = "原价：9'9万";
        m.logo = "img/a'.png";
        return m;
    }
}
