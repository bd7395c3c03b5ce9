package com.yt.http.core;

/**
 * 描述: 请求的数据链接
 *
 */
public enum RequestType {
	/**
	 * The transport scheme of a request: plain HTTP or HTTPS.
	 */
	HTTP,
	HTTPS
}
