/*
 * Runs one form-encoded POST on its own thread, retrying up to the owner's d_3 count and switching
 * between a proxied and a direct route on each attempt. The target URL comes from h.b() and is
 * stored in the owner's c_3 before sending. The owner's f list is the form body. The first 200
 * response stores its entity in e_2 and calls a(true). If every attempt fails, e_2 is cleared,
 * a(false) is called and the shared static failure counter j_2 is incremented. A success resets
 * j_2 to zero instead. a_3 is set to false at the end in both cases.
 */
package com.baidu.location.b;

import android.util.Log;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

class l extends Thread {
    final j a;

    l(j owner) {
        super();
        this.a = owner;
    }

    @Override
    public void run() {
        this.a.c_3 = h.b();
        this.a.a();
        int retries = this.a.d_3;
        j.access$1600(this.a);
        HttpPost post = null;
        boolean useProxy;
        // The first attempt goes through the proxy only when the static b_3 equals e.d.
        if (j.b_3 == e.d) {
            useProxy = true;
        } else {
            useProxy = false;
        }

        for (; retries > 0; --retries) {
            try {
                post = new HttpPost(this.a.c_3);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(this.a.f, "utf-8");
                post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                post.setHeader("Accept-Charset", "UTF-8;");
                post.setEntity(entity);
                HttpClient client = new DefaultHttpClient();
                // The same e.b value is used as both the connect timeout and the read timeout.
                client.getParams().setParameter("http.connection.timeout", e.b);
                client.getParams().setParameter("http.socket.timeout", e.b);
                HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
                if (useProxy) {
                    HttpHost proxy = new HttpHost(j.k_2, j.l, "http");
                    client.getParams().setParameter("http.route.default-proxy", proxy);
                }

                // alternate between direct and proxied attempts
                if (!useProxy) {
                    // With three retries and a proxied start, the attempts go proxied, direct,
                    // proxied.
                    useProxy = true;
                } else {
                    useProxy = false;
                }

                HttpResponse response = client.execute(post);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    this.a.e_2 = response.getEntity();
                    this.a.a(true);
                    break;
                }

                // Any status other than 200 counts as a failed attempt and uses up one retry, the
                // same as an exception does.
                post.abort();
                continue;
            } catch (Exception ex) {
                post.abort();
                Log.d(e.a, "NetworkCommunicationException!");
            }
        }

        // retries is still above zero only when the loop left through the success break.
        if (retries <= 0) {
            ++j.j_2;
            this.a.e_2 = null;
            this.a.a(false);
        } else {
            j.j_2 = 0;
        }

        // Set on both the success path and the failure path, once all attempts are done.
        this.a.a_3 = false;
    }
}
