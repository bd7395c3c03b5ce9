/*
 * Runs one shared BaseHttpClient against two local servers: plain HTTP, and HTTPS with a throwaway
 * self-signed key. Both answer by path through answer. Each request the servers receive is summed
 * up as one line in requests, so a test can check method, query, X-Token header and body together.
 * Replies reach a Calls queue, which a test waits on with a time limit. Tests that change static
 * settings in HttpConfig or BaseHttpClient restore them in finally, because every test in the
 * class shares those settings and the client.
 */
package com.yt.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.yt.http.core.HttpConfig;
import com.yt.http.core.HttpParams;
import com.yt.http.core.HttpResult;
import com.yt.http.core.VersionType;
import com.yt.http.listener.OnCallback;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 and 5: JSON over http and https through BaseHttpClient, and how failures are reported. */
public class BaseHttpClientTest {
    /**
     * Both servers start once for the class and stop in stopServers; keyStore is the temporary
     * PKCS12 file used both to serve and to trust.
     */
    private static HttpServer http;
    private static HttpsServer https;
    private static File keyStore;
    /**
     * Holds the removed provider so stopServers can put it back.
     */
    private static Provider conscrypt;
    /**
     * Filled by the server threads and drained by the tests; cleared before each send so the next
     * poll returns the line for that send.
     */
    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private static final BaseHttpClient client = new BaseHttpClient();

    @BeforeClass
    public static void startServers() throws Exception {
        // createTempFile only reserves a unique name; the file is deleted so keytool writes a new
        // store at that path instead of finding an empty file.
        keyStore = File.createTempFile("tls", ".p12");
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "local", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A nonzero exit from keytool fails the class before any server starts.
        assertEquals(0, keytool.waitFor());
        // Robolectric leaves Conscrypt first among the JVM's providers, and its default trust is read once per
        // JVM; this class uses the JDK's TLS, which reads the trustStore set here.
        conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        // The server's own key store becomes the default trust store, so the client's TLS accepts
        // the self-signed certificate.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the null trust managers and random source fall back to
        // the defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which url reads back from the bound address.
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", BaseHttpClientTest::answer);
            // A cached pool gives each exchange its own thread, so /slow's sleep does not hold up
            // other requests.
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
    }

    @AfterClass
    public static void stopServers() {
        http.stop(0);
        https.stop(0);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        keyStore.delete();
        if (conscrypt != null) {
            // Put back at position 1, the front of the provider list.
            Security.insertProviderAt(conscrypt, 1);
        }
    }

    /** /ok answers JSON, /slow answers late, /fail with 500, /text with a body that is not JSON. */
    private static void answer(HttpExchange ex) throws java.io.IOException {
        // The record line joins method, raw query (null when there is none), X-Token header (null
        // when absent) and body, separated by single spaces; on GET the body part is empty.
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                + ex.getRequestHeaders().getFirst("X-Token") + " "
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.equals("/slow")) {
            try {
                // Three seconds is longer than the 500 ms read time-out set in the failure test.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // If interrupted, the exchange is left without a reply.
                return;
            }
        }
        byte[] body = (path.equals("/text") ? "<html>busy</html>"
                : "{\"code\":10000,\"message\":\"成功\",\"value\":\"v1\"}").getBytes(StandardCharsets.UTF_8);
        // /fail still sends the JSON body, only with status 500.
        ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String url(HttpServer s, String path) {
        // The scheme is chosen by comparing with the https server by identity.
        return (s == https ? "https" : "http") + "://127.0.0.1:" + s.getAddress().getPort() + path;
    }

    /** Queues onError's number or onComplete's result. */
    private static class Calls implements OnCallback {
        /**
         * Holds an Integer for each onError call and an HttpResult for each onComplete call, in
         * arrival order.
         */
        final BlockingQueue<Object> seen = new LinkedBlockingQueue<>();

        @Override
        public void onError(int errorCode, String message) {
            seen.add(errorCode);
        }

        @Override
        public void onComplete(HttpResult result) {
            seen.add(result);
        }

        Object next() throws InterruptedException {
            // Waits up to 10 seconds; null means neither callback came, and the test fails.
            Object o = seen.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback", o);
            return o;
        }
    }

    /**
     * The four client methods share this signature, so one loop can run all of them.
     */
    private interface Send {
        boolean send(String url, HttpParams params, OnCallback callback);
    }

    @Test
    public void postAndGetOverHttpAndHttpsCarryParamsAndReplyReachesOnComplete() throws Exception {
        // Even indices are POSTs and odd ones GETs; the first two go to the http server and the
        // last two to https.
        Send[] sends = {client::doPostByHttp, client::doGetByHttp, client::doPostByHttps, client::doGetByHttps};
        for (int i = 0; i < sends.length; i++) {
            HttpParams params = new HttpParams();
            params.addBody("name", "张三");
            params.addUrlArgument("page", "2");
            params.addUrlArgument("size", "10");
            params.addDefinedHttpProxyParams("X-Token", "t0k");
            Calls calls = new Calls();
            requests.clear();
            sends[i].send(url(i < 2 ? http : https, "/ok"), params, calls);
            HttpResult r = (HttpResult) calls.next();
            assertEquals(10000, r.code);
            assertEquals("成功", r.message);
            assertEquals("v1", r.value);
            // For i = 0 (POST) the query is null and the body equals getUploadString. For i = 1
            // (GET) the query is page=2&size=10 and the body is empty. Both carry X-Token t0k as a
            // real header.
            assertEquals(i % 2 == 0 ? "POST null t0k " + params.getUploadString() : "GET page=2&size=10 t0k ",
                    requests.poll(1, TimeUnit.SECONDS));
        }
    }

    /** A header added to one request stays off the others; in body-only style an array body goes alone. */
    @Test
    public void paramsKeepTheirOwnHeaderAndSendAnArrayBody() throws Exception {
        HttpParams own = new HttpParams();
        own.addHeader("token", "t1");
        // The header set with addHeader shows up inside the upload body as a "token" JSON field.
        assertTrue(send(own).contains("\"token\":\"t1\""));
        // A fresh HttpParams carries no token, so the header did not stay on shared state.
        assertFalse(new HttpParams().getUploadString().contains("token"));
        // The style is a static field, changed for this block only; finally restores
        // JSON_HEAD_AND_BODY_STYLE, which the other tests expect.
        HttpConfig.httpParamStyle = HttpConfig.HttpParamStyle.JSON_EMPTY_STYLE;
        try {
            HttpParams array = new HttpParams();
            array.addBody(new JSONArray().put("甲").put("乙"));
            array.addBody("more", new JSONArray());
            // Only the array goes out as the body: the named "more" entry added after it is
            // absent, and the two nulls show that no query and no X-Token were sent.
            assertEquals("POST null null [\"甲\",\"乙\"]", send(array));
        } finally {
            HttpConfig.httpParamStyle = HttpConfig.HttpParamStyle.JSON_HEAD_AND_BODY_STYLE;
        }
    }

    /**
     * Posts to /ok over plain http and returns the server's record line; calls.next waits for the
     * reply first, so the line is already queued.
     */
    private static String send(HttpParams params) throws InterruptedException {
        requests.clear();
        Calls calls = new Calls();
        client.doPostByHttp(url(http, "/ok"), params, calls);
        calls.next();
        return requests.poll(1, TimeUnit.SECONDS);
    }

    @Test
    public void eachFailureReachesOnErrorOnceWithItsNumber() throws Exception {
        int closedPort;
        // Binding to port 0 and closing at once yields a port that has just been freed, so a
        // connection to it is refused with an I/O error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String[] urls = {"http://127.0.0.1:" + closedPort + "/ok", url(http, "/slow"), url(http, "/fail"),
            url(http, "/text")};
        // The codes line up with urls by index: closed port gives the I/O error, /slow the
        // time-out, /fail the server error and /text, whose body is not JSON, the catch-all.
        int[] numbers = {ErrorCode.ERROR_IOEXCEPTION, ErrorCode.ERROR_TIME_OUT, ErrorCode.ERROR_SERVER,
            ErrorCode.ERROR_OTHERS};
        int readTimeOut = HttpConfig.READ_TIME_OUT;
        // A 500 ms read time-out, well under /slow's 3 s sleep; restored in finally.
        HttpConfig.READ_TIME_OUT = 500;
        try {
            for (int i = 0; i < urls.length; i++) {
                Calls calls = new Calls();
                client.doPostByHttp(urls[i], new HttpParams(), calls);
                assertEquals(urls[i], numbers[i], calls.next());
                // A further 300 ms poll must find nothing, showing that one failure brought
                // exactly one onError call and no onComplete.
                assertEquals(urls[i], null, calls.seen.poll(300, TimeUnit.MILLISECONDS));
            }
        } finally {
            HttpConfig.READ_TIME_OUT = readTimeOut;
        }
    }

    @Test
    public void debugModeAlsoHandsErrorsToObservers() throws Exception {
        BlockingQueue<Object> notified = new LinkedBlockingQueue<>();
        // The observer is registered before the request so it can catch the debug message.
        Observer observer = (o, message) -> notified.add(message);
        HttpObservable.getInstance().addObservable(observer);
        // In DEBUG the 500 failure still goes to onError, and it also sends observers a message
        // that contains the status code.
        BaseHttpClient.versionType = VersionType.DEBUG;
        try {
            Calls calls = new Calls();
            client.doPostByHttp(url(http, "/fail"), new HttpParams(), calls);
            assertEquals(ErrorCode.ERROR_SERVER, calls.next());
            String message = (String) notified.poll(5, TimeUnit.SECONDS);
            assertTrue(message, message.contains("500"));
        } finally {
            // Restoring RELEASE and removing the observer keeps debug notifications out of later
            // tests.
            BaseHttpClient.versionType = VersionType.RELEASE;
            HttpObservable.getInstance().deleteObserver(observer);
        }
    }
}
