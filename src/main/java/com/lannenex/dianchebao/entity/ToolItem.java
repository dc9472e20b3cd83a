/*
 * Maps tool display names to drawable ids, with NULL as the fallback entry whose id is 0.
 */
package com.lannenex.dianchebao.entity;

import com.lannenex.dianchebao.R;

public enum ToolItem {
    INSURANCE("商业保险", R.drawable.icon_baoxian),
    TAXI("打车", R.drawable.icon_dache),
    WEIZHANG("查违章", R.drawable.icon_weizhang),
    ABOUT("关于我们", R.drawable.icon_aboutus),
    COMMON("小常识", R.drawable.icon_common),
    NULL("", 0);
    public String name;
    public int resId;

    private ToolItem(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    /**
     * Uses an exact, case-sensitive match on name, and an unknown or null name returns 0; for
     * example, getResourceId("打车") gives R.drawable.icon_dache.
     */
    public static int getResourceId(String name) {
        for (ToolItem item : ToolItem.values()) {
            if (item.name.equals(name)) {
                return item.resId;
            }
        }
        return NULL.resId;
    }
}
