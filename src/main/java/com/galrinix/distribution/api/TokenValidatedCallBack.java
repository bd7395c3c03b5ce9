package com.galrinix.distribution.api;

import com.yt.http.core.HttpResult;

/**
 * 跟随令牌验证接口
 */
public interface TokenValidatedCallBack {

	/**
	 * 请求成功时回调
	 * 
	 * @param result
	 *            请求成功回调结果
	 */
	public void onTokenValidSuccessful(HttpResult result);

	/**
	 * 请求错误回调
	 * 
	 * @param code
	 *            错误编号
	 * @param message
	 *            错误内容
	 */
	public void onException(int code, String message);
	
	/**
	 * 令牌过时的时候回调
	 */
	public void onAuthTokenInvalid();

}
