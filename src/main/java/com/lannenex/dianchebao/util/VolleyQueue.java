/*
 * Keeps one Volley RequestQueue for the whole process, created lazily under the class lock from
 * the application context so that no activity is held. Later calls ignore their context argument.
 */
package com.lannenex.dianchebao.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列
 */
public final class VolleyQueue {

    private static RequestQueue sRequestQueue;

    private VolleyQueue() {
    }

    /**
     * 第一次调用时用application context创建队列，之后都返回同一个队列
     */
    public static synchronized RequestQueue getInstance(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }
}
