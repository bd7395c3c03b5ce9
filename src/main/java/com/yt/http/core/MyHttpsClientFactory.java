/*
 * Sends HTTPS POST and GET requests through HttpsURLConnection and passes each connected
 * connection to the doPost or doGet routine of MyHttpAbsFactory, together with the listeners. Both
 * paths set up the connection the same way: host name checks go to the platform default verifier,
 * fixed headers come first and caller headers after them, then the configured timeouts and a
 * socket factory from one TLS context shared by all instances. Failures become calls on the
 * MyHttpException callback when one is given; otherwise they are only printed.
 */
package com.yt.http.core;

import com.yt.http.listener.MyHttpCompleteListener;
import com.yt.http.listener.MyHttpException;
import com.yt.log.ConsoleLogUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * 描述: HTTPS短链接实现类
 */
public final class MyHttpsClientFactory extends MyHttpAbsFactory {
	final static String DEFAULT_ENCODING = "utf-8";
	/**
	 * Static and created by the first constructor call that finds it null, so every instance uses
	 * the same TLS context.
	 */
	private static SSLContext sslContext = null;

	MyHttpsClientFactory() {
		if (sslContext == null) {
			try {
				sslContext = SSLContext.getInstance("TLS");
				// Null key managers, trust managers and random source make the context use the
				// platform defaults for each.
				sslContext.init(null, null, null);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建对象
	 * @return {@link MyHttpsClientFactory}
	 */
	final static MyHttpsClientFactory getInstance() {
		return new MyHttpsClientFactory();
	}

	/**
	 * Post请求实现类
	 */
	@Override
	public void transByPost(String serverUrl, HttpParams params,
			MyHttpException exception,
			MyHttpCompleteListener completeListener) {
		ConsoleLogUtil.writeLog("执行 https...");
		HttpsURLConnection httpsConn = null;
		// A null or empty URL is reported through urlError and no connection is opened.
		if (serverUrl == null || "".equals(serverUrl)) {
			if (exception != null) {
				exception.urlError(serverUrl, new IOException("请求的URL为空!"));
			}
			return;
		}
		// POST requires params because getHttpsConnection reads their header map without a null
		// check; GET accepts null params.
		if (params == null) {
			if (exception != null) {
				exception.otherExceptions("transByPost", "请求参数为空!");
			}
			return;
		}
		try {
			URL url = new URL(serverUrl);
			httpsConn = getHttpsConnection(url, params);
			super.doPost(httpsConn, serverUrl, params, exception,
					completeListener);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (exception != null) {
				exception.IOException(e);
			}
		} catch (ClassCastException e) {
			// Reached when the URL scheme is not https, because openConnection then returns a
			// plain HttpURLConnection that fails the cast.
			if (exception != null) {
				exception.urlError(serverUrl, new IOException("类强制转换异常"));
			}
		}
		catch (IOException e) {
			// SocketTimeoutException also lands here, so a POST timeout reaches the IOException
			// callback, not timeOut as in transByGet.
			e.printStackTrace();
			if (exception != null) {
				exception.IOException(e);
			}
		}
	}

	/**
	 * 获取HTTPS链接
	 * @param url            请求的URL
	 * @param params         请求的参数
	 * @return  {@link HttpsURLConnection}
	 * @throws IOException
	 */
	@SuppressWarnings("null")
	private final HttpsURLConnection getHttpsConnection(URL url, HttpParams params)
			throws IOException,ClassCastException  {
		HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();

		// Each check calls the current default verifier during the handshake, so a later change to
		// HttpsURLConnection's default also applies here.
		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};
		httpsConn.setHostnameVerifier(hv);

		httpsConn.setRequestMethod("POST");
		httpsConn.setRequestProperty("connection", "keep-alive");
		httpsConn.setRequestProperty("accept", defaultContentType);
		httpsConn.setRequestProperty("content-type", defaultContentType);
		// Caller headers are set after the fixed ones, and setRequestProperty overwrites an
		// existing key, so a map entry such as content-type replaces the default.
		ConcurrentHashMap<String, String> proxyMap = params.getDefinedHttpProxy();
		Iterator<String> it = proxyMap.keySet().iterator();
		while (it.hasNext()) {
			String  field = it.next();
			String newValue = proxyMap.get(field);
			httpsConn.setRequestProperty(field, newValue);
		}

		httpsConn.setUseCaches(false);
		httpsConn.setDoInput(true);
		httpsConn.setDoOutput(true);
		httpsConn.setConnectTimeout(HttpConfig.CONNECT_TIME_OUT);
		httpsConn.setReadTimeout(HttpConfig.READ_TIME_OUT);
		// Must come before connect, which opens the TLS socket using this factory.
		httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
		httpsConn.connect();
		return httpsConn;
	}

	@Override
	public void transByGet(String url, HttpParams params,
			MyHttpException exception, MyHttpCompleteListener completeListener) {
		chkConditionBeforeTransaction(url, exception);
		try {
			// Arguments are appended only when the URL has no query yet and params exist; the
			// string is concatenated unchanged, with no separator added here.
			if(!url.contains("?") && params != null) {
				String urlArguments = params.getUrlArguments();
				if(null != urlArguments) {
					ConsoleLogUtil.writeLog("=>url参数内容:\n" + urlArguments);
					url += urlArguments;
				}
			}
			ConsoleLogUtil.writeLog("=>请求的URL是:\n" + url);
			HttpsURLConnection httpsConn = (HttpsURLConnection) new URL(url).openConnection();

			HostnameVerifier hv = new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			};
			httpsConn.setHostnameVerifier(hv);
			httpsConn.setRequestMethod("GET");
			httpsConn.setRequestProperty("connection", "keep-alive");
			httpsConn.setRequestProperty("accept", defaultContentType);
			httpsConn.setRequestProperty("content-type", defaultContentType);
			if (params != null) {
				ConcurrentHashMap<String, String> proxyMap = params.getDefinedHttpProxy();
				Iterator<String> it = proxyMap.keySet().iterator();
				while (it.hasNext()) {
					String  field = it.next();
					String newValue = proxyMap.get(field);
					httpsConn.setRequestProperty(field, newValue);
				}
			}
			httpsConn.setUseCaches(false);
			httpsConn.setConnectTimeout(HttpConfig.CONNECT_TIME_OUT);
			httpsConn.setReadTimeout(HttpConfig.READ_TIME_OUT);
			httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
			httpsConn.connect();
			super.doGet(httpsConn, url, exception, completeListener);
		} catch (SocketTimeoutException e) {
			// Caught before IOException because it is a subclass of it; timeouts go to timeOut and
			// the method returns.
			e.printStackTrace();
			if (exception != null) {
				exception.timeOut("transByGet", e);
			}
			return;
		} catch (ProtocolException e) {
			// Thrown for example by setRequestMethod; it is also an IOException subclass and must
			// be caught first.
			e.printStackTrace();
			ConsoleLogUtil.writeErrorLog("=>错误信息：\n" + e.getMessage());
			if (exception != null) {
				exception.IOException(e);
			}
		} catch (MalformedURLException e) {
			// In GET a malformed URL goes to otherExceptions, whereas transByPost reports it
			// through the IOException callback.
			e.printStackTrace();
			if (exception != null) {
				exception.otherExceptions("MalformedURLException", "MalformedURLException错误!" + e.getMessage());
			}
		} catch (ClassCastException e) {
			if (exception != null) {
				exception.urlError(url, new IOException("类强制转换异常"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (exception != null) {
				exception.IOException(e);
			}
		}
	}
}
