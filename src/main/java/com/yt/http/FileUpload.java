/*
 * Uploads a batch of files as one multipart POST on a background thread and reports the outcome
 * through UploadCallBack. uploadByApache checks its arguments and stores the callback in
 * mCallBack, which the FileUploadCallBack methods also use. The worker thread then reads the
 * shared header and encryption settings from HttpConfig. It encrypts the wrapped header with
 * DesUtil, Base64-encodes it as the "apiRequest" part, and adds each file as a JPEG part. The
 * whole response body is read, decrypted according to the configured algorithm type, parsed into
 * an HttpResult and passed to uploadComplete; failures are reported through uploadError.
 */
package com.yt.http;

import com.yt.alg.AlgType;
import android.util.Base64;
import com.yt.alg.DesUtil;
import com.yt.http.core.HttpConfig;
import com.yt.http.core.HttpResult;
import com.yt.http.core.JSONUtil;
import com.yt.http.listener.FileUploadCallBack;
import com.yt.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传助手类
 * 
 */
public final class FileUpload implements FileUploadCallBack {

	/**
	 * Replaced on every uploadByApache call; onComplete and onError forward to whichever callback
	 * was stored last, so they need an upload to have been started first.
	 */
	private UploadCallBack mCallBack;
	/**
	 * Written by the worker thread when it starts and read in its finally block to log the elapsed
	 * time; all uploads on this instance share it.
	 */
	private long begin = 0;
	/**
	 * Used as the content type of every file part, whatever the file actually contains.
	 */
	public final static String JPG = "image/jpeg";
	private static final String TAG = "FileUpload";

	
	@Override
	public void onComplete(JSONObject jsonObject) {
		// Converts the raw JSON into an HttpResult before handing it on, matching what the upload
		// thread itself delivers.
		mCallBack.uploadComplete(JSONUtil.getHttpResult(jsonObject));
	}

	@Override
	public void onError(String msg) {
		mCallBack.uploadError(msg);
	}

	public interface UploadCallBack {
		public void uploadComplete(HttpResult result);

		public void uploadError(String msg);
	}

	/**
	 * 使用Apache的HttpClient方式批量上传文件
	 * 
	 * @param uploadUrl
	 *            String:上传具体路径地址
	 * @param files
	 *            File[]:所要上传的文件列表
	 * @param callback
	 *            UploadCallBack:上传结果回调
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws Exception
	 */
	public final void uploadByApache(final String uploadUrl, final File[] files,
			final UploadCallBack callback) throws ClientProtocolException,
			IOException, Exception {
		// 检查files和回调是否为空
		if (files == null || callback == null) {
			// Thrown on the caller's thread before any thread starts, so argument errors surface
			// as an exception rather than through the callback; uploadUrl is not checked.
			throw new Exception("\u6587\u4ef6\u4e3a\u7a7a\u6216\u8005\u672a\u8bbe\u7f6e\u56de\u8c03\u63a5\u53e3");
		}
		// Stored before the thread starts so the FileUploadCallBack methods reach the same
		// callback as this upload.
		mCallBack = callback;
		// 开启线程
		new Thread(new Runnable() {
			public void run() {
				// 记录开始时间
				begin = System.currentTimeMillis();
				// 读取header包头
				JSONObject header = HttpConfig.header;
				// The algorithm and key are read once per upload from static configuration, so
				// changing them later does not affect an upload already running.
				AlgType algType = HttpConfig.EncryptAlgSetting.encryptType;
				String desKey = HttpConfig.EncryptAlgSetting.desKeyString;
				// A missing algorithm or key ends the upload before any connection is made; the
				// interrupt only flags this thread, which returns right after.
				if (algType == null || desKey == null) {
					callback.uploadError("\u672a\u6307\u5b9a\u52a0\u5bc6\u7b97\u6cd5\u7c7b\u578b\u6216\u8005\u5bc6\u94a5");
					Thread.currentThread().interrupt();
					return;
				}
				if (header == null) {
					callback.uploadError("\u534f\u8bae\u5305\u5934(header)\u65e0\u6548");
					Thread.currentThread().interrupt();
					return;
				}
				LogUtil.d(TAG, "\u5f00\u542f\u7ebf\u7a0b=>\u5f00\u59cb\u4e0a\u4f20\u56fe\u7247...");
				// 创建HttpClient连接
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// 设置HTTP协议版本号
					httpClient.getParams().setParameter(
							CoreProtocolPNames.PROTOCOL_VERSION,
							HttpVersion.HTTP_1_1);
					// 创建HttpPost连接
					HttpPost httpPost = new HttpPost(uploadUrl);
					// 构建数据内容实体
					MultipartEntity mpEntity = new MultipartEntity();

					// 创建"apiRequest"部分的Part
					String headerString = "{header:" + header.toString() + "}";
					// The header is wrapped in an object keyed by an unquoted header name, e.g. a
					// header {"version":"1.0"} becomes {header:{"version":"1.0"}} before
					// encryption.
					LogUtil.d(TAG, "headerString:" + headerString);
					byte[] headerByte = DesUtil.encrypt(headerString, desKey);
					// Android's Base64.DEFAULT inserts line breaks into long output, and the part
					// is sent with those breaks included.
					String str_base64 = Base64.encodeToString(headerByte, Base64.DEFAULT);
					ContentBody stringBody = new StringBody(str_base64);
					mpEntity.addPart("apiRequest", stringBody);
					// Part names start at 1 and the post-increment advances the index after each
					// name is built, so three files become file1, file2 and file3.
					int index = 1;
					for (File file : files) {
						LogUtil.d(TAG, "\u6b63\u5728\u5199\u5165\u6587\u4ef6" + "file" + index);
						ContentBody fileBody = new FileBody(file, JPG);
						mpEntity.addPart("file" + index++, fileBody);
					}

					// 给HttpPost连接设置Entity实体
					httpPost.setEntity(mpEntity);
					// 执行请求,获取HTTP请求的响应对象
					HttpResponse response = httpClient.execute(httpPost);
					int httpStatus = response.getStatusLine().getStatusCode();
					LogUtil.d(TAG, "HTTP\u54cd\u5e94\u7801:" + httpStatus);
					// 根据不同的http请求响应码,进行相应的解析
					switch (httpStatus) {
					// Only status 200 goes on to read the body; any other status, including other
					// 2xx codes, ends in an error callback.
					case HttpStatus.SC_OK:
						break;
					case HttpStatus.SC_NOT_FOUND: // 404错误
					default: // 其他错误
						// 根据响应码分类
						switch (httpStatus / 100) {
						case 5: // 5XX 服务器错误
							callback.uploadError("\u670d\u52a1\u7aef\u5f02\u5e38!");
							return;
						case 4: // 4XX客户端错误,404即在此
						default: // 其他问题
							callback.uploadError("\u4ea4\u4e92\u5f02\u5e38!");
							return;
						}
					}
					// 获取响应数据实体
					HttpEntity httpResEntity = response.getEntity();
					if (httpResEntity != null) {
						InputStream in = httpResEntity.getContent();
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						// Reads in 1024-byte chunks until read returns -1; the else branch then
						// handles the whole body and leaves the loop by break or return.
						while (true) {
							int count = in.read(buf);
							if (count != -1) {
								byteArrayOutputStream.write(buf, 0, count);
							} else {
								byte[] outputData = byteArrayOutputStream
										.toByteArray();
								// 解析数据
								String json = null;
								if (outputData.length > 0) {
									// DES_WITH_BASE_64 Base64-decodes the body before decrypting,
									// and DES_ONLY decrypts the raw bytes; an algorithm type with
									// no case here leaves json null, which is reported as empty
									// data.
									switch (algType) {
									case DES_WITH_BASE_64:
										byte[] base64b = Base64.decode(outputData,
												Base64.DEFAULT);
										json = DesUtil.decrypt(base64b, desKey);
										break;
									case DES_ONLY:
										json = DesUtil.decrypt(outputData, desKey);
										break;
									}
									if (json != null && !"".equals(json)) {
										LogUtil.d(TAG, "\u670d\u52a1\u7aef\u4e0b\u53d1\u5185\u5bb9:\n" + json);
										// Only the first and last characters are checked; a body
										// that passes but is malformed throws JSONException, which
										// is reported by the handler below.
										if (json.startsWith("{") && json.endsWith("}")) {
											HttpResult result = JSONUtil
													.getHttpResult(new JSONObject(
															json));
											if (result != null) {
												callback.uploadComplete(result);
											}
										} else {
											callback.uploadError("\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u975ejson\u683c\u5f0f");
										}
									} else {
										callback.uploadError("\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a");
									}
									if (httpResEntity != null) {
										httpResEntity.consumeContent();
									}
									in.close();
									byteArrayOutputStream.close();
									break;
								} else {
									// An empty body closes both streams and reports an error
									// without attempting decryption.
									in.close();
									byteArrayOutputStream.close();
									callback.uploadError("\u54cd\u5e94\u6570\u636e\u4e3a\u7a7a");
									return;
								}
							}
						}
					}

				} catch (ClientProtocolException e) {
					// 连接异常
					callback.uploadError("\u521b\u5efa\u8fde\u63a5\u5931\u8d25!");
				} catch (SocketTimeoutException e) {
					// The socket and file exceptions, like ClientProtocolException above, are
					// subclasses of IOException, so they must be caught before the general
					// IOException handler to get their own messages.
					callback.uploadError("\u8fde\u63a5\u8d85\u65f6!");
				} catch (SocketException e) {
					callback.uploadError("\u521b\u5efa\u8fde\u63a5\u5931\u8d25!");
				} catch (FileNotFoundException e) {
					callback.uploadError("\u6587\u4ef6\u4e0d\u5b58\u5728!");
				} catch (ParseException e) {
					// 解析异常
					callback.uploadError("\u89e3\u6790\u6570\u636e\u6d41\u5f02\u5e38!");
				} catch (IOException e) {
					// IO异常
					callback.uploadError("IO\u5f02\u5e38!" + e.getMessage());
				} catch (JSONException e) {
					// JSON解析异常
					callback.uploadError("JSON\u89e3\u6790\u5f02\u5e38!" + e.getMessage());
				} finally {
					// Runs on every exit from the try, including the early returns for a bad
					// status or an empty body, so the client's connections are always released.
					httpClient.getConnectionManager().shutdown();
					long end = System.currentTimeMillis();
					// Elapsed time is end minus begin, e.g. begin 1000 and end 3500 log 2500
					// milliseconds; this is logged whether or not the upload succeeded.
					LogUtil.d(TAG, "\u4e0a\u4f20\u6587\u4ef6\u6210\u529f!\u672c\u6b21\u8017\u65f6[" + (end - begin) + "]");
				}
			}
		}).start();
	}
}
