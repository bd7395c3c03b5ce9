/*
 * Turns a parsed server response into an HttpResult using HttpResult's configurable field names;
 * null input returns null.
 */
package com.yt.http.core;

import org.json.JSONObject;

public final class JSONUtil {

	private JSONUtil() {}

	public final static HttpResult getHttpResult(JSONObject jsonObj) {
		HttpResult res = null;

		if(jsonObj != null)
		{
			res = new HttpResult();
			// Missing or non-integer code yields -10000.
			res.code = jsonObj.optInt(HttpResult.KEY_CODE, -10000);
			res.message = jsonObj.optString(HttpResult.KEY_MESSAGE,"");
			res.value = jsonObj.optString(HttpResult.KEY_VALUE,"");
			res.setJsonString(jsonObj.toString());
		}
		return res;
	}

}
