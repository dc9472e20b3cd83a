/*
 * Static shop state that FoursHomeActivity sets and the tab activities read.
 */
package com.lannenex.dianchebao.activity.fours;

import com.lannenex.dianchebao.entity.ShopInfo;

public class FoursMemory {
    // 4S店Id
    public static String sShopid;

    public static ShopInfo shopInfo;

    public static int statusHeight;
}
