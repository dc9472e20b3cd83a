/*
 * Opens FoursHomeActivity for a shop, passing both its shopId string and the whole serializable
 * ShopInfo as extras.
 */
package com.lannenex.dianchebao.util;

import android.content.Context;
import android.content.Intent;

import com.lannenex.dianchebao.activity.fours.FoursHomeActivity;
import com.lannenex.dianchebao.entity.ShopInfo;

public final class EntranceUtil {

    public static void goFoursHome(Context context, ShopInfo shopInfo) {
        Intent intent = new Intent(context, FoursHomeActivity.class);
        intent.putExtra("shopId", shopInfo.shopId);
        intent.putExtra("shop_info",shopInfo);
        // No FLAG_ACTIVITY_NEW_TASK is set, so context is expected to be an Activity.
        context.startActivity(intent);
    }

}
