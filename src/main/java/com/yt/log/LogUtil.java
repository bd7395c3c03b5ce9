/*
 * Wraps android.util.Log behind the shared HttpConfig.IS_DEBUG flag, which also gates
 * ConsoleLogUtil, so switching it here turns both on or off.
 */
package com.yt.log;

import android.util.Log;

import com.yt.http.core.HttpConfig;

/**
 * 描述: 日志的输出工具
 */
public abstract class LogUtil {
	
	public static final void setDebugEnable() {
		// Changes global state that is read on every log call, so it takes effect for all callers
		// at once.
		HttpConfig.IS_DEBUG = true;
	}
	
	public static final void setDebugDisable() {
		HttpConfig.IS_DEBUG = false;
	}


	/**
	 * 控制台输出调试信息
	 * @param tag
	 * @param log
	 */
	public static final void d(String tag,String log) {
		// With the flag off the call does nothing; the same check guards each level below.
		if (HttpConfig.IS_DEBUG) {
			Log.d(tag, log);
		}
	}
	
	/**
	 * 控制台输出普通信息
	 * @param tag
	 * @param log
	 */
	public static final void i(String tag,String log) {
		if (HttpConfig.IS_DEBUG) {
			Log.i(tag, log);
		}
	}
	
	public static final void e(String tag,String log) {
		if (HttpConfig.IS_DEBUG) {
			Log.e(tag, log);
		}
	}
	
	public static final void v(String tag,String log) {
		if (HttpConfig.IS_DEBUG) {
			Log.v(tag, log);
		}
	}
	
	public static final void w(String tag,String log) {
		if (HttpConfig.IS_DEBUG) {
			Log.w(tag, log);
		}
	}
}
