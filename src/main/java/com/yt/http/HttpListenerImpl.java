/*
 * Turns low-level HTTP events into OnCallback calls. Each failure method builds a message, picks
 * an error code and routes it through onError. onComplete converts the JSON response into an
 * HttpResult, or reports an error when that fails. onError passes on only the first error for each
 * listener instance. In DEBUG version type it also broadcasts the message to HttpObservable
 * observers.
 */
package com.yt.http;

import com.yt.http.core.HttpResult;
import com.yt.http.core.JSONUtil;
import com.yt.http.core.VersionType;
import com.yt.http.listener.MyHttpCompleteListener;
import com.yt.http.listener.MyHttpException;
import com.yt.http.listener.OnCallback;
import com.yt.log.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * 实现HTTP交互中,请求是否成功以及异常情况的分类回调
 * 
 */
public final class HttpListenerImpl implements MyHttpCompleteListener,
		MyHttpException {

	private OnCallback mCallBack;
	private static final String TAG = "HttpEventListener";
	/**
	 * 异常是否抛出,对于整个HTTP过程来说,异常只需要抛出一次即可.防止重复抛出错误异常
	 */
	private boolean isExceptionHappened = false;

	/**
	 * HTTP请求回调类
	 * 
	 * @param onCallback
	 *            OnCallBack:回调接口
	 */
	public HttpListenerImpl(OnCallback onCallback) {
		// The error flag starts false, so each new listener can report one error.
		this.mCallBack = onCallback;
		// 异常是否抛出,对于整个HTTP过程来说,异常只需要抛出一次即可.防止重复抛出错误异常.在创建回调实例时自动初始化
		this.isExceptionHappened = false;
	}

	/**
	 * IO异常
	 */
	@Override
	public void IOException(IOException e) {
		onError(ErrorCode.ERROR_IOEXCEPTION, "\u7f51\u7edc\u5f02\u5e38(IOException)\uff1a" + e.getMessage());
	}

	/**
	 * 创建连接异常
	 */
	@Override
	public void createConnectionFailed(String message) {
		onError(ErrorCode.ERROR_CREATE_CONNECT_FAILD,
				"\u8fde\u63a5\u5931\u8d25!(createConnectionFailed):" + message);
	}

	/**
	 * DES秘钥不正确
	 */
	@Override
	public void desKeyError(String message) {
		onError(4,
				"DES\u52a0\u5bc6\u5bc6\u94a5\u4e0d\u6b63\u786e!(desKeyError):" + message);
	}

	/**
	 * 读取HTTP响应内容异常
	 */
	@Override
	public void readResponseError(IOException e) {
		onError(ErrorCode.ERROR_READ_RESPONSE, "\u8bfb\u53d6HTTP\u54cd\u5e94\u5185\u5bb9\u5f02\u5e38!(readResponseError):"
				+ e.getMessage());
	}

	/**
	 * 服务端异常
	 */
	@Override
	public void serverError(IOException e) {
		onError(ErrorCode.ERROR_SERVER, "\u670d\u52a1\u7aef\u5f02\u5e38!(serverError):" + e.getMessage());
	}

	/**
	 * 连接超时异常
	 */
	@Override
	public void timeOut(String message, SocketTimeoutException e) {
		onError(ErrorCode.ERROR_TIME_OUT, "\u8fde\u63a5\u8d85\u65f6\u5f02\u5e38!(timeOut):" + e.getMessage());
	}

	/**
	 * 请求URL错误
	 */
	@Override
	public void urlError(String message, IOException e) {
		onError(ErrorCode.ERROR_URL, "\u8bf7\u6c42URL\u9519\u8bef!(urlError):" + e.getMessage());
	}

	@Override
	public void onComplete(JSONObject jsonObject) {
		// A null response is reported through onError, so it uses up the listener's single allowed
		// error.
		if (jsonObject == null) {
			// 回调错误返回信息
			onError(ErrorCode.ERROR_READ_RESPONSE, "\u8fd4\u56de\u7684JSON\u5bf9\u8c61\u4e3a\u7a7a!");
		} else {
			LogUtil.d(TAG, "\u670d\u52a1\u7aef\u4e0b\u53d1\u5185\u5bb9\uff1a\n" + jsonObject.toString());
			HttpResult result = JSONUtil.getHttpResult(jsonObject);
			// A conversion that yields no result is reported with error code 0.
			if (result == null) {
				// 回调错误返回信息
				onError(0, "\u89e3\u6790JSON\u540e\u8fd4\u56de\u7a7a\u5bf9\u8c61");
			} else {
				// 通知到客户端
				mCallBack.onComplete(result);
			}
		}
	}

	@Override
	public void onError(int errorCode, String message) {
		// The flag is never reset, so one instance reports at most one error; later errors are
		// dropped. Successful completions are not affected by it.
		if (!isExceptionHappened) {
			mCallBack.onError(errorCode, message);
			isExceptionHappened = true;
			// Observers are notified only in DEBUG builds, and only for the first error that gets
			// through the check above.
			if (BaseHttpClient.versionType == VersionType.DEBUG) {
				LogUtil.e(TAG, "+++ Debug Model +++");
				HttpObservable.getInstance().notifyToObservers(message);
			}
		}
	}

	/**
	 * 所有未预知的异常的归结处
	 * 
	 * @param name
	 *            String:异常名字
	 * @param message
	 *            String:异常的内容
	 */
	@Override
	public void otherExceptions(String name, String message) {
		// Both the exception name and its message are put into the text, which is logged here and
		// then passed to onError with the catch-all code.
		String errInfo = "\u5176\u4ed6\u60c5\u51b5\u5f02\u5e38!\u5f02\u5e38\u540d\u79f0[" + name + "],\u5f02\u5e38\u5185\u5bb9:\n" + message;
		LogUtil.e(TAG, errInfo);
		onError(ErrorCode.ERROR_OTHERS, errInfo);
	}
}
