/*
 * Stores single user and app settings in SharedPreferences. Each value has its own preferences
 * file, named by one constant, and its own key, named by the paired KEY_ constant. Each save
 * writes with commit, which blocks until the value is on disk and ignores the boolean result. Each
 * getter supplies its own default when nothing is stored: an empty string for the token and ids,
 * fixed strings for login name and password, false for the shortcut flag and true for the
 * first-run flag. Because the files are separate, clearing one value leaves the others untouched.
 */
package com.galrinix.distribution.db;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDb {
	
	/**
	 * Preferences file name for the shortcut flag; the KEY_ constant below is the entry inside it.
	 */
	private static final String SHORTCUT="Shortcut";
	private static final String KEY_SHORTCUT="key_Shortcut";
	
	/**
	 * UserApi.modifyPwd reads this token before every password change request.
	 */
	private static final String VERIFYCODE="verifyCode";
	private static final String KEY_VERIFYCODE="key_verifyCode";
	
	private static final String USERID="userId";
	private static final String KEY_USERID="key_userId";
	
	private static final String CUSTOMERID="customerId";
	private static final String KEY_CUSTOMERID="key_customerId";
	
	private static final String USERNAME="userName";
	private static final String KEY_USERNAME="key_userName";
	
	private static final String LOGINNAME="loginName";
	private static final String KEY_LOGINNAME="key_loginName";
	
	/**
	 * Both file name and key are used exactly as spelled here, so renaming either one orphans
	 * values already stored on devices.
	 */
	private static final String LOGINPASSWORK="loginpasswork";
	private static final String KEY_LOGINPASSWORK="key_loginpasswork";
	
	private static final String ISFIRST="isFirst";
	private static final String KEY_ISFIRST="key_isFirst";
	
	/**
	 * 保存Shortcut标志到本地
	 * @param isShortcut
	 */
	public static final void saveShortcut(Context context,boolean isShortcut){
		SharedPreferences sPre=context.getSharedPreferences(SHORTCUT, Context.MODE_PRIVATE);
		sPre.edit().putBoolean(KEY_SHORTCUT, isShortcut).commit();
	}
	/**
	 * 获取Shortcut标志
	 * @return boolean  默认false
	 */
	public static final boolean isShortcut(Context context) {
		SharedPreferences sPre=context.getSharedPreferences(SHORTCUT, Context.MODE_PRIVATE);
		// Returns false until saveShortcut has stored a value.
		return sPre.getBoolean(KEY_SHORTCUT, false);
	}

	/**
	 * 保存verifyCode到本地
	 * @param context
	 * @param verifyCode
	 */
	public static final void saveVerifyCode(Context context,String verifyCode) {
		SharedPreferences sPre=context.getSharedPreferences(VERIFYCODE, Context.MODE_PRIVATE);
		sPre.edit().putString(KEY_VERIFYCODE, verifyCode).commit();
	}
	
	/**
	 * 获取verifyCode从本地
	 * @param context
	 * @return String
	 */
	public static final String getVerifyCode(Context context) {
		SharedPreferences sPre=context.getSharedPreferences(VERIFYCODE, Context.MODE_PRIVATE);
		// Returns an empty string when no token has been saved, and that empty token is then sent
		// as is by callers such as UserApi.modifyPwd.
		return sPre.getString(KEY_VERIFYCODE, "");
	}
	
	/**
	 * 保存userId到本地
	 * @param context
	 * @param userId
	 */

	public static final void saveUserId(Context context,String userId) {
		SharedPreferences sPre=context.getSharedPreferences(USERID, Context.MODE_PRIVATE);
		sPre.edit().putString(KEY_USERID, userId).commit();
	}
	
	/**
	 * 获取userId 从本地
	 * @param context
	 * @return String
	 */
	public static final String getUserId(Context context) {
		SharedPreferences sPre=context.getSharedPreferences(USERID, Context.MODE_PRIVATE);
		return sPre.getString(KEY_USERID, "");
	}
	
	/**
	 * 保存CustomerId到本地
	 * @param context
	 * @param CustomerId
	 */

	public static final void saveCustomerId(Context context,String CustomerId) {
		SharedPreferences sPre=context.getSharedPreferences(CUSTOMERID, Context.MODE_PRIVATE);
		sPre.edit().putString(KEY_CUSTOMERID, CustomerId).commit();
	}
	
	/**
	 * 获取CustomerId 从本地
	 * @param context
	 * @return String
	 */
	public static final String getCustomerId(Context context) {
		SharedPreferences sPre=context.getSharedPreferences(CUSTOMERID, Context.MODE_PRIVATE);
		return sPre.getString(KEY_CUSTOMERID, "");
	}
	
	/**
	 * 保存UserName到本地
	 * @param context
	 * @param UserName
	 */

	public static final void saveUserName(Context context,String UserName) {
		SharedPreferences sPre=context.getSharedPreferences(USERNAME, Context.MODE_PRIVATE);
		sPre.edit().putString(KEY_USERNAME, UserName).commit();
	}
	
	/**
	 * 获取UserName 从本地
	 * @param context
	 * @return String
	 */
	public static final String getUserName(Context context) {
		SharedPreferences sPre=context.getSharedPreferences(USERNAME, Context.MODE_PRIVATE);
		return sPre.getString(KEY_USERNAME, "");
	}
	
	/**
	 * 保存LoginName到本地
	 * @param context
	 * @param loginName
	 */

	public static final void saveLoginName(Context context,String loginName) {
		SharedPreferences sPre=context.getSharedPreferences(LOGINNAME, Context.MODE_PRIVATE);
		sPre.edit().putString(KEY_LOGINNAME, loginName).commit();
	}
	
	/**
	 * 获取LoginName 从本地
	 * @param context
	 * @return String
	 */
	public static final String getLoginName(Context context) {
		SharedPreferences sPre=context.getSharedPreferences(LOGINNAME, Context.MODE_PRIVATE);
		// When no login name is stored, this returns a fixed non-empty default, so callers cannot
		// use an empty result to detect a missing name.
		return sPre.getString(KEY_LOGINNAME, "演示用户");
	}
	
	/**
	 * 保存LoginPasswork到本地
	 * @param context
	 * @param Loginpasswork
	 */

	public static final void saveLoginPasswork(Context context,String Loginpasswork) {
		SharedPreferences sPre=context.getSharedPreferences(LOGINPASSWORK, Context.MODE_PRIVATE);
		sPre.edit().putString(KEY_LOGINPASSWORK, Loginpasswork).commit();
	}
	
	/**
	 * 获取Loginpasswork 从本地
	 * @param context
	 * @return String
	 */
	public static final String getLoginPasswork(Context context) {
		SharedPreferences sPre=context.getSharedPreferences(LOGINPASSWORK, Context.MODE_PRIVATE);
		// Returns a fixed non-empty default when nothing is stored, including right after
		// clearLoginPasswork.
		return sPre.getString(KEY_LOGINPASSWORK, "PASSWORD_PLACEHOLDER");
	}
	
	/**
	 * 清空登录密码
	 * @param context
	 */
	public static final void clearLoginPasswork(Context context) {
		SharedPreferences sPre=context.getSharedPreferences(LOGINPASSWORK, Context.MODE_PRIVATE);
		// clear removes every entry in the password file, and that file holds only the password
		// key, so no other setting is affected.
		sPre.edit().clear().commit();
	}
	
	/**
	 * 保存是否是第一次使用的标志
	 * @param isFirst boolean
	 */
	public static final void saveIsFirst(Context context,boolean isFirst){
		SharedPreferences settings = context.getSharedPreferences(
				ISFIRST, Context.MODE_PRIVATE);
		settings.edit().putBoolean(KEY_ISFIRST, isFirst).commit();
	}
	
	/**
	 * 获取是否是第一次使用标志
	 * @param context
	 * @return isFirst boolean
	 */
	public static final boolean getIsFirst(Context context){
	  SharedPreferences settings = context.getSharedPreferences(
				ISFIRST, Context.MODE_PRIVATE);
       // Defaults to true, so a fresh install counts as first use until saveIsFirst(context,
       // false) is called.
       return settings.getBoolean(KEY_ISFIRST, true);
	}
	
}
