/*
 * Sends JSON requests through a single shared Volley queue and hands each result back to a
 * JsonHook, tagged with the caller's key. Callers get the instance from instance(), then call a
 * request overload. GET-style calls put the essential device parameters and the caller's
 * parameters into the URL and use JsonObjectRequest. POST-style calls put only the essential
 * parameters in the URL and pass the map to NormalPostRequest. Both routes call the hook on
 * Volley's response or error callback.
 */
package com.android.volley.mware;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.klower.NormalPostRequest;
import com.lannenex.dianchebao.util.Constants;
import com.lannenex.dianchebao.util.DeviceUtil;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.VolleyQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class JsonRequestMware {

    /**
     * Lazily created by instance() and then shared by every caller.
     */
    private static JsonRequestMware sRequestMware;

    private Context mContext;

    private RequestQueue mRequestQueue;

    private JsonRequestMware(Context context) {
        // Keeps the application context, so the instance does not hold on to the Context it was
        // given, such as an Activity.
        mContext = context.getApplicationContext();
        mRequestQueue = VolleyQueue.getInstance(mContext);
    }

    public static JsonRequestMware instance(Context context) {
        // The check is done twice: the outer one skips locking once the instance exists, and the
        // inner one stops two threads that both saw null from each building one. The context is
        // only read on the first call; later calls ignore it.
        if (sRequestMware == null) {
            synchronized (JsonRequestMware.class) {
                if (sRequestMware == null) {
                    sRequestMware = new JsonRequestMware(context);
                }
            }
        }
        return sRequestMware;
    }

    public void request(String api, String key, JsonHook hook) {
        request(api, key, hook, null);
    }

    public void request(String api, HashMap<String, String> params, String key, JsonHook hook) {
        request(api, params, key, hook, false);
    }


    /**
     * With isPost false, params end up in the query string. With isPost true, they are handed to
     * the POST request and the URL gets only the essential parameters.
     */
    public void request(String api, HashMap<String, String> params, String key, JsonHook hook, boolean isPost) {
        if (isPost) {
            requestNormalPost(buildRequestURL(api, null), params, key, hook);
        } else {
            // Passing null as the JSON body makes Volley's JsonObjectRequest send a GET.
            request(buildRequestURL(api, params), key, hook, null);
        }

    }

    private void requestNormalPost(final String url, HashMap<String, String> params, final String key,
                                   final JsonHook hook) {

        LogUtil.debug("JsonRequestMware.requestNormalPost(),url=" + url);

        //创建一个请求
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The hook may be null, which makes the request fire-and-forget; the key is passed
                // back unchanged so one hook can tell concurrent requests apart.
                if (hook != null) {
                    hook.onResponse(key, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hook != null) {
                    hook.onErrorResponse(key, error);
                }
            }
        }, params);
        //这是volley的方法，将请求加入volley的请求队列
        mRequestQueue.add(request);
    }

    public void request(final String url, final String key, final JsonHook hook, JSONObject jsonRequest) {

        // url must already be complete, since it is not passed through buildRequestURL here. A
        // non-null jsonRequest makes JsonObjectRequest send it as a POST body.
        LogUtil.debug("JsonRequestMware.request(),url=" + url);

        //创建一个请求
        JsonObjectRequest request = new JsonObjectRequest(url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (hook != null) {
                    hook.onResponse(key, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hook != null) {
                    hook.onErrorResponse(key, error);
                }
            }
        });

        //这是volley的方法，将请求加入volley的请求队列
        mRequestQueue.add(request);
    }

    private String buildRequestURL(String api, HashMap<String, String> params) {
        return buildRequestURL(api, params, false);
    }

    private String buildRequestURL(String api, HashMap<String, String> params, boolean ispost) {
        StringBuilder builder;
        // Any api starting with "http" is taken as a full URL. Anything else is appended to the
        // server base, Constants.SERVER_URL.
        if (api != null && api.startsWith("http")) {
            // A null api falls through to the else branch, where StringBuilder appends the text
            // "null" after the base URL.
            builder = new StringBuilder(api);
        } else {
            builder = new StringBuilder(Constants.SERVER_URL);
            builder.append(api);
        }
        // Every current caller passes false here, so the essential parameters are always appended.
        if (!ispost) {
            builder.append(DeviceUtil.getEssentialParam(mContext));
            if (params != null && !params.isEmpty()) {
                // Keys and values are appended as they are, without URL encoding, and HashMap
                // gives no fixed order. For example, api "user/info" with {id=7} gives SERVER_URL
                // + "user/info" + the essential parameters + "&id=7".
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.append('&');
                    builder.append(entry.getKey());
                    builder.append('=');
                    builder.append(entry.getValue());
                }
            }
        }

        return builder.toString();
    }

    /**
     * Adds Volley's ClearCacheRequest to the queue with no completion callback, so the caller is
     * not told when the cache is cleared.
     */
    public void requestClearChache() {
        ClearCacheRequest clearCacheRequest = new ClearCacheRequest(mRequestQueue.getCache(), null);
        mRequestQueue.add(clearCacheRequest);
    }

    /**
     * Each method receives the key given to request(), letting one hook serve several requests.
     */
    public interface JsonHook {

        void onResponse(String key, JSONObject response);

        void onErrorResponse(String key, VolleyError error);
    }
}
