/*
 * Sends a POST whose body Volley builds from a string map, and turns the reply body into a
 * JSONObject for the listener. The constructor fixes the method and both listeners, and getParams
 * feeds the body. parseNetworkResponse converts the raw bytes, and deliverResponse hands the
 * parsed object to the listener.
 */
package com.android.volley.toolbox.klower;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单方式提交参数的POST请求，返回JSON对象
 */
public class NormalPostRequest extends Request<JSONObject> {

    /**
     * Receives only successful parses; failures go to the error listener passed to the superclass.
     */
    private final Response.Listener<JSONObject> mListener;

    private final Map<String, String> mParams;

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    /**
     * Volley用这些参数生成application/x-www-form-urlencoded的请求体
     */
    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    /**
     * Decodes the bytes with the charset named in the response headers, then parses them. An
     * encoding or JSON failure becomes a ParseError result instead of a thrown exception. The
     * cache entry is built from the response headers.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
