/*
 * Process-wide Observable that passes HTTP error messages to registered observers, which
 * HttpListenerImpl uses in debug builds. notifyToObservers calls setChanged first because
 * Observable.notifyObservers does nothing unless the state is marked changed.
 */
package com.yt.http;

import com.yt.log.LogUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * Http异常观察类
 * 
 */
public final class HttpObservable extends Observable {
	private final static String TAG = "HttpObservable";
	private static HttpObservable instance = null;
	
	/**
	 * 获取Http观察单例
	 * 
	 * @return HttpObservable
	 */
	public final static HttpObservable getInstance() {
		if (instance == null) instance = new HttpObservable();
		return instance;
	}
	
	private HttpObservable() {
		
	}

	/**
	 * 增加观察者
	 * 
	 * @param observer
	 *            Observer
	 */
	public final void addObservable(Observer observer) {
		// Null observers are skipped here, since Observable.addObserver throws
		// NullPointerException for null.
		if (observer != null) {
			LogUtil.e(TAG, "myObserable add a new observer");
			this.addObserver(observer);
		}
	}

	/**
	 * 通知所有的观察者
	 * 
	 * @param content
	 *            String:要发送的错误信息
	 */
	public final void notifyToObservers(String content) {
		// 判断是否存在观察者
		if (countObservers() != 0) {
			// Skipped when there are no observers, so nothing is logged in that case.
			this.setChanged();
			LogUtil.e(TAG, "notify Content :\n" + content);
			this.notifyObservers(content);
			this.clearChanged();
		}
	}
}
