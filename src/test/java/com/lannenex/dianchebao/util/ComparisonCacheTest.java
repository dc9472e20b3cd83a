package com.lannenex.dianchebao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannenex.dianchebao.entity.CarModel;

import org.junit.Test;

/** ComparisonCache rules behind my comparisons and model detail. */
public class ComparisonCacheTest {

    @Test
    public void noDuplicatesTenAtMostAndRemovalByObjectCopyOrIndex() {
        ComparisonCache.reset();
        assertNull(ComparisonCache.getComparisons());
        CarModel first = model("1");
        assertTrue(ComparisonCache.addComparison(first));
        assertFalse(ComparisonCache.addComparison(first));
        assertFalse(ComparisonCache.addComparison(model("1")));
        assertTrue(ComparisonCache.isComparisionAdded(model("1")));
        for (int i = 2; i <= 10; i++) {
            assertFalse(ComparisonCache.isFull());
            assertTrue(ComparisonCache.addComparison(model(String.valueOf(i))));
        }
        assertTrue(ComparisonCache.isFull());
        assertFalse(ComparisonCache.addComparison(model("11")));
        assertEquals(10, ComparisonCache.getComparisons().size());

        ComparisonCache.remove(first);
        ComparisonCache.remove(model("2"));
        assertFalse(ComparisonCache.isComparisionAdded(first));
        assertFalse(ComparisonCache.isComparisionAdded(model("2")));
        assertFalse(ComparisonCache.isFull());
        ComparisonCache.remove(8);
        assertEquals(8, ComparisonCache.getComparisons().size());
        ComparisonCache.remove(0);
        assertEquals("4", ComparisonCache.getComparisons().get(0).modelid);
    }

    private static CarModel model(String id) {
        CarModel m = new CarModel();
        m.modelid = id;
        return m;
    }
}
