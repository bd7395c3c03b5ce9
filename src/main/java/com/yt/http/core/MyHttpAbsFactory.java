/*
 * Base for HTTP and HTTPS request senders. CREATOR picks the concrete factory; subclasses open the
 * connection and call doPost or doGet, and both paths end in readResponse. The response body is
 * read as UTF-8, parsed into a JSONObject and passed to the completion listener. Each failure
 * instead goes to one MyHttpException callback chosen by its kind, and the connection is
 * disconnected once writing fails or reading ends.
 */
package com.yt.http.core;

import com.yt.http.listener.MyHttpCompleteListener;
import com.yt.http.listener.MyHttpException;
import com.yt.log.ConsoleLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: HTTP/HTTPS短链接的抽象工厂,负责发送请求内容与解析JSON响应
 */
public abstract class MyHttpAbsFactory {

	/**
	 * 请求与响应的默认内容类型
	 */
	protected final String defaultContentType = "application/json;charset=utf-8";

	/**
	 * 根据请求类型创建对应的工厂
	 * @param type    {@link RequestType}
	 * @return {@link MyHttpAbsFactory}
	 */
	public static MyHttpAbsFactory CREATOR(RequestType type) {
		// HTTPS gets the shared instance from getInstance; any other type gets a new plain HTTP
		// factory on each call.
		if (type == RequestType.HTTPS) {
			return MyHttpsClientFactory.getInstance();
		}
		return new MyHttpClientFactory();
	}

	/**
	 * Post请求
	 */
	public abstract void transByPost(String serverUrl, HttpParams params,
			MyHttpException exception, MyHttpCompleteListener completeListener);

	/**
	 * Get请求
	 */
	public abstract void transByGet(String url, HttpParams params,
			MyHttpException exception, MyHttpCompleteListener completeListener);

	/**
	 * 交互之前检查请求的URL
	 * @param url          请求的URL
	 * @param exception    异常回调
	 */
	protected void chkConditionBeforeTransaction(String url, MyHttpException exception) {
		// Reports a null or empty URL to the callback without throwing, so the caller decides
		// whether to go on; with no callback, nothing happens.
		if ((url == null || "".equals(url)) && exception != null) {
			exception.urlError(url, new IOException("请求的URL为空!"));
		}
	}

	/**
	 * 写入请求内容(UTF-8)并读取响应
	 * @param conn               已连接的{@link HttpURLConnection}
	 * @param url                请求的URL
	 * @param params             请求的参数
	 * @param exception          异常回调
	 * @param completeListener   完成回调
	 */
	protected void doPost(HttpURLConnection conn, String url, HttpParams params,
			MyHttpException exception, MyHttpCompleteListener completeListener) {
		try {
			String content = params.getUploadString();
			ConsoleLogUtil.writeLog("=>请求的内容:\n" + content);
			OutputStream out = conn.getOutputStream();
			out.write(content.getBytes("UTF-8"));
			out.flush();
			out.close();
		} catch (IOException e) {
			// A failed write skips reading: the connection is closed here and no completion
			// callback runs.
			exception.IOException(e);
			conn.disconnect();
			return;
		}
		readResponse(conn, url, exception, completeListener);
	}

	/**
	 * 读取Get请求的响应
	 * @param conn               已连接的{@link HttpURLConnection}
	 * @param url                请求的URL
	 * @param exception          异常回调
	 * @param completeListener   完成回调
	 */
	protected void doGet(HttpURLConnection conn, String url,
			MyHttpException exception, MyHttpCompleteListener completeListener) {
		readResponse(conn, url, exception, completeListener);
	}

	/**
	 * 读取响应内容,解析为JSON后回调
	 */
	private void readResponse(HttpURLConnection conn, String url,
			MyHttpException exception, MyHttpCompleteListener completeListener) {
		String reply = null;
		int status = -1;
		try {
			status = conn.getResponseCode();
			ConsoleLogUtil.writeLog("=>HTTP响应码:" + status);
			// Codes 500 and up go to serverError without the body being read. Lower codes,
			// including 4xx, go on to getInputStream, which throws for error codes and so ends in
			// readResponseError.
			if (status >= 500) {
				exception.serverError(new IOException("服务端响应码:" + status));
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int count;
			while ((count = in.read(buf)) != -1) {
				bos.write(buf, 0, count);
			}
			in.close();
			reply = bos.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			exception.timeOut(url, e);
			return;
		} catch (IOException e) {
			// 未取得响应码为IO异常,取得之后为读取响应出错
			if (status == -1) {
				exception.IOException(e);
			} else {
				exception.readResponseError(e);
			}
			return;
		} finally {
			// Runs on every exit from the try, including the early return for 5xx, so the
			// connection is released before any callback result is used.
			conn.disconnect();
		}
		ConsoleLogUtil.writeLog("=>响应的内容:\n" + reply);
		JSONObject json;
		try {
			// An empty body or a non-object body, such as a JSON array, fails here and is reported
			// through otherExceptions, so onComplete only receives a parsed object.
			json = new JSONObject(reply);
		} catch (JSONException e) {
			exception.otherExceptions("JSONException", "响应内容不是JSON:" + e.getMessage());
			return;
		}
		completeListener.onComplete(json);
	}
}
