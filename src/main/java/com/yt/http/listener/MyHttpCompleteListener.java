/*
 * Request callback: JSON on success, otherwise a state and message.
 */
package com.yt.http.listener;

import org.json.JSONObject;

/**
 * 描述: 请求完成之后的回调函数
 */
public interface MyHttpCompleteListener {

	void onComplete(JSONObject json);
	
	void onError(int state, String message);
	
}
