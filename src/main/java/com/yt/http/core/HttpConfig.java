/*
 * Holds process-wide, mutable static settings for the HTTP layer: a debug flag, the payload style,
 * read and connect timeouts in milliseconds, a shared default JSON header, and encryption key and
 * algorithm. HttpParams reads the style and header when it is constructed, so later changes affect
 * only objects created afterwards.
 */
package com.yt.http.core;

import com.yt.alg.AlgType;

import org.json.JSONObject;

public final class HttpConfig {

	/**
	 * true：配置debug模式，可收集到error日志
	 * false：配置release模式，收集不到error日志
	 */
	public static boolean IS_DEBUG = false;

	/**
	 * Decides whether uploads wrap header and body or send the body alone.
	 */
	public static HttpParamStyle httpParamStyle = HttpParamStyle.JSON_HEAD_AND_BODY_STYLE;

	/**
	 * 网络读超时时间
	 */
	public static  int READ_TIME_OUT = 30 * 1000;
	/**
	 * 网络连接超时时间
	 */
	public static  int CONNECT_TIME_OUT = 20 * 1000;

	/**
	 * 通用http头
	 */
	public static JSONObject header = new JSONObject();

	private HttpConfig() {
		// 私有化构造器，保证调用者不能创建该config类的对象
	}

	/**
	 * 采集数据，传输方式参数样式配置
	 */
	public static enum HttpParamStyle {
		/**
		 * 仅body体 无Head
		 */
		JSON_EMPTY_STYLE,
		/**
		 * 包含head头标签与body体标签
		 */
		JSON_HEAD_AND_BODY_STYLE
	}

	/**
	 * 压缩传输算法配置
	 */
	public static abstract class EncryptAlgSetting {

		/**
		 * 为各客户定制生成的加密密钥
		 */
		public static String desKeyString = null;

		/**
		 * 加密算法
		 */
		public static AlgType encryptType = null;
	}

	/**
	 * 传输方式MutipartForm方式配置
	 * @deprecated
	 */
	@Deprecated
	private static abstract class MutipartFormsSetting {

		/**
		 * 客户端 、服务器端 上传文件参数名
		 */
		public static String form_image_attr_name = "pic";

		/**
		 * 客户端 、服务器端 上传数据参数名
		 */
		public static String form_json_attr_name = "json";
	}
}
