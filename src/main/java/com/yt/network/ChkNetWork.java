/*
 * Asks ConnectivityManager for the active network to tell whether the device is online and whether
 * that network is Wi-Fi.
 */
package com.yt.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述: 检查网络链接的工具类
 */
public abstract class ChkNetWork {

	
	/**
	 * 判断当前手机有没有网络连接
	 * @param context     上下文
	 * @return TRUE:有网络,FALSE:无网络
	 */
	public static final boolean isConnected(Context context) {
		// 获得手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager _conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means there is no active network, which counts as not connected.
		NetworkInfo _network = _conn.getActiveNetworkInfo();
		if (_network == null) {
			return false;
		} else {
			if(_network.isConnected())
				return true;
			else
				return false;
		}
	}
	
	/**
	 * 判断当前网络是否为WIFI
	 * @param context     上下文
	 * @return TRUE:WIFI网络,FALSE:非WIFI网络或无网络
	 */
	public static final boolean isWifi(Context context) {
		ConnectivityManager _conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo _network = _conn.getActiveNetworkInfo();
		if (_network == null) {
			return false;
		}
		// Only the network type is compared here; connection state is not consulted, so use
		// isConnected for that.
		int _netType = _network.getType();
		if (_netType == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}

	}
}
