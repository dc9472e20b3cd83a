/*
 * Checks the URLs and bodies that JsonRequestMware builds. The test swaps VolleyQueue's shared
 * queue for one whose network records each request by URL and answers every request with the same
 * JSON. It sends three requests: a relative path with params, a full URL with null params, and a
 * relative path with params plus a trailing true argument. It waits until the hook has seen all
 * three before comparing. The original queue is fetched first and put back in finally so later
 * tests get it.
 */
package com.android.volley.mware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.util.Constants;
import com.lannenex.dianchebao.util.VolleyQueue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** URL building under every request of every job: device params, then the caller's; full URLs as given; POST bodies. */
public class JsonRequestMwareTest extends AppTestBase {

    @Test
    public void urlCarriesDeviceParamsThenTheCallersOwn() throws Exception {
        // The network lambda runs on the queue's dispatcher threads, so the map must accept
        // concurrent puts.
        Map<String, Request<?>> sent = new ConcurrentHashMap<>();
        // NoCache makes every request reach the lambda, which returns a success code for every
        // URL.
        RequestQueue queue = new RequestQueue(new NoCache(), r -> {
            sent.put(r.getUrl(), r);
            return new NetworkResponse("{\"responsecode\":\"0000\"}".getBytes(StandardCharsets.UTF_8));
        });
        queue.start();
        Context app = RuntimeEnvironment.getApplication();
        // Creates the shared queue if it is not there yet, so the finally block has a real queue
        // to put back.
        RequestQueue shared = VolleyQueue.getInstance(app);
        setStatic(VolleyQueue.class, "sRequestQueue", queue);
        try {
            List<String> answered = new CopyOnWriteArrayList<>();
            JsonRequestMware.JsonHook hook = new JsonRequestMware.JsonHook() {
                @Override
                public void onResponse(String key, JSONObject response) {
                    // A successful "get" request records "get0000"; any error records e.g.
                    // "geterror" and fails the set comparison. Sets are compared because the
                    // callbacks can arrive in any order.
                    answered.add(key + response.optString("responsecode"));
                }

                @Override
                public void onErrorResponse(String key, VolleyError error) {
                    answered.add(key + "error");
                }
            };
            HashMap<String, String> params = new HashMap<>();
            params.put("page", "2");
            JsonRequestMware mware = JsonRequestMware.instance(app);
            mware.request("/interfaces/info/piclistall.do", params, "get", hook);
            mware.request("http://example.invalid/x.do", null, "full", hook);
            mware.request("/interfaces/interaction/tsadd.do", params, "post", hook, true);
            waitFor(() -> answered.size() == 3);
            assertEquals(Set.of("get0000", "full0000", "post0000"), new HashSet<>(answered));

            // Signum 1 makes BigInteger read the digest as positive, and %032x restores the
            // leading zeros, giving 32 lowercase hex digits in the same form as
            // EncryptUtil.getMD5.
            String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest((Constants.SERVERPWD + DEVICE_ID).getBytes(StandardCharsets.UTF_8))));
            // Device params come first in a fixed order, and the caller's params are appended
            // after them with "&", so page=2 follows uuid.
            String device = "?sign=" + sign + "&clietType=Android&version=1.0&uuid=" + DEVICE_ID;
            // The expected POST URL carries only the device params; the test expects page=2 in the
            // body instead.
            String post = SERVER + "/interfaces/interaction/tsadd.do" + device;
            assertEquals(Set.of(SERVER + "/interfaces/info/piclistall.do" + device + "&page=2",
                    "http://example.invalid/x.do" + device, post), sent.keySet());
            assertEquals(Request.Method.POST, sent.get(post).getMethod());
            // Only the start of the body is asserted, so anything after page=2 is left unchecked.
            assertTrue(new String(sent.get(post).getBody(), StandardCharsets.UTF_8).startsWith("page=2"));
        } finally {
            setStatic(VolleyQueue.class, "sRequestQueue", shared);
            queue.stop();
        }
    }
}
