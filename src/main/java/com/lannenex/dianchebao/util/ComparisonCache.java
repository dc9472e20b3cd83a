/*
 * Keeps one static, process-wide list of at most ten CarModel entries chosen for comparison. Two
 * entries count as the same when equals matches or when their modelid strings match, so adding,
 * checking and removing each apply both tests through getModelById.
 */
package com.lannenex.dianchebao.util;

import com.lannenex.dianchebao.entity.CarModel;

import java.util.ArrayList;

public class ComparisonCache {

    // 最大数量
    public static final int MAX_COUNT = 10;

    private static ArrayList<CarModel> sCacheObjects = new ArrayList<CarModel>(
            MAX_COUNT);

    /**
     * 添加车款对比
     */
    public static boolean addComparison(CarModel object) {
        boolean result = false;
        // Rejects the add when the list is full or the model is already present; object.modelid
        // must be non-null because getModelById calls equals on it.
        if (sCacheObjects.size() < MAX_COUNT && !sCacheObjects.contains(object) && getModelById(object.modelid) == null) {
            sCacheObjects.add(object);
            result = true;
        }
        return result;
    }

    /**
     * 是否已对比
     */
    public static boolean isComparisionAdded(CarModel carModel) {
        return getModelById(carModel.modelid) != null || sCacheObjects.contains(carModel);
    }

    public static boolean isFull() {
        return sCacheObjects.size() == MAX_COUNT;
    }

    public static ArrayList<CarModel> getComparisons() {
        // Returns null rather than an empty list when nothing is cached; otherwise it returns a
        // new list that callers can change without touching the cache.
        ArrayList<CarModel> result = null;
        if (!sCacheObjects.isEmpty()) {
            result = new ArrayList<CarModel>(sCacheObjects.size());
            for (CarModel object : sCacheObjects) {
                result.add(object);
            }
        }
        return result;
    }

    public static void reset() {
        if (sCacheObjects != null) {
            sCacheObjects.clear();
        }
    }

    /**
     * 移除车款对比
     */
    public static void remove(int position) {
        // Positions at or past the end are ignored; callers must pass a non-negative position.
        if (!sCacheObjects.isEmpty() && position < sCacheObjects.size()) {
            sCacheObjects. remove(position);
        }
    }

    /**
     * 移除车款对比
     */
    public static void remove(CarModel object) {
        // Falls back to a modelid match, so a different instance that describes the same model is
        // still removed.
        boolean result = sCacheObjects.remove(object);
        if (!result) {
            CarModel removeItem = getModelById(object.modelid);
            if (removeItem != null) {
                sCacheObjects.remove(removeItem);
            }
        }
    }

    private static CarModel getModelById(String modelid) {
        CarModel result = null;
        for (CarModel model : sCacheObjects) {
            if (modelid.equals(model.modelid)) {
                result = model;
                break;
            }
        }
        return result;
    }
}
