/*
 * Holds one process-wide JSON object of client and device fields that is sent as the protocol
 * header. getIntance creates the instance on first use with version "1.0". initAndroidEnvironment
 * adds the network type, device and subscriber IDs, model, OS release and app version. Only if all
 * of these succeed does it publish the instance into HttpConfig.header, where uploads read it. The
 * setters overwrite single keys on that same object, so later changes reach later requests without
 * publishing again.
 */
package com.yt.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.yt.http.core.HttpConfig;
import com.yt.log.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议header单例类
 * 
 */
public final class Header extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1629240298102751617L;
	
	public static final String KEY_VERSION = "version";
	public static final String KEY_NET_WORK = "netWorkType";// 网络类型
	public static final String KEY_IMEI = "imei";
	public static final String KEY_IMSI = "imsi";
	public static final String KEY_ANDROID_MODEL = "andModel";
	public static final String KEY_ANDROID_SDK_VERSION = "sdk"; 
	public static final String KEY_APP_VERSION = "appVersion";
	public static final String KEY_APP_CODE = "appCode";
	public static final String KEY_VERIFY_CODE = "verifyCode";
	
	static final String TAG = Header.class.getSimpleName();
	/**
	 * Created on the first getIntance call and reused afterwards.
	 */
	private static Header instance = null;

	/**
	 * 获取手机的网络类型名称
	 * 
	 * @param netTypeCode
	 *            int:类型码
	 * @return String:类型名称
	 */
	private final String getNetWorkTypeName(int netTypeCode) {
		String networkType;
		// Only these five telephony codes get their own label; any other mobile subtype falls
		// through to the default label.
		switch (netTypeCode) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkType = "unknown";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkType = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkType = "EDGE(\u79fb\u52a83G)";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkType = "UTMS(\u8054\u901a3G)";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkType = "CDMA(\u7535\u4fe12G)";
			break;
		default:
			networkType = "\u672a\u77e5";
		}
		return networkType;
	}

	/**
	 * Private, so instances come only from getIntance; the version key is set here so it is
	 * present even before initAndroidEnvironment runs.
	 */
	private Header() {
		try {
			super.put(KEY_VERSION, "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取Header单例
	 * 
	 * @return Header
	 */
	public final static Header getIntance() {
		// The first call creates the instance and every later call returns that same object.
		if (instance == null)
			instance = new Header();
		return instance;
	}

	/**
	 * 初始化android环境
	 * 
	 * @param context
	 *            Context
	 */
	public final void initAndroidEnvironment(Context context) {
		// A null context does nothing, leaving HttpConfig.header as it was.
		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				NetworkInfo net = cm.getActiveNetworkInfo();
				// With no active network the network-type key is not written and keeps any earlier
				// value.
				if (net != null) {
					int netType = net.getType();
					if (netType == ConnectivityManager.TYPE_WIFI) {
						super.put(KEY_NET_WORK, "wifi");
					} else if (netType == ConnectivityManager.TYPE_MOBILE) {
						// Mobile connections are refined by the telephony subtype instead of a
						// fixed label.
						super.put(KEY_NET_WORK, getNetWorkTypeName(tm
								.getNetworkType()));
					} else {
						// Unrecognised connection types embed the raw code, e.g. type 7 yields a
						// label ending in "(netType=7)".
						super.put(KEY_NET_WORK,"\u672a\u77e5(netType="+netType+")");
					}
				}
				// JSONObject.put with a null value removes the key, so an unavailable device or
				// subscriber ID leaves that key absent rather than null.
				super.put(KEY_IMEI, tm.getDeviceId());
				super.put(KEY_IMSI, tm.getSubscriberId());
				super.put(KEY_ANDROID_MODEL, Build.MODEL);
				super.put(KEY_ANDROID_SDK_VERSION, Build.VERSION.RELEASE);
				super.put(KEY_APP_VERSION, pi.versionName);
				// Stored as an int, unlike the string-valued fields around it.
				super.put(KEY_APP_CODE, pi.versionCode);
				LogUtil.d("Header","\u521d\u59cb\u5316android\u73af\u5883\u6210\u529f!");
				// Reached only after every put above has succeeded; either caught exception skips
				// publishing, so uploads see the previous header or none.
				HttpConfig.header = instance;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e(TAG,"\u521d\u59cb\u5316Android\u73af\u5883\u5931\u8d25(JSONException)!"+e.getMessage());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				LogUtil.e(TAG,"\u521d\u59cb\u5316Android\u73af\u5883\u5931\u8d25(NameNotFoundException)!"+e.getMessage());
			}
		}
	}

	public void setVersion(String version) {
		try {
			super.put(KEY_VERSION, version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setImsi(String imsi) {
		try {
			super.put(KEY_IMSI, imsi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setAppVersion(String appVersion) {
		try {
			super.put(KEY_APP_VERSION, appVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setIMEI(String imei) {
		try {
			super.put(KEY_IMEI, imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setVerifyCode(String verifyCode) {
		try {
			super.put(KEY_VERIFY_CODE, verifyCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setAddress(String address) {
		try {
			super.put("address", address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setIP(String ip) {
		try {
			super.put("ip", ip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setResolution(String resolution) {
		try {
			super.put("resolution", resolution);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setLoginTime(String loginTime) {
		try {
			super.put("loginTime", loginTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setOutTime(String outTime) {
		try {
			super.put("outTime", outTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any key can be written this way, including the named keys above; a null value removes the
	 * key.
	 */
	public void setString(String key, String value) {
		try {
			super.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns this instance itself, so changes made through the result also change the shared
	 * header.
	 */
	public final JSONObject getHeader() {
		return this;
	}
}
