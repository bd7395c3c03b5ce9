/*
 * Checks FileUpload.uploadByApache against a local HttpServer that records each multipart request
 * body and answers with a DES-encrypted reply chosen by the URL path. Both sides share one DES
 * key, set in the static HttpConfig.EncryptAlgSetting before each test and cleared after it. The
 * callback puts each outcome on a queue: an HttpResult on success or an "error:" string on
 * failure. The tests then poll that queue and decrypt the recorded requests.
 */
package com.yt.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;
import com.yt.alg.AlgType;
import com.yt.http.core.HttpConfig;
import com.yt.http.core.HttpResult;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 3: FileUpload.uploadByApache, DES(+Base64) header out, DES reply in. */
public class FileUploadTest {
    private static final String KEY = "k3y-0f-8";
    private static final String REPLY = "{\"code\":10000,\"message\":\"上传成功\",\"value\":\"img.jpg\"}";
    private HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Tests tell success from failure by the object's type: HttpResult or String.
     */
    private final FileUpload.UploadCallBack callback = new FileUpload.UploadCallBack() {
        @Override
        public void uploadComplete(HttpResult result) {
            results.add(result);
        }

        @Override
        public void uploadError(String msg) {
            results.add("error:" + msg);
        }
    };
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private File[] files;

    private static byte[] des(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec reads the first 8 bytes of the key. The same string is set as HttpConfig's
        // desKeyString, so this cipher and the client's agree.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return cipher.doFinal(data);
    }

    /** The path names the reply: /b64 and /des encrypted JSON, /404, /500, /empty, /text encrypted non-JSON. */
    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which upload() later reads from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // ISO-8859-1 maps each byte to one char, so the multipart bytes survive and part() can
            // slice them by index.
            requests.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] body = new byte[0];
            try {
                // Only /text encrypts "ok" instead of the JSON reply, so it decrypts to something
                // that is not JSON.
                byte[] json = des(Cipher.ENCRYPT_MODE, (path.equals("/text") ? "ok" : REPLY).getBytes("UTF-8"));
                // /des sends the raw ciphertext and /empty sends nothing. Every other path,
                // including /404 and /500, sends the ciphertext as Base64.
                body = path.equals("/des") ? json : path.equals("/empty") ? body : Base64.getEncoder().encode(json);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // "/404" gives 404 and "/500" gives 500. "/b64" is also four characters but 'b' is not
            // a digit, so it gets 200, as does "/text".
            int status = path.length() == 4 && Character.isDigit(path.charAt(1)) ? Integer.parseInt(path.substring(1)) : 200;
            // A length of -1 tells HttpServer there is no response body.
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        files = new File[] {tmp.newFile("a.jpg"), tmp.newFile("b.jpg")};
        Files.write(files[0].toPath(), "AAA".getBytes());
        Files.write(files[1].toPath(), "BBB".getBytes());
        // The setting is static, so stop() resets it to keep it from leaking into other tests.
        HttpConfig.EncryptAlgSetting.desKeyString = KEY;
    }

    @After
    public void stop() {
        server.stop(0);
        HttpConfig.EncryptAlgSetting.desKeyString = null;
        HttpConfig.EncryptAlgSetting.encryptType = null;
    }

    private final FileUpload upload = new FileUpload();

    private Object upload(String path) throws Exception {
        upload.uploadByApache("http://127.0.0.1:" + server.getAddress().getPort() + path, files, callback);
        // The callback may run on another thread. On a timeout poll gives null, and the assert
        // fails with the path as its message.
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(path, result);
        return result;
    }

    private static String part(String body, String name) {
        // Skips past the blank line that ends the part's headers (+4 for CRLFCRLF) and reads up to
        // the next boundary line.
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }

    @Test
    public void uploadSendsEncryptedHeaderAndFilesAndDecodesReply() throws Exception {
        for (AlgType alg : AlgType.values()) {
            HttpConfig.EncryptAlgSetting.encryptType = alg;
            // DES_ONLY expects a raw reply; every other AlgType expects a Base64 one.
            HttpResult result = (HttpResult) upload(alg == AlgType.DES_ONLY ? "/des" : "/b64");
            assertEquals(10000, result.code);
            assertEquals("上传成功", result.message);
            assertEquals("img.jpg", result.value);
        }
        upload.onError("断开");
        assertEquals("error:断开", results.poll(1, TimeUnit.SECONDS));
        // Takes the earliest recorded body, which is the first upload of the loop.
        String body = requests.poll(1, TimeUnit.SECONDS);
        byte[] header = des(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(part(body, "apiRequest")));
        assertEquals("{header:" + HttpConfig.header + "}", new String(header, "UTF-8"));
        assertEquals("AAA", part(body, "file1"));
        assertEquals("BBB", part(body, "file2"));
    }

    @Test
    public void missingKeyBadStatusAndEmptyOrNonJsonReplyReachUploadError() throws Exception {
        HttpConfig.EncryptAlgSetting.encryptType = AlgType.DES_WITH_BASE_64;
        for (String path : new String[] {"/404", "/500", "/empty", "/text"}) {
            // Each bad status, empty body or non-JSON reply must end in uploadError.
            assertEquals(String.class, upload(path).getClass());
        }
        HttpConfig.EncryptAlgSetting.desKeyString = null;
        assertEquals(String.class, upload("/b64").getClass());
        // JUnit makes a new instance per test, so the queue holds only this test's bodies. Four
        // bodies means one per path above and none from the keyless attempt.
        assertEquals(4, requests.size());
    }
}
