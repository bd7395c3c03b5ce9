/*
 * Builds request URLs for the distribution API and sorts POST replies into three outcomes for a
 * TokenValidatedCallBack. post and postlogin get the full URL from Configuration and hand it to
 * doCallBack, which posts through BaseHttpClient and maps the reply code to success, token expiry
 * or error. get joins the method onto the base URL and passes the raw OnCallback through without
 * that mapping. reLogin sends the user back to LoginActivity after a token expires.
 */
package com.galrinix.distribution.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galrinix.distribution.R;
import com.galrinix.distribution.ui.LoginActivity;
import com.galrinix.distribution.utils.Configuration;
import com.yt.http.BaseHttpClient;
import com.yt.http.core.HttpParams;
import com.yt.http.core.HttpResult;
import com.yt.http.listener.OnCallback;
import com.yt.log.LogUtil;

public class DistributionHttpClient {

	public static final String INTER_NAME = "/aft_api/com/api/v1/";
	/**
	 * Read once at class load from the distribution.api.host system property, with a fixed
	 * fallback host, then joined with the API path.
	 */
	public static final String GLOBAL_URL = System.getProperty("distribution.api.host", "http://203.0.113.1:8190") + INTER_NAME;
	public static final int SUCCESS = 10000;
	public static final int ERROR = -9999;
	public static final int FAILED = -10000;
	public static final int JSON_EXCPTION = -1;
	public static final int EXIT = 20000;
	
	public static final String PROJECT_NAME = "/aft_api/com/api/v1/";
	public static final String AOUTH_V1 = PROJECT_NAME;

	private static final String TAG = DistributionHttpClient.class
			.getSimpleName();

	private Context mContext;
	private BaseHttpClient httpClient;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * 错误码定义
	 */
	public static final int ERROR_APP_ID = 90101;
	public static final int ERROR_SIGN = 90102;
	public static final int ERROR_ACCESS_TOKEN = 90103;
	public static final int ERROR_AUTH_TOKEN = 90104;
	public static final int ERROR_AUTH_ALG = 90201;
	public static final int ERROR_API_NOT_FOUND = 90301;
	
	public static final String PROJECT_NAMEF = PROJECT_NAME;

	public DistributionHttpClient(Context context) {
		mContext = context;
		httpClient = new BaseHttpClient();
	}

	/**
	 * Returns null when no context was given; post and postlogin then skip the request and the
	 * callback never fires.
	 */
	public final String getUrlRequestByPost(String interName, String authString,
                                       String method) {
		if (mContext != null) {
			return Configuration.mobileOfficePostUrl(interName, authString,
					null, method);
		}
		return null;
	}

	public final String getloginUrlRequestByGet(String method) {
		return GLOBAL_URL + method;
	}
	/**
	 * 登录用的   
	 * @param method
	 * @param params
	 * @param callback
	 */
	public final void postlogin(String method, HttpParams params, final TokenValidatedCallBack callback) {
		String url = getUrlRequestByPost(GLOBAL_URL, "", method);
		if (!TextUtils.isEmpty(url)) {
			LogUtil.e(TAG, "请求URL地址：\n" + url);
			doCallBack(url, method, params, callback);
		}
	}
	public final String getUrlRequestByGet(String method) {
		return GLOBAL_URL + method;
	}

	public final void post(String method, HttpParams params, final TokenValidatedCallBack callback) {
			String url = getUrlRequestByPost(GLOBAL_URL, "", method);
			if (!TextUtils.isEmpty(url)) {
				LogUtil.e(TAG, "请求URL地址：\n" + url);
				doCallBack(url, method, params, callback);
			}		
	}

	/**
	 * There is no context check and no reply-code mapping here, so an expired token reaches
	 * callBack as an ordinary result.
	 */
	public final void get(String method, HttpParams params, OnCallback callBack) {
		String url = getUrlRequestByGet(method);
		LogUtil.e(TAG, "请求URL地址：\n" + url);
		httpClient.doGetByHttp(url, params, callBack);
	}

	private final void doCallBack(String url, String method, HttpParams params,
			final TokenValidatedCallBack callback) {
		httpClient.doPostByHttp(url, params, new OnCallback() {

			@Override
			public void onError(int errorCode, String errorInfo) {
				// The transport's own errorCode is dropped; callers always get ERROR (-9999) with
				// the error text.
				callback.onException(ERROR, errorInfo);
			}

			@Override
			public void onComplete(HttpResult result) {
				int code = result.code;
				// Codes 90103, 90104 and -10003 call onAuthTokenInvalid, 10000 calls
				// onTokenValidSuccessful, and any other code, such as 90301, goes to onException
				// with the server message.
				switch (code) {
				case ERROR_ACCESS_TOKEN:
				case ERROR_AUTH_TOKEN:
				// 返回验证码超时
				case -10003:
					// 验证accesstoken或验证码失败，按令牌失效回调
					callback.onAuthTokenInvalid();
					break;
				case SUCCESS:
					// 验证成功，返回结果
					callback.onTokenValidSuccessful(result);
					break;
				default:
					LogUtil.e(TAG, "错误代号：" + code);
					callback.onException(code, result.message);
					break;
				}
			}

		});
	}
	
	/**
	 * Builds the intent with the stored context but starts it from the given activity, marking it
	 * with a reLogin extra set to true; CLEAR_TOP closes any activities above an existing
	 * LoginActivity in the task.
	 */
	public final void reLogin(Activity activity){
		Intent intent =new Intent();
		intent.setClass(mContext, LoginActivity.class);
		Bundle bundle=new Bundle();
		bundle.putBoolean("reLogin",true);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}

}
