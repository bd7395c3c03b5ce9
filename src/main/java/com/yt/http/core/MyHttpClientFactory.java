/*
 * Sends HTTP requests with HttpURLConnection and reports failures to a MyHttpException callback
 * instead of throwing. POST rejects an empty url or null params before connecting, opens and
 * connects the connection in getHttpConnection, then hands it to the superclass doPost; GET
 * appends url arguments when the url has no query, connects, then hands over to doGet. Both send
 * keep-alive, accept and content-type headers, then any headers from params, with the timeouts
 * from HttpConfig.
 */
package com.yt.http.core;

import com.yt.http.listener.MyHttpCompleteListener;
import com.yt.http.listener.MyHttpException;
import com.yt.log.ConsoleLogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述: HTTP短链接实现类
 */
public final class MyHttpClientFactory extends MyHttpAbsFactory {

	MyHttpClientFactory() {
	}

	/**
	 * Post请求实现类
	 */
	@Override
	public void transByPost(String serverUrl, HttpParams params,
			MyHttpException exception,
			MyHttpCompleteListener completeListener) {
		ConsoleLogUtil.writeLog("执行 http...");
		HttpURLConnection httpConn = null;
		// Either check ends the call with only the error callback, or with nothing at all when no
		// exception handler was given.
		if (serverUrl == null || "".equals(serverUrl)) {
			if (exception != null) {
				exception.urlError(serverUrl, new IOException("请求的URL为空!"));
			}
			return;
		}
		if (params == null) {
			if (exception != null) {
				exception.otherExceptions("transByPost", "请求参数为空!");
			}
			return;
		}
		try {
			URL url = new URL(serverUrl);
			httpConn = getHttpConnection(url, params);
			super.doPost(httpConn, serverUrl, params, exception,
					completeListener);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (exception != null) {
				exception.IOException(e);
			}
		} catch (ClassCastException e) {
			if (exception != null) {
				exception.urlError(serverUrl, new IOException("类强制转换异常"));
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			if (exception != null) {
				exception.IOException(e);
			}
		}
	}

	/**
	 * 获取HTTP链接
	 * @param url            请求的URL
	 * @param params         请求的参数
	 * @return  {@link HttpURLConnection}
	 * @throws IOException
	 */
	private final HttpURLConnection getHttpConnection(URL url, HttpParams params)
			throws IOException,ClassCastException  {
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("connection", "keep-alive");
		httpConn.setRequestProperty("accept", defaultContentType);
		httpConn.setRequestProperty("content-type", defaultContentType);
		// Headers from params are set after the defaults, so a key written exactly the same
		// replaces the default value.
		ConcurrentHashMap<String, String> proxyMap = params.getDefinedHttpProxy();
		Iterator<String> it = proxyMap.keySet().iterator();
		while (it.hasNext()) {
			String  field = it.next();
			String newValue = proxyMap.get(field);
			httpConn.setRequestProperty(field, newValue);
		}

		httpConn.setUseCaches(false);
		httpConn.setDoInput(true);
		httpConn.setDoOutput(true);
		httpConn.setConnectTimeout(HttpConfig.CONNECT_TIME_OUT);
		httpConn.setReadTimeout(HttpConfig.READ_TIME_OUT);
		// The connection is already connected on return, so doPost receives it ready for the
		// request body.
		httpConn.connect();
		return httpConn;
	}

	@Override
	public void transByGet(String url, HttpParams params,
			MyHttpException exception, MyHttpCompleteListener completeListener) {
		chkConditionBeforeTransaction(url, exception);
		try {
			// Arguments are appended only when the url has no query yet and params exist; a null
			// argument string leaves the url as it is.
			if(!url.contains("?") && params != null) {
				String urlArguments = params.getUrlArguments();
				if(null != urlArguments) {
					ConsoleLogUtil.writeLog("=>url参数内容:\n" + urlArguments);
					url += urlArguments;
				}
			}
			ConsoleLogUtil.writeLog("=>请求的URL是:\n" + url);
			HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();

			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("connection", "keep-alive");
			httpConn.setRequestProperty("accept", defaultContentType);
			httpConn.setRequestProperty("content-type", defaultContentType);
			if (params != null) {
				ConcurrentHashMap<String, String> proxyMap = params.getDefinedHttpProxy();
				Iterator<String> it = proxyMap.keySet().iterator();
				while (it.hasNext()) {
					String  field = it.next();
					String newValue = proxyMap.get(field);
					httpConn.setRequestProperty(field, newValue);
				}
			}
			httpConn.setUseCaches(false);
			httpConn.setConnectTimeout(HttpConfig.CONNECT_TIME_OUT);
			httpConn.setReadTimeout(HttpConfig.READ_TIME_OUT);
			httpConn.connect();
			super.doGet(httpConn, url, exception, completeListener);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			if (exception != null) {
				exception.timeOut("transByGet", e);
			}
			return;
		} catch (ProtocolException e) {
			e.printStackTrace();
			ConsoleLogUtil.writeErrorLog("=>错误信息：\n" + e.getMessage());
			if (exception != null) {
				exception.IOException(e);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (exception != null) {
				exception.otherExceptions("MalformedURLException", "MalformedURLException错误!" + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (exception != null) {
				exception.IOException(e);
			}
		}
	}
}
