/*
 * Upload callback: a JSON result or an error message.
 */
package com.yt.http.listener;

import org.json.JSONObject;

/**
 * 描述: 上传的回调函数
 */
public interface FileUploadCallBack {

	void onComplete(JSONObject json);
	
	void onError(String message);
}
