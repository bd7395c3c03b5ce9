/*
 * Runs HTTP and HTTPS GET and POST requests off the caller's thread, on a fixed thread pool with
 * three threads per available processor. Each public method checks the URL and callback, creates
 * the matching factory if needed, queues a task and returns at once. The task wraps the callback
 * in an HttpListenerImpl and passes it to the factory as both listener arguments. The factories,
 * pool and version type are static, so every instance shares them, and a static block sets
 * HttpConfig.header before the class is first used.
 */
package com.yt.http;

import android.text.TextUtils;

import com.yt.http.core.HttpConfig;
import com.yt.http.core.HttpParams;
import com.yt.http.core.MyHttpAbsFactory;
import com.yt.http.core.RequestType;
import com.yt.http.core.VersionType;
import com.yt.http.listener.OnCallback;
import com.yt.log.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseHttpClient {

    private static final String TAG = BaseHttpClient.class.getSimpleName();

    private static final String REQUEST_GET = "get";
    private static final String REQUEST_POST = "post";

    /**
     * Created on first use with RequestType.HTTP, as httpsFactory is with RequestType.HTTPS. Both
     * the public methods and the worker methods create the factory when the field is null.
     */
    private static MyHttpAbsFactory httpFactory;
    private static MyHttpAbsFactory httpsFactory;

    /**
     * 每个CPU对应的线程数
     */
    private static final int POOL_SIZE = 3;

    public static VersionType versionType = VersionType.RELEASE;

    static {
        HttpConfig.header = Header.getIntance().getHeader();
    }

    private static ExecutorService threadPool = null;

    static {
        // 创建最适合对应的线程池
        int cpuRows = Runtime.getRuntime().availableProcessors() * POOL_SIZE;
        threadPool = Executors.newFixedThreadPool(cpuRows);
    }

    /**
     * Returns false and queues nothing when url is null or empty or callBack is null. True only
     * means the request was queued, not that it succeeded. The outcome is reported through the
     * HttpListenerImpl built around callBack on a pool thread.
     */
    public final boolean doGetByHttp(final String url, final HttpParams params, final OnCallback callBack) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && callBack != null) {
            if (httpFactory == null) {
                httpFactory = MyHttpAbsFactory.CREATOR(RequestType.HTTP);
            }
            threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    execHttpTranslation(REQUEST_GET, url, params, callBack);
                }
            });
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Same checks and return value as doGetByHttp, but queues a POST through the HTTP factory.
     */
    public final boolean doPostByHttp(final String url, final HttpParams params, final OnCallback callBack) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && callBack != null) {
            if (httpFactory == null) {
                httpFactory = MyHttpAbsFactory.CREATOR(RequestType.HTTP);
            }
            threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    execHttpTranslation(REQUEST_POST, url, params, callBack);
                }
            });
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Same checks and return value as doGetByHttp, but sends a GET through the lazily created
     * HTTPS factory.
     */
    public final boolean doGetByHttps(final String url, final HttpParams params, final OnCallback callBack) {
        boolean result = false;

        if (!TextUtils.isEmpty(url) && callBack != null) {
            if (httpsFactory == null) {
                httpsFactory = MyHttpAbsFactory.CREATOR(RequestType.HTTPS);
            }

            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    execHttpsTranslation(REQUEST_GET, url, params, callBack);
                }
            });
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Same checks and return value as doGetByHttp, but sends a POST through the HTTPS factory.
     */
    public final boolean doPostByHttps(final String url, final HttpParams params, final OnCallback callBack) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && callBack != null) {
            if (httpsFactory == null) {
                httpsFactory = MyHttpAbsFactory.CREATOR(RequestType.HTTPS);
            }
            threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    execHttpsTranslation(REQUEST_POST, url, params, callBack);
                }
            });
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Runs on a pool thread. requestType is matched ignoring case, and a value other than get or
     * post sends nothing but is still timed and logged. The logged time covers only the factory
     * call itself.
     */
    protected void execHttpTranslation(String requestType, String url, HttpParams params, OnCallback callBack) {
        long startTime = System.currentTimeMillis();

        HttpListenerImpl observer = new HttpListenerImpl(callBack);

        if (httpFactory == null) {
            httpFactory = MyHttpAbsFactory.CREATOR(RequestType.HTTP);
        }
        if (requestType.equalsIgnoreCase(REQUEST_GET)) {
            httpFactory.transByGet(url, params, observer, observer);
        } else if (requestType.equalsIgnoreCase(REQUEST_POST)) {
            httpFactory.transByPost(url, params, observer, observer);
        }
        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "Translate OK!Time costs [" + (endTime - startTime) + "]");
    }

    /**
     * The HTTPS version of execHttpTranslation, using httpsFactory. Unlike the protected HTTP
     * method, this one is private, so subclasses cannot override it.
     */
    private void execHttpsTranslation(String requestType, String url, HttpParams params, OnCallback callBack) {
        long startTime = System.currentTimeMillis();

        HttpListenerImpl observer = new HttpListenerImpl(callBack);

        if (httpsFactory == null) {
            httpsFactory = MyHttpAbsFactory.CREATOR(RequestType.HTTPS);
        }
        if (requestType.equalsIgnoreCase(REQUEST_GET)) {
            httpsFactory.transByGet(url, params, observer, observer);
        } else if (requestType.equalsIgnoreCase(REQUEST_POST)) {
            httpsFactory.transByPost(url, params, observer, observer);
        }
        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "Translate OK!Time costs [" + (endTime - startTime) + "]");
    }

}
