package com.yt.http.listener;

import com.yt.http.core.HttpResult;

/**
 * 描述: 网络请求回调接口
 */
public interface OnCallback {

	/**
	 * 网络异常的回调方法
	 * @param errorCode    响应代码
	 * @param message      异常的错误信息
	 */
	void onError(int errorCode, String message);
	
	/**
	 * 网络请求成功后的回调
	 * @param result       响应的回复内容
	 */
	void onComplete(HttpResult result);
}
