/*
 * Wraps two user account calls to the server, login and password change, and reports each outcome
 * to a caller-supplied Handler as a Message. The Message what field carries 1 on success or a
 * server or error code otherwise. Each call builds a fresh DistributionHttpClient, fills
 * HttpParams, and posts with a TokenValidatedCallBack. modifyPwd first reads the saved verifyCode
 * from UserDb and puts it on the shared Header. If the token has expired, modifyPwd can send the
 * user back to login through the given Activity.
 */
package com.galrinix.distribution.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galrinix.distribution.been.UserBeen;
import com.galrinix.distribution.db.UserDb;
import com.yt.alg.Md5Util;
import com.yt.http.Header;
import com.yt.http.core.HttpParams;
import com.yt.http.core.HttpResult;
import com.yt.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi extends DistributionHttpClient {
	 
	private static final String TAG="UserApi";
    private Context mContext;
    /**
     * One shared instance, created lazily by getInstance; it keeps the Context of whichever caller
     * created it first.
     */
    private static  UserApi instance=null; 
    
    
    private UserApi(Context context) {
    	super(context);
    	mContext=context;
    }
    
	/**
	 * Later calls ignore their context argument once the instance exists.
	 */
	public final static UserApi getInstance(Context context){
		if (instance == null)
			instance=new UserApi(context);
		return instance;
    }
	
	/**
	 * 登录
	 * @param loginId	登录名
	 * @param password 	密码
	 * @param handler
	 */
	public void Login(String loginId,String password,final Handler handler){
		// Login itself writes nothing to UserDb; storing the returned fields is left to whoever
		// handles the Message.
		DistributionHttpClient client=new DistributionHttpClient(mContext);
		HttpParams params=new HttpParams();
		params.addBody("loginId", loginId);
		// The password is passed through Md5Util.encryptPassword before it is sent, never as
		// entered.
		params.addBody("password", Md5Util.encryptPassword("", password));
		client.postlogin("loginServlet?method=loginByCustomer", params, new TokenValidatedCallBack() {
			
			@Override
			public void onException(int errorCode, String errInfo) {
				LogUtil.e(TAG, "登录接口错误: errorCode == "+errorCode+"\nerrInfo == "+errInfo);
				// Transport or parse failures reach the handler with the error code as what and
				// the error text as obj.
				handler.obtainMessage(errorCode, errInfo).sendToTarget();
			}
			
			@Override
			public void onAuthTokenInvalid() {
			}
			
			@Override
			public void onTokenValidSuccessful(HttpResult result) {
				int code = result.code;
				if(code==SUCCESS){
					String value = result.value;
					// TextUtils.isEmpty also covers null and zero length, so only a body with
					// content is parsed.
					if(value!=null&&value!=""&&!TextUtils.isEmpty(value))
					{
						try {
							UserBeen been_user=new UserBeen();
							JSONObject json_user=new JSONObject(value);
							// Missing JSON keys become empty strings rather than exceptions, so a
							// partial body still yields a UserBeen.
							String token=json_user.optString("verifyCode", "");
							String customerId=json_user.optString("customerId", "");
							String userId=json_user.optString("userId", "");
							String userName=json_user.optString("userName", "");
							been_user.setVerifyCode(token);
							been_user.setCustomerId(customerId);
							been_user.setUserid(userId);
							been_user.setUserName(userName);
							handler.obtainMessage(1, been_user).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed body is reported with the success code as what and no
							// obj, so the receiver cannot tell it from an empty body.
							handler.obtainMessage(code).sendToTarget();
						}
					}
					else{
						handler.obtainMessage(code).sendToTarget();
					}
					
				}
				else {
					// A non-success code is passed through with the server's message as obj.
					handler.obtainMessage(code, result.message).sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 修改登录密码
	 * @param new_password   		新密码
	 * @param old_password  		原密码
	 * @param activity				acitivity(verifyCode失效时用于重新登录)
	 * @param handler				handler回调
	 * 
	 */
	public void modifyPwd(String new_password,String old_password,final Activity activity,final Handler handler){
		final DistributionHttpClient client=new DistributionHttpClient(mContext);
		HttpParams params=new HttpParams();
		String verifyCode=UserDb.getVerifyCode(mContext);
		// The token must be on the shared Header before post is called, or the request goes out
		// with whatever token was there before.
		Header.getIntance().setVerifyCode(verifyCode);
		params.addBody("new_password", Md5Util.encryptPassword("", new_password));
		params.addBody("old_password", Md5Util.encryptPassword("", old_password));
		client.post("userServlet?method=modifyPwd", params, new TokenValidatedCallBack() {
			@Override
			public void onTokenValidSuccessful(HttpResult result) {
				int code = result.code;
				if(code==SUCCESS){
					handler.obtainMessage(1, "密码修改成功").sendToTarget();
				}
				else{
					handler.obtainMessage(code,"密码修改失败").sendToTarget();
				}
			}
			
			@Override
			public void onException(int errorCode, String errInfo) {
				handler.obtainMessage(errorCode, errInfo).sendToTarget();
			}
			
			@Override
			public void onAuthTokenInvalid() {
				// what 0 marks an expired session and is sent before any re-login starts; with a
				// null activity only this message is sent.
				handler.obtainMessage(0,"您的登录时长已经超期，请重新登陆").sendToTarget();
				if(activity!=null)
					 //重新登录
					 client.reLogin(activity);
			}
		});
	}

}
