/*
 * Wraps the merchant endpoints behind one shared instance and turns each server reply into a
 * Handler message. Each method creates a fresh DistributionHttpClient, copies the saved verify
 * code from UserDb into the shared Header, fills the body parameters and posts to salerServlet.
 * Replies come back through a TokenValidatedCallBack. Parsed data goes out as message what 1, and
 * failures carry their code with the text. An expired login sends what 0 and, when an activity is
 * given, starts reLogin.
 */
package com.galrinix.distribution.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.galrinix.distribution.been.MerchantBeen;
import com.galrinix.distribution.been.ProductBeen;
import com.galrinix.distribution.been.ProductInfo;
import com.galrinix.distribution.db.UserDb;
import com.yt.http.Header;
import com.yt.http.core.HttpParams;
import com.yt.http.core.HttpResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantApi extends DistributionHttpClient {
	
	/**
	 * Created on the first getInstance call and kept for the life of the process, so it holds the
	 * context passed that first time.
	 */
	private static MerchantApi instance;
	/**
	 * This class keeps its own copy of the context because the one in DistributionHttpClient is
	 * private; it is used to read the verify code and to build each per-call client.
	 */
	private Context mContext;
	private static final String TAG = "MerchantApi";
	
	private MerchantApi(Context context) {
		super(context);
		mContext = context;
	}
	
	public static final MerchantApi getInstance(Context context) {
		if (instance == null) {
			instance = new MerchantApi(context);
		}
		return instance;
	}
	/**
	 * 显示货商列表
	 * @param customerId
	 * @param flag
	 * @param searchInfo
	 * @param activity
	 * @param handler
	 */
	public void listSalerByCustomer (String customerId, int flag, String searchInfo, final Activity activity, final Handler handler) {
		// A new client is made for each call and captured by the callback, so onAuthTokenInvalid
		// can call reLogin on it.
		final DistributionHttpClient httpClient = new DistributionHttpClient(mContext);
		HttpParams params = new HttpParams ();
		String verifyCode = UserDb.getVerifyCode(mContext);
		// Stores the saved verify code in the shared Header singleton; it is not added to the body
		// params.
		Header.getIntance().setVerifyCode(verifyCode);
		params.addBody("customerId", customerId);
		params.addBody("flag", flag);
		params.addBody("searchInfo", searchInfo);
		httpClient.post("salerServlet?method=listSalerByCustomer", 
				params, new TokenValidatedCallBack() {
					@Override
					public void onTokenValidSuccessful(HttpResult result) {
						int code = result.code;
						switch (code) {
						case SUCCESS:
							String value = result.value;
							try {
								ArrayList<MerchantBeen> list = new ArrayList<MerchantBeen>();
								// The reply value must be a JSON array of objects; an element that
								// is not an object throws, and the whole list is dropped in favour
								// of the error message.
								JSONArray array = new JSONArray(value);
								for (int i = 0; i < array.length(); i++) {
									JSONObject js = array.getJSONObject(i);
									MerchantBeen been = new MerchantBeen();
									been.setConfirmInfo(js.optString("confirmInfo", ""));
									// Missing status fields default to -1, and missing text fields
									// default to an empty string.
									been.setConfirmStatus(js.optInt("confirmStatus", -1));
									been.setIconUrl(js.optString("iconUrl", ""));
									been.setName(js.optString("name", ""));
									been.setPhotoUrl(js.optString("photoUrl", ""));
									been.setQq(js.optString("qq", ""));
									been.setSalerId(js.optString("salerId", ""));
									been.setUserConfirm(js.optInt("userConfirm", -1));
									been.setLinkPhone(js.optString("linkPhone", ""));
									been.setBuyerKnow(js.optString("buyerKnow", ""));
									list.add(been);
								}
								// what 1 carries the ArrayList of MerchantBeen in obj.
								handler.obtainMessage(1, list).sendToTarget();
							} catch (JSONException e) {
								e.printStackTrace();
								// Here what is the reply code, 10000, paired with an error string,
								// so only what 1 means a parsed list arrived.
								handler.obtainMessage(code,"json解析错误").sendToTarget();
							}
							
							break;
						case FAILED:
							handler.obtainMessage(code, result.message).sendToTarget();
							break;
							default:
								handler.obtainMessage(code, result.message).sendToTarget();
						}
						
					}
					
					// Transport errors arrive as ERROR (-9999) and unsorted server codes arrive as
					// themselves; both pass through as what, with the text in obj.
					@Override
					public void onException(int errorCode, String errorInfo) {
						handler.obtainMessage(errorCode, errorInfo).sendToTarget();
					}
					
					@Override
					public void onAuthTokenInvalid() {
						// what 0 with a fixed message tells the screen the login expired; reLogin
						// runs only when the caller passed an activity, so a null activity gets
						// the message alone.
						handler.obtainMessage(0,"您的登录时长已经超期，请重新登陆").sendToTarget();
						if (activity != null) {
							httpClient.reLogin(activity);
						}
					}
				});
	}
	/**
	 * 货商信息与货品列表
	 * @param salerId
	 * @param productCount
	 * @param activity
	 * @param handler
	 */
	public void getSalerInfoAndListProduct (String salerId, int productCount, final Activity activity, final Handler handler) {
		final DistributionHttpClient httpClient = new DistributionHttpClient(mContext);
		HttpParams params = new HttpParams ();
		String verifyCode = UserDb.getVerifyCode(mContext);
		Header.getIntance().setVerifyCode(verifyCode);
		params.addBody("salerId", salerId);
		// -1 means productCount is left out of the body: 5 sends productCount=5, while -1 sends no
		// such field.
		if (productCount != -1) {
			params.addBody("productCount", productCount);
		}
		
		httpClient.post("salerServlet?method=getSalerInfoAndListProduct", 
				params, new TokenValidatedCallBack(){

					@Override
					public void onTokenValidSuccessful(HttpResult result) {
						int code = result.code;
						switch (code) {
						case SUCCESS:
							String value = result.value;
							try {
								ProductInfo info = new ProductInfo();
								JSONObject object = new JSONObject(value);
								MerchantBeen been = new MerchantBeen();
								// salerInfo and productList are required; if either is missing,
								// getJSONObject or getJSONArray throws and only the parse error
								// message is sent.
								JSONObject json = object.getJSONObject("salerInfo");
								been.setIconUrl(json.optString("iconUrl", ""));
								been.setLinkPhone(json.optString("linkPhone", ""));
								been.setName(json.optString("name", ""));
								been.setPhotoUrl(json.optString("photoUrl", ""));
								been.setQq(json.optString("qq", ""));
								been.setLinkName(json.optString("linkName", ""));
								been.setBuyerKnow(json.optString("buyerKnow", ""));
								been.setSalerNotice(json.optString("salerNotice", ""));
								ArrayList<ProductBeen> productList = new ArrayList<ProductBeen>();
								JSONArray producArray = object.getJSONArray("productList");
								for (int i = 0; i < producArray.length(); i++) {
									ProductBeen pBeen = new ProductBeen();
									JSONObject js = producArray.optJSONObject(i);
									pBeen.setBigImageUrl(js.optString("bigImageUrl", ""));
									pBeen.setImageUrl(js.optString("imageUrl", ""));
									pBeen.setProductCode(js.optString("productCode", ""));
									pBeen.setProductName(js.optString("productName", ""));
									productList.add(pBeen);
								}
								info.setProductList(productList);
								info.setBeen(been);
								// obj is a ProductInfo holding the saler details and its product
								// list.
								handler.obtainMessage(1, info).sendToTarget();
							} catch (JSONException e) {
								e.printStackTrace();
								handler.obtainMessage(code, "json解析失败！！！").sendToTarget();
							}
							
							break;
						case FAILED:
							handler.obtainMessage(code, result.message).sendToTarget();
							break;
							default:
								handler.obtainMessage(code, result.message).sendToTarget();
								break;
						}
						
					}

					@Override
					public void onException(int errorCode, String errorInfo) {
						handler.obtainMessage(errorCode, errorInfo).sendToTarget();
					}

					@Override
					public void onAuthTokenInvalid() {
						handler.obtainMessage(0,"您的登录时长已经超期，请重新登陆").sendToTarget();
						if (activity != null) {
							httpClient.reLogin(activity);
						}
					}
			
		});
	}
	/**
	 * 申请代理
	 * @param customerId
	 * @param salerId
	 * @param userConfirm
	 * @param activity
	 * @param handler
	 */
	public void applyForDistribute (String customerId, String salerId, int userConfirm, final Activity activity, final Handler handler) {
		final DistributionHttpClient httpClient = new DistributionHttpClient(mContext);
		HttpParams params = new HttpParams();
		String verifyCode = UserDb.getVerifyCode(mContext);
		Header.getIntance().setVerifyCode(verifyCode);
		params.addBody("customerId", customerId);
		params.addBody("salerId", salerId);
		params.addBody("userConfirm", userConfirm);
		
		httpClient.post("salerServlet?method=applyForDistribute", 
				params, new TokenValidatedCallBack(){

					@Override
					public void onTokenValidSuccessful(HttpResult result) {
						int code = result.code;
						switch (code) {
						case SUCCESS:
							// Unlike the list methods, success here uses the reply code 10000 as
							// what, with a fixed confirmation text in obj and nothing parsed from
							// the reply.
							handler.obtainMessage(code, "申请已提交").sendToTarget();
							break;
						case FAILED:
							handler.obtainMessage(code, result.message).sendToTarget();
							break;
							default:
								handler.obtainMessage(code, result.message).sendToTarget();
								break;
						}
						
					}

					@Override
					public void onException(int errorCode, String errorInfo) {
						handler.obtainMessage(errorCode, errorInfo).sendToTarget();
					}

					@Override
					public void onAuthTokenInvalid() {
						handler.obtainMessage(0,"您的登录时长已经超期，请重新登陆").sendToTarget();
						if (activity != null) {
							httpClient.reLogin(activity);
						}
					}
			
		});
	}

}
