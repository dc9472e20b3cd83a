/*
 * Supplies device-derived values for server requests and for screen layout. getEssentialParam
 * builds, once per process, the query string of sign, client type, app version and device id,
 * using getUUID and the cached getVersion. initStatusHeight measures the status bar and stores the
 * result in FoursMemory.statusHeight.
 */
package com.lannenex.dianchebao.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.telephony.TelephonyManager;

import com.lannenex.dianchebao.activity.fours.FoursMemory;

import java.lang.reflect.Field;

public final class DeviceUtil {

    public static String getUUID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getDeviceId();
    }

    private static String version;

    private static String getVersion(Context context) {
        if (version == null) {
            try {
                // On NameNotFoundException, version stays null, so the lookup is tried again on
                // the next call.
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e1) {
            }
        }
        return version;
    }

    private static final String PARAM_STR = "?sign=%s&clietType=Android&version=%s&uuid=%s";
    private static String param;

    public static String getEssentialParam(Context context) {
        String result;
        // Once cached, the string never changes, even if a later device id or version lookup would
        // give another value.
        if (param != null) {
            result = param;
        } else {
            String uuid = DeviceUtil.getUUID(context);
            String sign = EncryptUtil.getMD5(Constants.SERVERPWD + uuid);
            String version = DeviceUtil.getVersion(context);
            // Produces, for example,
            // ?sign=<md5>&clietType=Android&version=<versionName>&uuid=<device id>, ready to
            // append to a path that has no query.
            param = String.format(PARAM_STR, sign, version, uuid);
            result = param;
        }
        return result;
    }

    /**
     * 获取状态栏高度
     */
    public static void initStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        FoursMemory.statusHeight = frame.top;
        // frame.top can be 0, for example before the window is laid out; the fallback reads the
        // internal status_bar_height dimension id by reflection and converts it to pixels, leaving
        // 0 if anything throws.
        if (FoursMemory.statusHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                FoursMemory.statusHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
