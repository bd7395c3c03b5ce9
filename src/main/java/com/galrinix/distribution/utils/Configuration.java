/*
 * Builds request URLs by appending a path to one fixed base address, and makes a request signature
 * by hashing with MD5 twice.
 */
package com.galrinix.distribution.utils;

import java.security.MessageDigest;

public class Configuration {

	public static final String TAG = "Configuration";

	public static final String METHOD_FEEDBACK = "/feedback/v1/manager/PostInsertQue";

	public static String urlFeedback() {
		return spliceCompleteUrl(METHOD_FEEDBACK);
	}

	public static String mobileOfficePostUrl(String ipAddr, String authoString, String accessToken, String method) {
		StringBuffer strUrl = new StringBuffer();
		strUrl.append(authoString);
		strUrl.append(method);

		return ipAddr + strUrl.toString();
	}

	public static String updateUrl(String para) {
		String port = "http://203.0.113.10:8190/aft_api/com/api/v1/";
		return port + para;
	}

	public static String spliceCompleteUrl(String para) {
		String url = "http://203.0.113.10:8190/aft_api/com/api/v1/" + para;
		return url;
	}

	/**
	 * The result is hex MD5 of (hex MD5 of classname followed by accessToken), so the same pair
	 * always gives the same 32-character value.
	 */
	public static String calculateSignValue(String classname, String accessToken) {

		String temp = Configuration.encrypt(classname).toLowerCase();
		temp = temp + accessToken;
		return Configuration.encrypt(temp).toLowerCase();
	}

	public static String encrypt(String src) {
		// Stays null, and is returned as null, if any step below throws.
		String strRet = null;

		try {
			byte[] input = src.getBytes();
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(input);
			byte[] output = algorithm.digest();

			StringBuffer szValue = new StringBuffer("");

			// Each of the 16 digest bytes becomes two hex digits. Masking with 0xFF turns a signed
			// byte such as -1 into 255, giving "ff". Values under 16 get a leading zero, so 10
			// becomes "0a", not "a".
			for (int i = 0; i < output.length; ++i) {
				int value = output[i];
				value = value & 0xFF;

				if (value < 16) {
					szValue.append("0");
				}

				szValue.append(Integer.toString(value, 16));
			}

			strRet = szValue.toString();
		} catch (Exception ex) {
		}

		return strRet;
	}

}
