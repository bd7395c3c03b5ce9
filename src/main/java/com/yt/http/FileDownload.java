/*
 * Downloads a URL on a new thread and hands the open response stream and its content length to a
 * callback, or reports a failure through onError with an ErrorCode value. URLs starting with
 * "https" use an HttpsURLConnection with a TLS context, and others use HttpURLConnection. Both use
 * 20-second connect and read timeouts. This code does not close the stream or disconnect, so the
 * stream passed to onComplete is the callback's to read and close.
 */
package com.yt.http;

import android.util.Log;

import com.yt.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class FileDownload {

    private static final String TAG = "FileDownload";

    /**
     * The same 20000 ms applies to both connecting and reading, in both branches.
     */
    private static final int CONNETION_TIME_OUT = 20 * 1000;

    /**
     * http文件下载
     * 
     * @param url
     *            动态链接网址
     * @throws Exception
     */
    public static final void downloadFile(final String url, final FileDownloadCallBack callback) throws Exception {
        // Returns as soon as the thread starts. Every failure surfaces through callback on that
        // thread, not as an exception to the caller.
        new Thread(new Runnable() {

            @Override
            public void run() {
                URL httpUrl = null;
                HttpsURLConnection httpsConnetion = null;
                HttpURLConnection httpConnetion = null;
                InputStream inStream = null;
                try {
                    // A null callback lands in the final catch, whose null check skips onError, so
                    // the download ends with only a printed stack trace.
                    if (callback == null) {
                        throw new Exception("Warning!You must create a new callback method");
                    }

                    httpUrl = new URL(url);
                    // getContentLength returns an int, -1 when the length is unknown, which is
                    // widened into len.
                    long len = 0;
                    // The prefix check is case-sensitive on the raw string, so a URL written as
                    // "HTTPS:" takes the plain branch.
                    if (url.startsWith("https")) {
                        Log.d(TAG, "=== https method  ====");
                        // getInstance can throw NoSuchAlgorithmException and init can throw
                        // KeyManagementException. Both are reported below as ERROR_OTHERS.
                        SSLContext context = SSLContext.getInstance("TLS");

                        // 使用系统默认的证书校验
                        context.init(null, null, null);
                        httpsConnetion = (HttpsURLConnection) httpUrl.openConnection();
                        // 设置请求通用属性
                        httpsConnetion.setUseCaches(false);
                        httpsConnetion.setDoInput(true);
                        httpsConnetion.setDoOutput(false);

                        httpsConnetion.setConnectTimeout(CONNETION_TIME_OUT);
                        httpsConnetion.setReadTimeout(CONNETION_TIME_OUT);
                        httpsConnetion.setSSLSocketFactory(context.getSocketFactory());
                        httpsConnetion.connect();
                        len = httpsConnetion.getContentLength();
                        inStream = httpsConnetion.getInputStream();
                        // Any exception thrown inside onComplete is also caught by the handlers
                        // below and reported through onError, so a callback can receive both
                        // calls.
                        callback.onComplete(url, len, inStream);

                    } else {
                        Log.d(TAG, "=== http method  ====");
                        httpConnetion = (HttpURLConnection) httpUrl.openConnection();
                        // 设置超时
                        httpConnetion.setConnectTimeout(CONNETION_TIME_OUT);
                        // 读取时间
                        httpConnetion.setReadTimeout(CONNETION_TIME_OUT);
                        httpConnetion.connect();
                        len = httpConnetion.getContentLength();
                        inStream = httpConnetion.getInputStream();
                        callback.onComplete(url, len, inStream);
                    }
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "KeyManagementException:\n" + e.getMessage());
                    callback.onError(ErrorCode.ERROR_OTHERS, e.getMessage());
                } catch (SocketTimeoutException e) {
                    // These IOException subclasses must be caught before the IOException handler
                    // below. Otherwise they would all be reported as ERROR_IOEXCEPTION instead of
                    // their own codes.
                    LogUtil.e(TAG, "SocketTimeoutException:\n" + e.getMessage());
                    callback.onError(ErrorCode.ERROR_TIME_OUT, e.getMessage());
                } catch (SocketException e) {
                    LogUtil.e(TAG, "SocketException:\n" + e.getMessage());
                    callback.onError(ErrorCode.ERROR_CREATE_CONNECT_FAILD, e.getMessage());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "MalformedURLException:\n" + e.getMessage());
                    callback.onError(ErrorCode.ERROR_URL, e.getMessage());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "NoSuchAlgorithmException:\n" + e.getMessage());
                    callback.onError(ErrorCode.ERROR_OTHERS, e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "IOException:\n" + e.getMessage());
                    callback.onError(ErrorCode.ERROR_IOEXCEPTION, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(ErrorCode.ERROR_OTHERS, e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * onComplete gets the URL string, the content length (or -1) and the open stream. onError gets
     * an ErrorCode constant and the exception message, which may be null.
     */
    public interface FileDownloadCallBack {
        void onComplete(String uri, long fileLength, InputStream inStream);

        void onError(int errorCode, String errorMsg);
    }

}
