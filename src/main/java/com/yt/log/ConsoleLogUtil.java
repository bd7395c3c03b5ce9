/*
 * Prints to standard output or error only while HttpConfig.IS_DEBUG is true.
 */
package com.yt.log;

import com.yt.http.core.HttpConfig;

/**
 * 描述: 输出信息到控制台的工具类,为静态抽象类:其不能被实例化,并且只能被其子类继承
 */
public abstract class ConsoleLogUtil {
	/**
	 * 往控制台输出日志内容
	 * @param log
	 */
	public static void writeLog(final String log) {
		if (HttpConfig.IS_DEBUG) {
			// A null message prints an empty line instead of the text null.
			System.out.println(log==null?"":log);
		}
	}

	/**
	 * 往控制台输出错误日志
	 * @param errorLog
	 */
	public static void writeErrorLog(final String errorLog) {
		if (HttpConfig.IS_DEBUG) {
			System.err.println(errorLog==null?"":errorLog);
		}
	}

}
