package com.yt.http.core;

import java.io.Serializable;

/**
 * 服务器返回结果：
 * <p> code、message、value字段由KEY_CODE、KEY_MESSAGE、KEY_VALUE指定
 * <p> 如有疑问请查看类HttpResult与JSONUtil对JSON解析过程
 * <p> 错误码_10000: JSON中缺少code字段时的默认值
 */

public final class HttpResult implements Serializable{

	/**
	 * 序列码
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 错误码
	 */
	public int code;

	/**
	 * 返回的说明信息
	 */
	public String message;

	/**
	 * 返回的具体数据对象
	 */
	public String value;

	/**
	 * 用户可自定义JSON数据字段
	 * 	KEY_MESSAGE
	 *  KEY_CODE
	 *  KEY_VALUE
	 */
	public static String KEY_MESSAGE = "message";
	/**
	 * Shared by all parsing in JSONUtil; changing a key applies to every later response.
	 */
	public static String KEY_CODE = "code";
	public static String KEY_VALUE = "value";

	/**
	 * Raw response JSON set by JSONUtil; empty until then.
	 */
	private String jsonString = "";
	
	@Override
	public String toString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
}
