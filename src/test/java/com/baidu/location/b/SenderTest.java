/*
 * Runs l and n on real threads against two loopback HTTP servers and checks which server each
 * attempt reached and what it carried. Each server records its name, the request URI, the
 * Content-Type and the body into seen. It answers with its name plus " reply" and the status held
 * in status[which], so a test can make either side fail. startServers points the two system
 * properties at the "server" instance, writes the "proxy" instance's host and port into static
 * fields of j, and sets the other j statics before each test.
 */
package com.baidu.location.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The location SDK senders l (form POST) and n (XML POST): retries, proxy alternation, failure count. */
@RunWith(RobolectricTestRunner.class)
public class SenderTest {

    /**
     * The servers call their handlers on their own threads, so the shared log is synchronized.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * Index 0 is the "server" status and index 1 the "proxy" status; both start at 200 for each
     * test instance.
     */
    private final int[] status = {200, 200};
    private HttpServer server;
    private HttpServer proxy;
    private String base;

    private HttpServer serve(String name, int which) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A request sent through a proxy carries the absolute target URL in its request line,
            // which is why proxy entries in the expectations show base plus path while direct ones
            // show only the path.
            seen.add(name + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
            byte[] reply = (name + " reply").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status[which], reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        s.start();
        return s;
    }

    @Before
    public void startServers() throws Exception {
        server = serve("server", 0);
        proxy = serve("proxy", 1);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("baidu.location.formUrl", base + "/loc/form");
        System.setProperty("baidu.location.xmlUrl", base + "/loc/xml");
        // These are static fields, so they are reset before every test; each test asserts on j.j_2
        // starting from the value set here.
        j.b_3 = 0;
        j.k_2 = "127.0.0.1";
        j.l = proxy.getAddress().getPort();
        j.j_2 = 0;
    }

    @After
    public void stopServers() {
        server.stop(0);
        proxy.stop(0);
        System.clearProperty("baidu.location.formUrl");
        System.clearProperty("baidu.location.xmlUrl");
    }

    private static j form() {
        j req = new j();
        req.f.add(new BasicNameValuePair("cl", "扬州 1"));
        req.f.add(new BasicNameValuePair("os", "android"));
        return req;
    }

    private static void run(Thread t, j req) throws Exception {
        t.start();
        // The thread must finish within 30 seconds and leave req.a_3 false, or the test fails.
        t.join(30_000);
        assertFalse(t.isAlive());
        assertFalse(req.a_3);
    }

    @Test
    public void formAndXmlArePostedAndTheReplyKept() throws Exception {
        // j.j_2 starts at 2, and each successful run below is expected to bring it back to 0.
        j.j_2 = 2;
        j form = form();
        run(new l(form), form);
        // A single direct request carries the two pairs from form() form-encoded as UTF-8, with
        // the space written as "+".
        assertEquals(List.of("server /loc/form application/x-www-form-urlencoded; charset=utf-8 cl=%E6%89%AC%E5%B7%9E+1&os=android"),
                seen);
        assertEquals("server reply", EntityUtils.toString(form.e_2));
        assertEquals(0, j.j_2);

        seen.clear();
        j xml = new j();
        xml.i = "<loc city=\"扬州\"/>";
        run(new n(xml), xml);
        assertEquals(List.of("server /loc/xml text/xml <loc city=\"扬州\"/>"), seen);
        assertEquals("server reply", EntityUtils.toString(xml.e_2));
        assertEquals(0, j.j_2);
    }

    @Test
    public void failedAttemptsAlternateProxyAndDirectAndAreCountedPerRun() throws Exception {
        // With both sides answering 500 and j.b_3 set to e.d, the form run is expected to make
        // three attempts: proxy, then direct, then proxy. It keeps no reply and raises j.j_2 by
        // one for the whole run, not by one per attempt.
        status[0] = 500;
        status[1] = 500;
        j.b_3 = e.d;
        j form = form();
        run(new l(form), form);
        String body = " application/x-www-form-urlencoded; charset=utf-8 cl=%E6%89%AC%E5%B7%9E+1&os=android";
        assertEquals(List.of("proxy " + base + "/loc/form" + body, "server /loc/form" + body, "proxy " + base + "/loc/form" + body),
                seen);
        assertNull(form.e_2);
        assertEquals(1, j.j_2);

        seen.clear();
        j xml = new j();
        xml.i = "<loc/>";
        // With d_3 set to 2, the XML run stops after two attempts. The failed run lifts j.j_2 from
        // 1 to 2.
        xml.d_3 = 2;
        run(new n(xml), xml);
        assertEquals(List.of("proxy " + base + "/loc/xml text/xml <loc/>", "server /loc/xml text/xml <loc/>"), seen);
        assertNull(xml.e_2);
        assertEquals(2, j.j_2);

        seen.clear();
        // Only the proxy now succeeds and j.b_3 is back to 0. The run tries direct first, gets
        // 500, then reaches the proxy, keeps its reply and resets j.j_2 to 0.
        status[1] = 200;
        j.b_3 = 0;
        xml = new j();
        xml.i = "<loc/>";
        run(new n(xml), xml);
        assertEquals(List.of("server /loc/xml text/xml <loc/>", "proxy " + base + "/loc/xml text/xml <loc/>"), seen);
        assertEquals("proxy reply", EntityUtils.toString(xml.e_2));
        assertEquals(0, j.j_2);
    }
}
