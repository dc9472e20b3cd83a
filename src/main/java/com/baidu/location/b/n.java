/*
 * Does the same retry, proxy-switching and result reporting as the form-post thread, but for one
 * text/xml POST. The target URL comes from h.c() and the body is the owner's i string encoded as
 * UTF-8. The HTTP client comes from j.a(params), with timeouts set through BasicHttpParams before
 * the client is built. A 200 response stores its entity in e_2 and reports a(true). Using up all
 * attempts clears e_2, reports a(false) and increments the static j_2. a_3 is set to false when
 * the thread finishes.
 */
package com.baidu.location.b;

import android.util.Log;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

class n extends Thread {
    final j a;

    n(j owner) {
        super();
        this.a = owner;
    }

    @Override
    public void run() {
        this.a.c_3 = h.c();
        this.a.a();
        int retries = this.a.d_3;
        j.access$1600(this.a);
        HttpPost post = null;
        boolean useProxy;
        // The route starts proxied only when the static b_3 equals e.d.
        if (j.b_3 == e.d) {
            useProxy = true;
        } else {
            useProxy = false;
        }

        for (; retries > 0; --retries) {
            try {
                post = new HttpPost(this.a.c_3);
                StringEntity entity = new StringEntity(this.a.i, "UTF-8");
                post.setHeader("Content-Type", "text/xml");
                post.setEntity(entity);
                BasicHttpParams params = new BasicHttpParams();
                // The timeouts are set on the params before j.a builds the client from them.
                HttpConnectionParams.setConnectionTimeout(params, e.b);
                HttpConnectionParams.setSoTimeout(params, e.b);
                HttpClient client = j.a(params);
                HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
                if (useProxy) {
                    HttpHost proxy = new HttpHost(j.k_2, j.l, "http");
                    client.getParams().setParameter("http.route.default-proxy", proxy);
                }

                // alternate between direct and proxied attempts
                if (!useProxy) {
                    // For example, d_3 of 2 with a direct start gives one direct attempt and then
                    // one proxied attempt.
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

                // A response other than 200 is aborted and the loop retries, until retries reaches
                // zero.
                post.abort();
                continue;
            } catch (Exception ex) {
                post.abort();
                Log.d(e.a, "NetworkCommunicationException!");
            }
        }

        // retries is zero here only if no attempt returned 200, because success leaves the loop
        // through break before the decrement.
        if (retries <= 0) {
            ++j.j_2;
            this.a.e_2 = null;
            this.a.a(false);
        } else {
            j.j_2 = 0;
        }

        this.a.a_3 = false;
    }
}
