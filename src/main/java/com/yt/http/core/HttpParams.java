/*
 * Builds one request's payload from four parts: a URL query string, a map of proxy header values,
 * a JSON header, and a body that is either a JSON object or an array that replaces it. The payload
 * style is captured from HttpConfig at construction and decides where addHeader writes and how
 * getUploadString assembles the output. The header starts as the global HttpConfig.header and is
 * copied before the first write. release clears most fields, so call it only after the payload has
 * been read.
 */
package com.yt.http.core;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.yt.http.core.HttpConfig.HttpParamStyle;

/**
 * <p> 构建完整的数据包发送内容
 * <p> header 		  	非必需字段
 * <p> body 			必需字段
 * 
 */
public final class HttpParams implements Serializable {

	/**
	 * 序列码
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * In head-and-body style this gains "header" and "body" keys; in the other style it is
	 * replaced by the body object itself.
	 */
	private JSONObject fullJson = null;

	private JSONObject bodyJson = null;

	/**
	 * When set, this array is sent as the body instead of bodyJson.
	 */
	private JSONArray jsonArray = null;//同一个接口可能会往body里面添加数组

	/**
	 * Points at the shared HttpConfig.header until addHeader copies it.
	 */
	private JSONObject headerJson = null;

	/**
	 * Created lazily; once it has content it always begins with "?".
	 */
	private StringBuffer args = null;

	static final String ENV_CODE = "UTF-8";

	//控制 http 数据提交 json样式
	private HttpParamStyle mParamStyle = null;

	public HttpParams() {
		fullJson = new JSONObject();
		bodyJson = new JSONObject();
		headerJson = HttpConfig.header;
		mParamStyle = HttpConfig.httpParamStyle;
		httpProxyHeaderMap = new ConcurrentHashMap<String, String>();
	}

	/**
	 * bodyJson and headerJson stay null here, so keyed addBody calls do nothing until setBodyJson
	 * is called.
	 */
	public HttpParams(String jsonPath) {
		fullJson = new JSONObject();
		mParamStyle = HttpConfig.httpParamStyle;
		httpProxyHeaderMap = new ConcurrentHashMap<String, String>();
	}

	@Deprecated
	protected HttpParams(boolean compress) {
	}

	/**
	 * 用于存储自定义代理参数，可由客户端进行配置
	 */
	private ConcurrentHashMap<String, String> httpProxyHeaderMap;

	public final void addDefinedHttpProxyParams(String key,String value) {
		// Empty or null keys are ignored.
		if(key == null || "".equals(key)) return;

		httpProxyHeaderMap.put(key,value);
	}

	public final ConcurrentHashMap<String, String> getDefinedHttpProxy() { return httpProxyHeaderMap; }

	/**
	 * 增加url参数(示例：home.do?userid=1&name=cat&age=23)
	 * @param key
	 * @param value
	 */
	public final synchronized void addUrlArgument(String key,String value) {
		if(key == null || "".equals(key) || value == null) return;

		if(args == null) args = new StringBuffer();
		// For example, ("userid","1") then ("name","cat") builds "?userid=1&name=cat"; values are
		// appended as given, without encoding.
		if(args.length() == 0)
			args.append("?");
		else
			args.append("&");

		args.append(new StringBuilder(key).append("=").append(value).toString());
	}

	public final String getUrlArguments() {
		// Null, not an empty string, means no arguments were added.
		return args != null && args.length()>0 ? args.toString() : null;
	}

	/**
	 * 在全包中增加head头标签下的数据，根据HttpConfig中的参数样式决定加入自定义代理参数或head标签
	 * @param key
	 * @param value
	 */
	public synchronized void addHeader(String key, Object value) {
		try{
			switch (mParamStyle){
				case JSON_EMPTY_STYLE:
					// With no JSON header in this style, the value is sent as a string, so null
					// becomes "null".
					addDefinedHttpProxyParams(key,String.valueOf(value));
					break;
				case JSON_HEAD_AND_BODY_STYLE:
					// 通用header为全局共享,写入前复制一份,只作用于本次请求
					if(headerJson == HttpConfig.header) headerJson = new JSONObject(headerJson.toString());
					headerJson.put(key,value);
					break;
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 同一个key值在全包中增加body值内数据
	 * @param key
	 * @param value
	 */
	public synchronized void addBody(String key,Object value) {
		// bodyJson is null after an array body was set, so keyed values are then dropped.
		if(bodyJson == null || key == null || "".equals(key)) return;

		try {
			bodyJson.put(key,value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以数组作为全包中的body值
	 * @param arr
	 */
	public synchronized void addBody(JSONArray arr){
		if(arr == null) return;

		// Clearing bodyJson makes later keyed addBody calls no-ops.
		jsonArray = arr;
		bodyJson = null;
	}

	/**
	 * 同一个key值在全包中增加数组值
	 * @param key
	 * @param arr
	 */
	public synchronized void addBody(String key,JSONArray arr){
		if(bodyJson == null || arr == null) return;

		try {
			bodyJson.put(key,arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final String getHeaderString(){
		return mParamStyle == HttpParamStyle.JSON_HEAD_AND_BODY_STYLE ? (headerJson == null ? "" : headerJson.toString()) : "";
	}

	public final String getBodyString(){
		return bodyJson.toString();
	}

	/**
	 * 获取完整json数据
	 * @return
	 */
	public final String getUploadString(){
		try {
			// Output is {"header":...,"body":...}, preferring the array body; calling again just
			// overwrites the same keys.
			if (mParamStyle == HttpParamStyle.JSON_HEAD_AND_BODY_STYLE) {
				if(headerJson != null)
					fullJson.put("header",headerJson);
				if(jsonArray != null)
					fullJson.put("body",jsonArray);
				else
					fullJson.put("body",bodyJson);
			} else if (jsonArray != null) {
				return jsonArray.toString();
			} else {
				// Aliases fullJson to the body, so getFullJson afterwards returns the body object.
				fullJson = bodyJson;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fullJson.toString();
	}

	@Override
	public String toString() {
		return getUploadString();
	}

	/**
	 * headerJson and args are kept.
	 */
	public synchronized void release() {
		fullJson = null;
		bodyJson = null;
		jsonArray = null;
		httpProxyHeaderMap = null;
	}

	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	private JSONObject getUploadJson()
	{
		try {
			fullJson.put("header",headerJson);
			if(jsonArray != null)
			{
				fullJson.put("body",jsonArray);
			} else {
				fullJson.put("body", bodyJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fullJson;
	}

	public JSONObject getHeaderJson() {
		return headerJson;
	}

	public JSONObject getBodyJson() {
		return bodyJson;
	}

	public void setBodyJson(JSONObject bodyJson) {
		this.bodyJson = bodyJson;
	}

	public JSONObject getFullJson() {
		return fullJson;
	}

	public void setFullJson(JSONObject fullJson) {
		this.fullJson = fullJson;
	}

}
