/*
 * Checks how DistributionHttpClient turns each reply code into one of the three
 * TokenValidatedCallBack calls. It uses an HttpServer in the test's own JVM that sends the last
 * segment of the request path back as the JSON code. A custom default ProxySelector sends the
 * client's requests for the GLOBAL_URL host and port through that server. Each callback records
 * one string in a blocking queue, and call reads it back with a timeout.
 */
package com.galrinix.distribution.api;

import static org.junit.Assert.assertEquals;

import com.galrinix.distribution.Host;
import com.sun.net.httpserver.HttpServer;
import com.yt.http.core.HttpParams;
import com.yt.http.core.HttpResult;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: post/postlogin route the reply code; the method path names the code this test's server answers.
 * GLOBAL_URL names the shared stub server (Host), fixed when the class is first loaded; while this class
 * runs, requests to its host:port take this server as their HTTP proxy, so the order of tests does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributionHttpClientTest {
    /**
     * Started once for the class and stopped in stopServer; the proxy selector reads its address
     * on every request.
     */
    private static HttpServer server;
    /**
     * The default selector that was in place before startServer, kept so stopServer can put it
     * back.
     */
    private static ProxySelector previous;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty queue; the
     * blocking queue passes the result over from whichever thread the client calls back on.
     */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
    private final TokenValidatedCallBack callback = new TokenValidatedCallBack() {
        @Override
        public void onTokenValidSuccessful(HttpResult result) {
            seen.add("ok:" + result.value);
        }

        @Override
        public void onException(int code, String message) {
            // The message is added only when the code is not ERROR, so a transport failure records
            // just "exception:" plus ERROR, as transportErrorReachesOnExceptionAsError expects.
            seen.add("exception:" + code + (code == DistributionHttpClient.ERROR ? "" : ":" + message));
        }

        @Override
        public void onAuthTokenInvalid() {
            seen.add("invalid");
        }
    };

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port on loopback; server.getAddress() later gives the
        // real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(DistributionHttpClient.INTER_NAME, ex -> {
            String path = ex.getRequestURI().getPath();
            // For "…/method/90201" the code is "90201", and the body becomes
            // {"code":90201,"message":"信息90201","value":"v"}.
            String code = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = ("{\"code\":" + code + ",\"message\":\"信息" + code + "\",\"value\":\"v\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // Only "500" gets HTTP status 500, which tests the transport-failure path; every other
            // code comes back as 200 with its code in the JSON.
            ex.sendResponseHeaders(code.equals("500") ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Host.startServer();
        final URI api = URI.create(DistributionHttpClient.GLOBAL_URL);
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only host and port are compared, so any path under GLOBAL_URL reaches this
                // server, while every other URI connects directly.
                boolean ours = uri.getHost().equals(api.getHost()) && uri.getPort() == api.getPort();
                return Collections.singletonList(ours ? new Proxy(Proxy.Type.HTTP, server.getAddress()) : Proxy.NO_PROXY);
            }

            // Left empty: a failed proxy connection then shows up as the client's own error, not
            // here.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        ProxySelector.setDefault(previous);
        server.stop(0);
    }

    /**
     * Builds a fresh client for each call and returns the first recorded string, or null if no
     * callback arrives within 10 seconds, which fails the assertion instead of hanging the test.
     */
    private String call(boolean login, String code) throws InterruptedException {
        DistributionHttpClient client = new DistributionHttpClient(RuntimeEnvironment.getApplication());
        if (login) {
            client.postlogin("login/" + code, new HttpParams(), callback);
        } else {
            client.post("method/" + code, new HttpParams(), callback);
        }
        return seen.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void replyCodesReachTheirCallbacks() throws Exception {
        assertEquals("ok:v", call(false, "10000"));
        assertEquals("ok:v", call(true, "10000"));
        // -10003 and 90103 both lead to onAuthTokenInvalid, while the other non-success codes keep
        // their server message in onException.
        assertEquals("invalid", call(false, "-10003"));
        assertEquals("exception:90201:信息90201", call(false, "90201"));
        assertEquals("exception:-10000:信息-10000", call(false, "-10000"));
        assertEquals("invalid", call(false, "90103"));
    }

    @Test
    public void transportErrorReachesOnExceptionAsError() throws Exception {
        assertEquals("exception:" + DistributionHttpClient.ERROR, call(false, "500"));
    }
}
