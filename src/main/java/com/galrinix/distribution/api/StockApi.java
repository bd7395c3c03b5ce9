/*
 * Wraps the stock and category endpoints in the same pattern as the merchant calls. There is one
 * lazily created shared instance and a fresh DistributionHttpClient per call, and the saved verify
 * code is copied into the shared Header before each reply is turned into a Handler message.
 * Category lists are posted to productServlet and stock lists to salerServlet. Parsed lists go out
 * as what 1. Server failures and transport errors carry their code as what with the text in obj,
 * and an expired login sends what 0 and, when an activity is given, starts reLogin.
 * listProductStock adds paging to the shared stock filters and parses a nested size list for each
 * item.
 */
package com.galrinix.distribution.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galrinix.distribution.been.CategoryBeen;
import com.galrinix.distribution.been.SizeBeen;
import com.galrinix.distribution.been.StockBeen;
import com.galrinix.distribution.db.UserDb;
import com.yt.http.Header;
import com.yt.http.core.HttpParams;
import com.yt.http.core.HttpResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockApi extends DistributionHttpClient {

	/**
	 * Built by the first getInstance call and reused afterwards, so later context arguments are
	 * ignored.
	 */
	private static StockApi instance;
	/**
	 * Kept here because the superclass context is private; it feeds UserDb and each per-call
	 * client.
	 */
	private Context mContext;
	private static final String TAG = "StockApi";

	private StockApi(Context context) {
		super(context);
		mContext = context;
	}

	public static final StockApi getInstance(Context context) {
		if (instance == null) {
			instance = new StockApi(context);
		}
		return instance;
	}

	/**
	 * 货品系统分类
	 * 
	 * @param salerId
	 * @param activity
	 * @param handler
	 */
	public void listSysCategory(String salerId, final Activity activity,
			final Handler handler) {
		// A fresh client is made for each request and held final, so the anonymous callback can
		// call reLogin on it.
		final DistributionHttpClient httpClient = new DistributionHttpClient(
				mContext);
		HttpParams params = new HttpParams();
		String verifyCode = UserDb.getVerifyCode(mContext);
		// The verify code goes into the shared Header singleton, not into the body params.
		Header.getIntance().setVerifyCode(verifyCode);
		params.addBody("salerId", salerId);

		httpClient.post("productServlet?method=listSysCategory", params,
				new TokenValidatedCallBack() {
					@Override
					public void onTokenValidSuccessful(HttpResult result) {
						int code = result.code;
						switch (code) {
						case SUCCESS:

							String value = result.value;
							try {
								ArrayList<CategoryBeen> list = new ArrayList<CategoryBeen>();
								// Expects the reply value to be a JSON array of objects with id
								// and name; a non-object element throws, and no partial list is
								// sent.
								JSONArray array = new JSONArray(value);
								for (int i = 0; i < array.length(); i++) {
									JSONObject js = array.getJSONObject(i);
									CategoryBeen been = new CategoryBeen();
									been.setId(js.optString("id", ""));
									been.setName(js.optString("name", ""));
									list.add(been);
								}
								// what 1 carries the ArrayList of CategoryBeen in obj.
								handler.obtainMessage(1, list).sendToTarget();
							} catch (JSONException e) {
								e.printStackTrace();
								// Here what is the reply code, 10000, paired with an error string,
								// so only what 1 means a parsed list arrived.
								handler.obtainMessage(code, "json解析失败").sendToTarget();
							}

							break;

						case FAILED:
							handler.obtainMessage(code, result.message)
									.sendToTarget();
							break;

						default:
							handler.obtainMessage(code, result.message)
									.sendToTarget();
						}

					}

					@Override
					public void onException(int errorCode, String errorInfo) {
						handler.obtainMessage(errorCode, errorInfo)
								.sendToTarget();
					}

					// On expiry the screen gets what 0 first; reLogin follows only if an activity
					// was passed.
					@Override
					public void onAuthTokenInvalid() {
						handler.obtainMessage(0, "您的登录时长已经超期，请重新登陆")
								.sendToTarget();
						if (activity != null) {
							httpClient.reLogin(activity);
						}
					}
				});
	}

	/**
	 * 根据系统分类显示货品列表信息
	 * 
	 * @param categoryId
	 * @param salerId
	 * @param sysCategoryId
	 * @param activity
	 * @param handler
	 */
	@SuppressLint("NewApi")
	public void listProductStockHtml(String categoryId, String salerId,
			String customerId, String sysCategoryId, String searchInfo,
			int searchFlag, int orderFlag, final Activity activity,
			final Handler handler) {
		final DistributionHttpClient httpClient = new DistributionHttpClient(
				mContext);
		HttpParams params = new HttpParams();
		String verifyCode = UserDb.getVerifyCode(mContext);
		Header.getIntance().setVerifyCode(verifyCode);
		// A null or empty categoryId is sent as "0"; any other value passes through unchanged.
		if (TextUtils.isEmpty(categoryId)) {
			params.addBody("categoryId", "0");
		} else {
			params.addBody("categoryId", categoryId);
		}
		params.addBody("salerId", salerId);
		params.addBody("customerId", customerId);
		params.addBody("sysCategoryId", sysCategoryId);
		params.addBody("searchInfo", searchInfo);
		// searchFlag and orderFlag go in as ints, while the ids and searchInfo go in as strings.
		params.addBody("searchFlag", searchFlag);
		params.addBody("orderFlag", orderFlag);
		httpClient.post("salerServlet?method=listProductStockHtml", params,
				new TokenValidatedCallBack() {
					@Override
					public void onTokenValidSuccessful(HttpResult result) {
						int code = result.code;
						switch (code) {
						case SUCCESS:

							break;
						default:
							handler.obtainMessage(code, result.message)
									.sendToTarget();
							break;
						}

					}

					@Override
					public void onException(int errorCode, String errorInfo) {
						handler.obtainMessage(errorCode, errorInfo)
								.sendToTarget();
					}

					@Override
					public void onAuthTokenInvalid() {
						handler.obtainMessage(0, "您的登录时长已经超期，请重新登陆")
								.sendToTarget();
						if (activity != null) {
							httpClient.reLogin(activity);
						}
					}
				});
	}

	/**
	 * 显示货品列表
	 * 
	 * @param categoryId
	 * @param salerId
	 * @param sysCategoryId
	 * @param searchInfo
	 *            查询名称
	 * @param searchFlag
	 *            查询条件
	 * @param orderFlag
	 *            排序方式
	 * @param activity
	 * @param handler
	 */
	@SuppressLint("NewApi")
	public void listProductStock(int pageIndex, int pageSize,
			String categoryId, String salerId, String customerId,
			String sysCategoryId, String searchInfo, final int searchFlag,
			final int orderFlag, final Activity activity, final Handler handler) {
		final DistributionHttpClient httpClient = new DistributionHttpClient(
				mContext);
		HttpParams params = new HttpParams();
		String verifyCode = UserDb.getVerifyCode(mContext);
		Header.getIntance().setVerifyCode(verifyCode);
		// Same defaulting as listProductStockHtml: a null or empty categoryId becomes "0".
		if (TextUtils.isEmpty(categoryId)) {
			params.addBody("categoryId", "0");
		} else {
			params.addBody("categoryId", categoryId);
		}
		// Paging values are converted to strings before being added, unlike searchFlag and
		// orderFlag below, which are added as ints; for example, page 2 of size 20 sends "2" and
		// "20".
		params.addBody("pageIndex", String.valueOf(pageIndex));
		params.addBody("pageSize", String.valueOf(pageSize));
		params.addBody("salerId", salerId);
		params.addBody("customerId", customerId);
		params.addBody("sysCategoryId", sysCategoryId);
		params.addBody("searchInfo", searchInfo);
		params.addBody("searchFlag", searchFlag);
		params.addBody("orderFlag", orderFlag);
		// Sent to salerServlet, while the category calls use productServlet.
		httpClient.post("salerServlet?method=listProductStock", params,
				new TokenValidatedCallBack() {
					@Override
					public void onTokenValidSuccessful(HttpResult result) {
						int code = result.code;
						switch (code) {
						case SUCCESS:
							String value = result.value;
							try {
								// Each array element becomes one StockBeen; its text fields
								// default to an empty string, so a missing price or quantity reads
								// as "" rather than failing.
								JSONArray array = new JSONArray(value);
								ArrayList<StockBeen> beens = new ArrayList<StockBeen>();
								for (int i = 0; i < array.length(); i++) {
									StockBeen been = new StockBeen();
									JSONObject object = array.getJSONObject(i);
									been.setColorId(object.optString("colorId",
											""));
									been.setColorName(object.optString("colorName", ""));
									been.setColorNo(object.optString("colorNo",
											""));
									been.setImageUrl(object.optString(
											"imageUrl", ""));
									been.setBigImageUrl(object.optString(
											"bigImageUrl", ""));
									been.setModel(object
											.optString("model", ""));
									been.setProductId(object.optString(
											"productId", ""));
									been.setProductName(object.optString(
											"productName", ""));
									been.setProductNo(object.optString(
											"productNo", ""));
									been.setQuality(object.optString("quality"
											, ""));
									been.setSinglePrice(object.optString(
											"singlePrice", ""));
									been.setSizeName(object.optString(
											"sizeName", ""));
									been.setSizeNo(object.optString("sizeNo",
											""));
									been.setTotalQuality(object.optString(
											"totalQuality", ""));
									// Every item must have sizeList; if one item lacks it, the
									// JSONException drops the whole page and only the parse error
									// goes out.
									JSONArray array2 = object.getJSONArray("sizeList");
									ArrayList<SizeBeen> sizeList = new ArrayList<SizeBeen>();
									for (int j = 0; j < array2.length(); j++) {
										JSONObject js = array2.optJSONObject(j);
										SizeBeen ben = new SizeBeen();
										ben.setId(js.optString("id", ""));
										ben.setName(js.optString("name", ""));
										// Size quantities are ints defaulting to 0, unlike the
										// item-level quality, which is kept as a string.
										ben.setQuality(js.optInt("quality", 0));
										sizeList.add(ben);
									}
									been.setSizeList(sizeList);
									beens.add(been);
								}
								// what 1 carries this page's ArrayList of StockBeen in obj.
								handler.obtainMessage(1, beens).sendToTarget();
							} catch (JSONException e) {
								e.printStackTrace();
								handler.obtainMessage(code,"json解析错误").sendToTarget();
							}
							break;
						default:
							handler.obtainMessage(code, result.message)
									.sendToTarget();
							break;
						}

					}

					// Transport failures arrive as ERROR (-9999) from doCallBack and other server
					// codes arrive as themselves, both as what with the text in obj.
					@Override
					public void onException(int errorCode, String errorInfo) {
						handler.obtainMessage(errorCode, errorInfo)
								.sendToTarget();
					}

					@Override
					public void onAuthTokenInvalid() {
						handler.obtainMessage(0, "您的登录时长已经超期，请重新登陆")
								.sendToTarget();
						if (activity != null) {
							httpClient.reLogin(activity);
						}
					}
				});
	}

	/**
	 * 显示产品分类
	 * 
	 * @param salerId
	 * @param sysCategoryId
	 * @param handler
	 */
	public void listProductCategory(String salerId, String sysCategoryId,
			final Handler handler, final Activity activity) {
		// The handler parameter comes before activity here, the reverse of the other methods in
		// this class, so callers must pass them in this order.
		final DistributionHttpClient httpClient = new DistributionHttpClient(
				mContext);
		HttpParams params = new HttpParams();
		String verifyCode = UserDb.getVerifyCode(mContext);
		Header.getIntance().setVerifyCode(verifyCode);
		params.addBody("salerId", salerId);
		params.addBody("sysCategoryId", sysCategoryId);
		
		// Posted to productServlet, like listSysCategory, with both salerId and sysCategoryId in
		// the body.
		httpClient.post("productServlet?method=listProductCategory", 
				params, new TokenValidatedCallBack (){

					@Override
					public void onTokenValidSuccessful(HttpResult result) {
						int code = result.code;
						switch (code) {
						case SUCCESS:
							String value = result.value;
							try {
								JSONArray array = new JSONArray(value);
								ArrayList<CategoryBeen> list = new ArrayList<CategoryBeen>();
								for (int i = 0; i < array.length(); i++) {
									CategoryBeen been = new CategoryBeen();
									JSONObject js = array.optJSONObject(i);
									been.setId(js.optString("id", ""));
									been.setName(js.optString("name", ""));
									list.add(been);
								}
								// Parsed categories go out as what 1, matching listSysCategory.
								handler.obtainMessage(1, list).sendToTarget();
							} catch (JSONException e) {
								e.printStackTrace();
								handler.obtainMessage(code, "json解析错误").sendToTarget();
							}
							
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
