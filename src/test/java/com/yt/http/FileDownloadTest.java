/*
 * Checks how FileDownload.downloadFile reports through its callback. into turns each callback into
 * one string in a queue: on success the length and the body text joined by a colon, and on failure
 * "error:" followed by the code. One test serves a small body from a local HttpServer. The other
 * points at a host that cannot resolve and at a socket that accepts connections but never replies.
 */
package com.yt.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: FileDownload.downloadFile. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    private static FileDownload.FileDownloadCallBack into(BlockingQueue<String> seen) {
        return new FileDownload.FileDownloadCallBack() {
            @Override
            public void onComplete(String uri, long fileLength, InputStream inStream) {
                try {
                    // The stream is read inside onComplete, and a read failure is recorded as
                    // text, so it shows up in the assertion instead of as a missing entry.
                    seen.add(fileLength + ":" + new String(inStream.readAllBytes(), StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    seen.add("unreadable:" + e);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                seen.add("error:" + errorCode);
            }
        };
    }

    @Test
    public void downloadHandsStreamAndLengthToOnComplete() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", ex -> {
            byte[] body = "图片内容".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            BlockingQueue<String> seen = new LinkedBlockingQueue<>();
            FileDownload.downloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png", into(seen));
            // 12 is the UTF-8 byte length of the body: four CJK characters of three bytes each,
            // the same value sent as Content-Length.
            assertEquals("12:图片内容", seen.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    /** A host that does not resolve, and a server that takes the request and never answers (20 s time-out). */
    @Test
    public void badHostAndTimeOutReachOnError() throws Exception {
        // With a backlog of 5, the system completes connections on its own; accept is never
        // called, so no HTTP reply ever comes.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            BlockingQueue<String> badHost = new LinkedBlockingQueue<>();
            BlockingQueue<String> timeOut = new LinkedBlockingQueue<>();
            // The .invalid top-level domain is reserved and never resolves.
            FileDownload.downloadFile("http://nohost.invalid/logo.png", into(badHost));
            FileDownload.downloadFile("http://127.0.0.1:" + silent.getLocalPort() + "/logo.png", into(timeOut));
            // Both downloads run at the same time, and the 30 s and 60 s poll limits sit above the
            // 20 s time-out, so a late callback still counts.
            assertEquals("error:" + ErrorCode.ERROR_IOEXCEPTION, badHost.poll(30, TimeUnit.SECONDS));
            assertEquals("error:" + ErrorCode.ERROR_TIME_OUT, timeOut.poll(60, TimeUnit.SECONDS));
        }
    }
}
